/*
 * Pause screen with a line showing the credits remaining and two buttons, quit and resume. The
 * buttons slide in from opposite sides when the screen appears and slide back out when it closes.
 * Quit, resume and the back key all call transitionTo(null). Only quit first sets resultCode to
 * RESULT_FIRST_USER and saves the profiles.
 */
package valrarix.canabalt;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.TextView;
import valrarix.canabalt.ui.ViewUtils;

import java.util.Locale;

public class MenuPauseFreeActivity extends BaseActivity
{
	/**
	 * Adds two sibling tasks to chained, one per button. On IN, quit slides from -1 to 0 and
	 * resume from +1 to 0. On OUT the values are reversed, so the buttons leave toward the sides
	 * they came from. Each task gets VISIBLE when entering and INVISIBLE when leaving.
	 */
	private void animateButtons(ChainedTask chained, Direction direction)
	{
		boolean in = (Direction.IN == direction);
		int visibility = (in ? View.VISIBLE : View.INVISIBLE);
		
		View button = findViewById(R.id.menu_pause_button_quit);
		Animation anim = ViewUtils.createSlideAnimation(button, (in ? -1.0f : 0.0f), (in ? 0.0f : -1.0f), 0.0f, 0.0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());
		AnimationTask task = new AnimationTask(visibility, anim);
		task.addView(button);
		chained.addChild(task);
		
		button = findViewById(R.id.menu_pause_button_resume);
		anim = ViewUtils.createSlideAnimation(button, (in ? 1.0f : 0.0f), (in ? 0.0f : 1.0f), 0.0f, 0.0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());
		task = new AnimationTask(visibility, anim);
		task.addView(button);
		chained.addChild(task);
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_pause_free;
	}

	@Override
	protected void onEnterTransition(Class target)
	{
		// Resume gets focus only when the transition class is GamePlayActivity. Any other class
		// leaves focus as it was.
		if (GamePlayActivity.class == target)
		{
			this.findViewById(R.id.menu_pause_button_resume).requestFocus();
		}
		
		// A garbage collection is requested on every enter transition, whatever the target.
		System.gc();
	}
	
	@Override
	protected void prepareLeave(
		Class transition,
		ChainedTask chained)
	{
		// prepareLeave hides this screen's buttons and prepareEnter reveals them, matching the
		// other menu screens.
		animateButtons(chained, Direction.OUT);
	}
	
	@Override
	protected void prepareEnter(
		Class transition,
		ChainedTask chained)
	{
		animateButtons(chained, Direction.IN);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back acts exactly like resume: resultCode is left unchanged and profiles are not saved.
		this.transitionTo(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Locale.US keeps the count in ASCII digits. The text is the label, one space, then the
		// count, e.g. "<label> 3".
		String msg = String.format(
			Locale.US,
			"%s %d",
			GameGlobals.appContext.getString(R.string.free_credits_remaining),
			GameState.getCredits());
		((TextView)findViewById(R.id.menu_pause_free_credits)).setText(msg);
	}
	
	public void onQuitClicked(View v)
	{
		// Setting resultCode to RESULT_FIRST_USER is the only thing that tells quit apart from
		// resume. Profiles are saved before the transition starts.
		this.resultCode = RESULT_FIRST_USER;
		ProfileManager.saveProfiles();
		this.transitionTo(null);
	}
	
	public void onResumeClicked(View v)
	{
		// Leaves resultCode unchanged, which is what tells the caller this was not a quit.
		this.transitionTo(null);
	}
}
