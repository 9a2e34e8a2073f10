/*
 * Title screen with a credit count. It holds a skyline, logo and credit texts, plus an upgrade
 * button and a play button that is shown only when credits remain. The enter and leave animations
 * depend on the transition class. To or from the upsell screen (and from the splash) the whole
 * title animates. Otherwise only the two buttons move. Play sets the mode and perspective, spends
 * a credit, refreshes the count and moves to gameplay.
 */
package valrarix.canabalt;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.TextView;
import valrarix.canabalt.ui.ViewUtils;

import java.util.Locale;

public class MenuTitleFreeActivity extends BaseActivity
{
	/**
	 * IN: the skyline slides on the second pair of values from -1 to 0 over 2000 ms, and the texts
	 * fade in over 1000 ms. The text fade and the buttons are children of skylineTask, so they
	 * follow the skyline. OUT: the skyline goes from 0 to -0.75 over 1250 ms and the texts fade
	 * over 500 ms. All of these are direct children of chained.
	 */
	private void animateTitle(ChainedTask chained, Direction direction)
	{
		boolean in = (Direction.IN == direction);
		int visibility = (in ? View.VISIBLE : View.INVISIBLE);
		
		View skyline = findViewById(R.id.menu_title_skyline);
		Animation anim = ViewUtils.createSlideAnimation(
			skyline, 0.0f, 0.0f, (in ? -1.0f : 0.0f), (in ? 0.0f : -0.75f));
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(in
			? 2000
			: 1250);
		AnimationTask skylineTask = new AnimationTask(visibility, anim);
		skylineTask.addView(skyline);
		
		anim = new AlphaAnimation((in ? 0.0f : 1.0f), (in ? 1.0f : 0.0f));
		anim.setDuration(in ? 1000 : 500);
		AnimationTask task = new AnimationTask(visibility, anim);
		task.addView(findViewById(R.id.menu_title_logo));
		task.addView(findViewById(R.id.menu_title_free));
		task.addView(findViewById(R.id.menu_title_free_credits));
		task.addView(findViewById(R.id.menu_title_free_credits_daily));
		
		chained.addChild(skylineTask);
		if (in)
		{
			skylineTask.addChild(task);
			animateUpgradeAndPlay(skylineTask, direction);
		}
		else
		{
			chained.addChild(task);
			animateUpgradeAndPlay(chained, direction);
		}
	}
	
	/**
	 * Upgrade always slides, from -1 on IN and to -1 on OUT. Play slides from or to +1 only when
	 * entering with credits above 0, or when leaving while it is visible. Example: with 0 credits
	 * on IN, no task is added for play and it keeps its layout visibility.
	 */
	private void animateUpgradeAndPlay(
		ChainedTask chained,
		Direction direction)
	{
		boolean in = (Direction.IN == direction);
		int visibility = (in ? View.VISIBLE : View.INVISIBLE);
		
		View button = findViewById(R.id.menu_title_free_upgrade);
		Animation anim = ViewUtils.createSlideAnimation(button, (in ? -1.0f : 0.0f), (in ? 0.0f : -1.0f), 0.0f, 0.0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());
		AnimationTask task = new AnimationTask(visibility, anim);
		task.addView(button);
		chained.addChild(task);
		
		button = findViewById(R.id.menu_title_free_play);
		// Read now, before any task changes the visibility of play.
		boolean shown = (button.getVisibility() == View.VISIBLE);
		if ((Direction.IN == direction && GameState.getCredits() > 0)
			|| (Direction.OUT == direction && shown))
		{
			anim = ViewUtils.createSlideAnimation(button, (in ? 1.0f : 0.0f), (in ? 0.0f : 1.0f), 0.0f, 0.0f);
			anim.setDuration(250);
			anim.setInterpolator(new DecelerateInterpolator());
			task = new AnimationTask(visibility, anim);
			task.addView(button);
			chained.addChild(task);
		}
	}
	
	/**
	 * Same label-space-count format as the pause screen, with Locale.US digits.
	 */
	private void updateCreditsText()
	{
		String msg = String.format(
			Locale.US,
			"%s %d",
			GameGlobals.appContext.getString(R.string.free_credits_remaining),
			GameState.getCredits());
		((TextView)findViewById(R.id.menu_title_free_credits)).setText(msg);
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_title_free;
	}
	
	@Override
	protected void onEnterTransition(Class target)
	{
		// Play gets focus on every enter transition, whatever the target.
		this.findViewById(R.id.menu_title_free_play).requestFocus();
	}
	
	@Override
	protected void prepareLeave(
		Class transition,
		ChainedTask chained)
	{
		// Only a move to MenuUpsellActivity animates the whole title out. For any other target,
		// only the buttons leave and the rest stays visible.
		if (MenuUpsellActivity.class == transition)
		{
			animateTitle(chained, Direction.OUT);
		}
		else
		{
			animateUpgradeAndPlay(chained, Direction.OUT);
		}
	}
	
	@Override
	protected void prepareEnter(
		Class transition,
		ChainedTask chained)
	{
		// Coming from splash or upsell, the whole title animates in. From anywhere else, the texts
		// are made visible at once and only the buttons slide.
		if (MenuSplashActivity.class == transition
			|| MenuUpsellActivity.class == transition)
		{
			animateTitle(chained, Direction.IN);
		}
		else
		{
			this.findViewById(R.id.menu_title_logo).setVisibility(View.VISIBLE);
			this.findViewById(R.id.menu_title_free).setVisibility(View.VISIBLE);
			this.findViewById(R.id.menu_title_free_credits).setVisibility(View.VISIBLE);
			this.findViewById(R.id.menu_title_free_credits_daily).setVisibility(View.VISIBLE);
			animateUpgradeAndPlay(chained, Direction.IN);
		}
   }
	
	@Override
	public void onBackPressed()
	{
		// Controls are shut down before the base back handling runs.
		GameGlobals.controls.shutdown();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// With no credits, the daily line is replaced by the tomorrow text. The count line is
		// still written below.
		if (GameState.getCredits() == 0)
		{
			((TextView)findViewById(R.id.menu_title_free_credits_daily))
				.setText(R.string.free_credits_tomorrow);
		}
		this.updateCreditsText();
	}
	
	public void onPlayClicked(View v)
	{
		// Mode and perspective are forced here, overriding the stored HD preference. The credit is
		// spent and the text refreshed before the transition starts.
		GameState.mode = GameMode.ORIGIN;
		GameGlobals.setPerspective(true);
		GameState.spendCredit();
		this.updateCreditsText();
		this.transitionTo(GamePlayActivity.class);
	}
	
	public void onUpgradeClicked(View v)
	{
		// Upgrade only navigates. prepareLeave matches this class and animates the full title out.
		this.transitionTo(MenuUpsellActivity.class);
	}
}
