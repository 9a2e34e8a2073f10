/*
 * Game-over menu shown after a run. onCreate fills the epitaph with the formatted score, and each
 * button either calls transitionTo with another menu class or sets resultCode and calls
 * transitionTo(null). The shared animateTransition builds the slide tasks that prepareEnter and
 * prepareLeave add to the base class's ChainedTask. onLeaveTransition finishes the activity only
 * when the target class was null. Quit and retry differ in their resultCode, and only quit saves
 * profiles.
 */
package valrarix.canabalt;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.TextView;
import valrarix.canabalt.ui.ViewUtils;

public class MenuGameOverActivity extends BaseActivity
{
	/**
	 * Fills the format string from resource GameState.epitaphId with GameState.totalScore(); the
	 * free game-over screen reuses it.
	 */
	public static String getEpitaph(Resources res)
	{
		return String.format(res.getString(GameState.epitaphId), GameState.totalScore());
	}

	/**
	 * Adds three tasks to the chain. The four side buttons share one animation, while quit and
	 * retry slide from opposite signs (-1 and 1) on the same argument pair. IN moves from the
	 * offset to 0 and OUT from 0 to the offset, each over 250 ms, with VISIBLE or INVISIBLE as the
	 * end state.
	 */
	private void animateTransition(ChainedTask tasks, Direction direction)
	{
		boolean in = Direction.IN == direction;
		int visible = in ? View.VISIBLE : View.INVISIBLE;

		View v = findViewById(R.id.menu_gameover_button_achievements);
		Animation anim = ViewUtils.createSlideAnimation(v, 0, 0, in ? -1f : 0f, in ? 0f : -1f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());

		AnimationTask task = new AnimationTask(visible, anim);
		task.addView(v);
		task.addView(findViewById(R.id.menu_gameover_button_scores));
		task.addView(findViewById(R.id.menu_gameover_button_about));
		task.addView(findViewById(R.id.menu_gameover_button_options));

		tasks.addChild(task);

		v = findViewById(R.id.menu_gameover_button_quit);
		anim = ViewUtils.createSlideAnimation(v, in ? -1f : 0f, in ? 0f : -1f, 0f, 0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());

		task = new AnimationTask(visible, anim);
		task.addView(v);

		tasks.addChild(task);

		v = findViewById(R.id.menu_gameover_button_retry);
		anim = ViewUtils.createSlideAnimation(v, in ? 1f : 0f, in ? 0f : 1f, 0f, 0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());

		task = new AnimationTask(visible, anim);
		task.addView(v);

		tasks.addChild(task);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_gameover;
	}

	@Override
	protected void onEnterTransition(Class clazz)
	{
		// Focus is set on retry only when arriving from gameplay; other origins set no focus here.
		if (GamePlayActivity.class == clazz)
			findViewById(R.id.menu_gameover_button_retry).requestFocus();

		System.gc();
	}

	@Override
	protected void prepareLeave(Class clazz, ChainedTask task)
	{
		animateTransition(task, Direction.OUT);
	}

	@Override
	protected void onLeaveTransition(Class clazz)
	{
		// A null target comes from quit, retry or back, and each of these sets resultCode before
		// calling transitionTo.
		if (null == clazz)
			finish();
	}

	@Override
	protected void prepareEnter(Class clazz, ChainedTask task)
	{
		animateTransition(task, Direction.IN);
	}

	public void onAboutClicked(View v)
	{
		transitionTo(MenuAboutActivity.class);
	}

	public void onAchievementsClicked(View v)
	{
		transitionTo(MenuAchievementsActivity.class);
	}

	@Override
	public void onBackPressed()
	{
		// Back counts as retry, so it sets the retry result code and skips saving profiles.
		onRetryClicked(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView view = (TextView)findViewById(R.id.menu_gameover_epitaph);
		view.setText(getEpitaph(getResources()));
	}

	public void onLeaderboardsClicked(View v)
	{
		transitionTo(MenuScoresActivity.class);
	}

	public void onOptionsClicked(View v)
	{
		transitionTo(MenuOptionsActivity.class);
	}

	public void onQuitClicked(View v)
	{
		// RESULT_FIRST_USER marks quit and RESULT_FIRST_USER + 1 marks retry. Profiles are saved
		// before the leave transition starts.
		resultCode = RESULT_FIRST_USER;

		ProfileManager.saveProfiles();

		transitionTo(null);
	}

	public void onRetryClicked(View v)
	{
		resultCode = RESULT_FIRST_USER + 1;
		transitionTo(null);
	}
}
