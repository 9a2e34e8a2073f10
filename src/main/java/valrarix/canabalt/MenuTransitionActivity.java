package valrarix.canabalt;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.ViewUtils;

/**
 * <p>
 * Secondary menu in the game, including a back button and a title.
 * </p>
 * 
 */
public abstract class MenuTransitionActivity extends BaseActivity {

	/**
	 * Animate a specific transition, either in or out
	 * @param direction The direction to animate
	 */
	private void animateTransition(Direction direction, ChainedTask taskSequence) {
		// Adds three 250 ms steps to taskSequence: the tint fade, the title slide and the
		// back-button slide. IN fades the tint up and leaves the views visible; OUT fades it down
		// and hides them.
		boolean forward = (Direction.IN == direction);
		int visState = forward ? View.VISIBLE : View.INVISIBLE;
		float tintStart = forward ? 0.0f : 1.0f;
		float tintEnd = forward ? 1.0f : 0.0f;
		
		AlphaAnimation tintAlpha = new AlphaAnimation(tintStart, tintEnd);
		tintAlpha.setDuration(250);
		
		AnimationTask tintTask = new AnimationTask(visState, tintAlpha);
		tintTask.addView(findViewById(R.id.menu_sub_tint));
		taskSequence.addChild(tintTask);
		
		View title = findViewById(R.id.menu_sub_title_bg);
		float titleFromX = 0.0f;
		float titleToX = 0.0f;
		// createSlideAnimation takes (fromX, toX, fromY, toY): the title stays at x 0, IN slides it
		// down from -1 into place and OUT slides it up from its place to -1.
		float titleFromY = forward ? -1.0f : 0.0f;
		float titleToY = forward ? 0.0f : -1.0f;
		
		Animation slideTitle = ViewUtils.createSlideAnimation(title, titleFromX, titleToX, titleFromY, titleToY);
		slideTitle.setDuration(250);
		slideTitle.setInterpolator(new DecelerateInterpolator());
		
		AnimationTask titleTask = new AnimationTask(visState, slideTitle);
		titleTask.addView(title);
		titleTask.addView(findViewById(R.id.menu_sub_title));
		taskSequence.addChild(titleTask);

		View back = findViewById(R.id.menu_sub_back);
		// The back button slides along x instead: IN from -1 into place, OUT from its place to -1.
		float backFromX = forward ? -1.0f : 0.0f;
		float backToX = forward ? 0.0f : -1.0f;
		float backFromY = 0.0f;
		float backToY = 0.0f;
		
		Animation slideBack = ViewUtils.createSlideAnimation(back, backFromX, backToX, backFromY, backToY);
		slideBack.setDuration(250);
		slideBack.setInterpolator(new DecelerateInterpolator());
		
		AnimationTask backTask = new AnimationTask(visState, slideBack);
		backTask.addView(back);
		taskSequence.addChild(backTask);
	}
	
	@Override
	protected void prepareLeave(Class activity, ChainedTask taskSequence) {
		animateTransition(Direction.OUT, taskSequence);
	}
	
	@Override
	protected void prepareEnter(Class activity, ChainedTask taskSequence) {
		animateTransition(Direction.IN, taskSequence);
	}
	
    @Override
    public void onBackPressed() {
    	transitionTo(null);
    }
	
	/**
	 * Takes a View so a layout onClick attribute can bind to it. The view itself is ignored.
	 */
	public void onBackPressed(View v) {
		onBackPressed();
	}	
}
