/*
 * Scores screen where a radio group picks one of five score types: local, daily, weekly or
 * monthly. When that group slides in or out, it moves as one block. showMessage and setSubtitle
 * are package-private, so helpers in this package can reach them. ScoreTypeListener and
 * ScoresCallback are both built with this activity. onCreate installs the listener before checking
 * the local button.
 */
package valrarix.canabalt;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RadioGroup;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.TextView;
import valrarix.canabalt.ui.ViewUtils;

public class MenuScoresActivity extends MenuTransitionActivity
{
	/**
	 * Built once per activity instance, at field initialisation, and bound to this activity.
	 */
	final LeaderboardCallback callback = new ScoresCallback(this);
	
	void showMessage(int id)
	{
		TextView view = (TextView) findViewById(R.id.menu_scores_message);
		
		// Id 0 hides the message, and any other value is shown as a string resource. In both cases
		// the scores list is hidden.
		if (0 == id)
		{
			view.setVisibility(View.INVISIBLE);
		}
		else
		{
			view.setText(id);
			view.setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.menu_scores_list).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * All five buttons share one animation and one task, so they slide together. IN goes from +1
	 * to 0 and OUT from 0 to +1.
	 */
	private void animateTransition(
		Direction direction,
		ChainedTask chained)
	{
		boolean in = (Direction.IN == direction);
		int visibility = (in ? View.VISIBLE : View.INVISIBLE);
		
		View button = findViewById(R.id.menu_scores_button_local);
		Animation anim = ViewUtils.createSlideAnimation(button, (in ? 1.0f : 0.0f), (in ? 0.0f : 1.0f), 0.0f, 0.0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());
		AnimationTask task = new AnimationTask(visibility, anim);
		task.addView(button);
		task.addView(findViewById(R.id.menu_scores_button_daily));
		task.addView(findViewById(R.id.menu_scores_button_weekly));
		task.addView(findViewById(R.id.menu_scores_button_monthly));
		task.addView(findViewById(R.id.menu_scores_button_forever));
		chained.addChild(task);
	}
	
	void setSubtitle(int id)
	{
		// No Locale is passed, so the default one applies. Example: "<label>: <mode name> (2P)"
		// when runnerCount is 2, and no suffix when it is 1.
		String subtitle = String.format(
			"%s: %s%s",
			GameGlobals.appContext.getString(id),
			GameGlobals.appContext.getString(GameState.mode.nameId),
			(GameState.runnerCount > 1 ? " (2P)" : ""));
		((TextView)findViewById(R.id.menu_sub_title)).setText(subtitle);
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_scores;
	}
	
	@Override
	protected void prepareLeave(
		Class transition,
		ChainedTask chained)
	{
		// The list and message are hidden at once, before the base class and button animations are
		// queued.
		findViewById(R.id.menu_scores_list).setVisibility(View.INVISIBLE);
		showMessage(0);
		
		super.prepareLeave(transition, chained);
		animateTransition(Direction.OUT, chained);
	}
	
	@Override
	protected void prepareEnter(
		Class transition,
		ChainedTask chained)
	{
		super.prepareEnter(transition, chained);
		animateTransition(Direction.IN, chained);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		RadioGroup group = (RadioGroup) findViewById(R.id.menu_scores_buttons);
		group.setOnCheckedChangeListener(new ScoreTypeListener(this));
		// The listener is set before check(), so checking local already fires it for the first
		// load.
		group.check(R.id.menu_scores_button_local);
	}
}
