/*
 * Pause menu shown over gameplay, with the same arrangement of buttons and slide animations as the
 * game-over menu but with resume in place of retry. Resume and back call transitionTo(null)
 * without touching resultCode, while quit sets RESULT_FIRST_USER first. onLeaveTransition finishes
 * the activity after any null transition.
 */
package valrarix.canabalt;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.ViewUtils;

public class MenuPauseActivity extends BaseActivity
{
	/**
	 * Side buttons move on the second argument pair from -1, quit moves on the first pair from -1
	 * and resume from 1. OUT reverses each move over the same 250 ms.
	 */
	private void animateTransition(ChainedTask tasks, Direction direction)
	{
		boolean in = Direction.IN == direction;
		int visible = in ? View.VISIBLE : View.INVISIBLE;

		View v = findViewById(R.id.menu_pause_button_achievements);
		Animation anim = ViewUtils.createSlideAnimation(v, 0, 0, in ? -1f : 0f, in ? 0f : -1f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());

		AnimationTask task = new AnimationTask(visible, anim);
		task.addView(v);
		task.addView(findViewById(R.id.menu_pause_button_scores));
		task.addView(findViewById(R.id.menu_pause_button_about));
		task.addView(findViewById(R.id.menu_pause_button_options));

		tasks.addChild(task);

		v = findViewById(R.id.menu_pause_button_quit);
		anim = ViewUtils.createSlideAnimation(v, in ? -1f : 0f, in ? 0f : -1f, 0f, 0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());

		task = new AnimationTask(visible, anim);
		task.addView(v);

		tasks.addChild(task);

		v = findViewById(R.id.menu_pause_button_resume);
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
		return R.layout.menu_pause;
	}

	@Override
	protected void onEnterTransition(Class clazz)
	{
		// Resume gets focus only when coming from gameplay, so it is the default selection after
		// pausing.
		if (GamePlayActivity.class == clazz)
			findViewById(R.id.menu_pause_button_resume).requestFocus();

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
		transitionTo(null);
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
		// Unlike quit on the game-over menu, no profiles are saved here.
		resultCode = RESULT_FIRST_USER;
		transitionTo(null);
	}

	public void onResumeClicked(View v)
	{
		transitionTo(null);
	}
}
