/*
 * Game-over menu for the credit-limited mode, where each retry spends one credit and the retry
 * button is animated in only while credits remain. onCreate shows the shared epitaph, a credits
 * message chosen from score and credits, and a counter that refreshCredits rebuilds from
 * GameState. Retry refreshes that counter again after spending. Quit and retry set resultCode and
 * call transitionTo(null) in the same way as the other game-over screen.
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

public class MenuGameOverFreeActivity extends BaseActivity
{
	private void animateTransition(ChainedTask tasks, Direction direction)
	{
		boolean in = Direction.IN == direction;
		int visible = in ? View.VISIBLE : View.INVISIBLE;

		View v = findViewById(R.id.menu_gameover_free_button_quit);
		Animation anim = ViewUtils.createSlideAnimation(v, in ? -1f : 0f, in ? 0f : -1f, 0f, 0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());

		AnimationTask task = new AnimationTask(visible, anim);
		task.addView(v);

		tasks.addChild(task);

		v = findViewById(R.id.menu_gameover_free_button_retry);

		boolean show = false;

		if (View.VISIBLE == v.getVisibility())
			show = true;

		// Entering adds the retry slide only when credits are above zero, and leaving adds it only
		// when the button is VISIBLE now. With zero credits, entry adds no retry task, so the
		// button keeps whatever visibility the layout gave it.
		if (Direction.IN == direction && GameState.getCredits() > 0 ||
			Direction.OUT == direction && show)
		{
			anim = ViewUtils.createSlideAnimation(v, in ? 1f : 0f, in ? 0f : 1f, 0f, 0f);
			anim.setDuration(250);
			anim.setInterpolator(new DecelerateInterpolator());

			task = new AnimationTask(visible, anim);
			task.addView(v);

			tasks.addChild(task);
		}
	}

	private void refreshCredits()
	{
		String str = GameGlobals.appContext.getString(R.string.free_credits_remaining);
		// Locale.US keeps the count in ASCII digits; with 3 credits the text is the label, a space
		// and 3.
		String msg = String.format(Locale.US, "%s %d", str, GameState.getCredits());
		TextView view = (TextView)findViewById(R.id.menu_gameover_free_credits);
		view.setText(msg);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_gameover_free;
	}

	@Override
	protected void onEnterTransition(Class clazz)
	{
		if (GamePlayActivity.class == clazz)
			findViewById(R.id.menu_gameover_free_button_retry).requestFocus();

		System.gc();
	}

	@Override
	protected void prepareLeave(Class clazz, ChainedTask task)
	{
		animateTransition(task, Direction.OUT);
	}

	@Override
	protected void prepareEnter(Class clazz, ChainedTask task)
	{
		animateTransition(task, Direction.IN);
	}

	@Override
	public void onBackPressed()
	{
		// Back retries while a credit is left and quits at zero, which matches when the retry
		// button is animated in.
		if (GameState.getCredits() > 0)
			onRetryClicked(null);
		else
			onQuitClicked(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView view = (TextView)findViewById(R.id.menu_gameover_epitaph);
		view.setText(MenuGameOverActivity.getEpitaph(getResources()));

		view = (TextView)findViewById(R.id.menu_gameover_free_credits_msg);
		// A total score over 5000 (as the run's credit asks) shows the unlocked text, even when no credits remain.
		// Otherwise zero credits shows the tomorrow text; any other case keeps the layout's text.
		if (GameState.totalScore() > 5000)
			view.setText(R.string.free_credits_unlocked);
		else if (GameState.getCredits() == 0)
			view.setText(R.string.free_credits_tomorrow);

		refreshCredits();
	}

	public void onQuitClicked(View v)
	{
		resultCode = RESULT_FIRST_USER;

		ProfileManager.saveProfiles();

		transitionTo(null);
	}

	public void onRetryClicked(View v)
	{
		resultCode = RESULT_FIRST_USER + 1;
		// The credit is spent before the counter is redrawn, so 2 credits show as 1 during the
		// leave transition.
		GameState.spendCredit();
		refreshCredits();
		transitionTo(null);
	}
}
