/*
 * City menu that chooses the game mode and player count and navigates to the other menus. A
 * RadioGroup of site buttons reports mode changes to CitySiteListener and a checkbox reports the
 * two-player choice to CityCheckedListener, while updateSiteInfo shows the best score and goal for
 * the current mode. Entering and leaving build slide animations as AnimationTask children of the
 * ChainedTask passed in; entering from the title or profile screens slides the city in first.
 * Leaving for gameplay finishes this activity in onLeaveTransition.
 */
package valrarix.canabalt;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RadioGroup;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.PurchaseManager;
import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.CheckBox;
import valrarix.canabalt.ui.CitySiteButton;
import valrarix.canabalt.ui.CitySiteIndicator;
import valrarix.canabalt.ui.ImageView;
import valrarix.canabalt.ui.TextView;
import valrarix.canabalt.ui.ViewUtils;

public class MenuCityActivity extends BaseActivity {
	
    /**
     * Finds the radio button in the city view that is assigned
     * to the given game mode. The first matching button is
     * returned.
     * 
     * @param mode The GameMode to search for
     * @return The radio button assigned to this mode, or null
     */
    private CitySiteButton findSiteButton(GameMode mode)
    {
    	// Skips non-button children such as the CitySiteIndicator views refreshed in
    	// refreshCityView; onCreate calls getId on the result, so the current mode must have a
    	// button.
    	RadioGroup cityView = (RadioGroup) findViewById(R.id.menu_city_view);
    	for (int i = 0, count = cityView.getChildCount(); i < count; ++i)
    	{
    		View child = cityView.getChildAt(i);
    		if (child instanceof CitySiteButton)
    		{
    			CitySiteButton site = (CitySiteButton) child;
    			if (mode == site.getGameType())
    			{
    				return site;
    			}
    		}
    	}
    	return null;
    }
    
    /**
     * Builds the same slide groups for both directions, only swapping start and end offsets: IN
     * starts each view offset by a fraction of its size (1, -1, or 1.25 for the checkbox) and ends
     * at 0, OUT does the reverse; each runs 250 ms with deceleration and ends VISIBLE or
     * INVISIBLE.
     */
    private void animateNavigation(ChainedTask parent, Direction dir)
    {
		// determine if we're entering or leaving
		boolean in = (Direction.IN == dir);
		
		// leaving and entering animations are the same, but reversed
		int visibility = (in) ? View.VISIBLE : View.INVISIBLE;
		
		// play button: slide out to the right, duration 250ms
		View button = findViewById(R.id.menu_city_nav_button_play);
		Animation animation = ViewUtils.createSlideAnimation(button, (in) ? 1 : 0, (in) ? 0 : 1, 0, 0);
		animation.setDuration(250L);
		animation.setInterpolator(new DecelerateInterpolator());
		AnimationTask play = new AnimationTask(visibility, animation);
		play.addView(button);

		// info bg: slide out to the left, duration 250ms
		View infoBg = findViewById(R.id.menu_city_nav_info_bg);
		animation = ViewUtils.createSlideAnimation(infoBg, (in) ? -1 : 0, (in) ? 0 : -1, 0, 0);
		animation.setDuration(250L);
		animation.setInterpolator(new DecelerateInterpolator());
		AnimationTask info = new AnimationTask(visibility, animation);
		info.addView(infoBg);
		info.addView(findViewById(R.id.menu_city_nav_info_name));
		info.addView(findViewById(R.id.menu_city_nav_info_progress_icon));
		info.addView(findViewById(R.id.menu_city_nav_info_progress_text));
		info.addView(findViewById(R.id.menu_city_nav_info_goal_icon));
		info.addView(findViewById(R.id.menu_city_nav_info_goal_text));
		info.addView(findViewById(R.id.menu_city_nav_button_leaderboards));

		// small buttons: slide vertically, duration 250ms
		View achievements = findViewById(R.id.menu_city_nav_button_achievements);
		animation = ViewUtils.createSlideAnimation(achievements, 0, 0, (in) ? -1 : 0, (in) ? 0 : -1);
		animation.setDuration(250L);
		animation.setInterpolator(new DecelerateInterpolator());
		AnimationTask small = new AnimationTask(visibility, animation);
		small.addView(achievements);
		small.addView(findViewById(R.id.menu_city_nav_button_about));
		small.addView(findViewById(R.id.menu_city_nav_button_options));
		// The profile button animates only when the controls are not a PurchaseManager, and its
		// task is attached to parent ahead of the others.
		if (!(GameGlobals.controls instanceof PurchaseManager))
		{
			View profile = findViewById(R.id.menu_city_nav_button_profile);
			animation = ViewUtils.createSlideAnimation(profile, 0, 0, (in) ? -1 : 0, (in) ? 0 : -1);
			animation.setDuration(250L);
			animation.setInterpolator(new DecelerateInterpolator());
			AnimationTask profileTask = new AnimationTask(visibility, animation);
			profileTask.addView(profile);
			parent.addChild(profileTask);
		}
		
		View checkbox = findViewById(R.id.menu_city_nav_checkbox_2p);
		// The checkbox travels 1.25 of its height, in the opposite vertical direction to the small
		// buttons.
		animation = ViewUtils.createSlideAnimation(checkbox, 0, 0, (in) ? 1.25f : 0, (in) ? 0 : 1.25f);
		animation.setDuration(250L);
		animation.setInterpolator(new DecelerateInterpolator());
		AnimationTask checkboxTask = new AnimationTask(visibility, animation);
		checkboxTask.addView(checkbox);

		parent.addChild(play);
		parent.addChild(info);
		parent.addChild(small);
		parent.addChild(checkboxTask);
    }
	
	@Override
	protected int getLayoutId() {
		return R.layout.menu_city;
	}
	
	/**
	 * Refreshes everything that depends on the profile and mode: the profile button label, the
	 * info panel, and each CitySiteIndicator image.
	 */
	private void refreshCityView() {

		Profile profile = ProfileManager.getFirstProfile();
		CustomButton button = (CustomButton) findViewById(R.id.menu_city_nav_button_profile);
		button.setText(profile.agentName);
		
		updateSiteInfo();
		
		RadioGroup cityView = (RadioGroup) findViewById(R.id.menu_city_view);
    	for (int i = 0, count = cityView.getChildCount(); i < count; ++i)
    	{
    		View child = cityView.getChildAt(i);
    		if (child instanceof CitySiteIndicator)
    		{
    			((CitySiteIndicator) child).updateImage();
    		}
    	}
	}
	
	/**
	 * Shows the first profile's best score for the current mode and runner count, such as 1200m;
	 * the goal line appears only when the mode has points.
	 */
	final void updateSiteInfo()
	{
		GameMode gameMode = GameState.mode;
		((TextView) findViewById(R.id.menu_city_nav_info_name)).setText(gameMode.nameId);
		TextView progress = (TextView) findViewById(R.id.menu_city_nav_info_progress_text);
		int score = ProfileManager.getFirstProfile().getBestScore(gameMode, GameState.runnerCount);
		progress.setText(String.valueOf(score) + "m");
		
		ImageView icon = (ImageView) findViewById(R.id.menu_city_nav_info_goal_icon);
		TextView goal = (TextView) findViewById(R.id.menu_city_nav_info_goal_text);
		if (gameMode.points > 0)
		{
			// The second argument selects the two-player challenge when more than one runner is
			// set.
			Achievement trophy = Achievement.forChallenge(gameMode, GameState.runnerCount > 1);
			int color = 0;
			// An unlocked trophy tints the goal icon and text white; a missing or locked one uses
			// grey.
			if (null != trophy && trophy.isUnlocked()) {
				color = Color.WHITE;
			} else {
				color = Color.rgb(176, 176, 191);
			}
			icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			goal.setTextColor(color);
			goal.setText(String.valueOf(gameMode.points) + "m");
		}
		else
		{
			// With no points goal the icon is cleared and the text made transparent rather than
			// hidden, so the layout keeps its space.
			icon.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			goal.setTextColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onEnterTransition(Class activity) {
		// Focus lands on the play button only when arriving from MenuTitleActivity,
		// MenuOuyaProfileActivity or GamePlayActivity.
		if (MenuTitleActivity.class == activity || MenuOuyaProfileActivity.class == activity || GamePlayActivity.class == activity)
		{
			findViewById(R.id.menu_city_nav_button_play).requestFocus();
		}
	}
	
	@Override
	protected void prepareLeave(Class activity, ChainedTask parent) {
		
		animateNavigation(parent, Direction.OUT);
	}
	
	@Override
	protected void onLeaveTransition(Class activity) {
		// Leaving for gameplay finishes this menu; GamePlayActivity can start a fresh
		// MenuCityActivity when it returns to the menu.
		if (GamePlayActivity.class == activity)
		{
			finish();
			System.gc();
		}
	}
	
	@Override
	protected void prepareEnter(Class activity, ChainedTask parent) {
		refreshCityView();
		
		// From the title or profile screens the navigation tasks are added as children of the 1750
		// ms city slide task rather than of parent.
		ChainedTask current = parent;
		if (MenuTitleActivity.class == activity || MenuOuyaProfileActivity.class == activity)
		{
			// city view: slide into place, duration 1750ms
			View cityView = findViewById(R.id.menu_city_view);
			// The city starts shifted by -0.875 of its height vertically and decelerates into
			// place.
			Animation animation = ViewUtils.createSlideAnimation(cityView, 0, 0, -0.875f, 0);
			animation.setDuration(1750L);
			animation.setInterpolator(new DecelerateInterpolator());
			AnimationTask city = new AnimationTask(View.VISIBLE, animation);
			city.addView(cityView);
			parent.addChild(city);
			current = city;
		}
		
		animateNavigation(current, Direction.IN);
	}

	public void onAboutClicked(View button) {
		transitionTo(MenuAboutActivity.class);
	}
	
	public void onAchievementsClicked(View button) {
		transitionTo(MenuAchievementsActivity.class);
	}

	@Override
	public void onBackPressed() {
		// Controls shut down before the default back handling leaves the menu.
		GameGlobals.controls.shutdown();
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RadioGroup cityView = (RadioGroup) findViewById(R.id.menu_city_view);
        cityView.setOnCheckedChangeListener(new CitySiteListener(this));
        // The listener is attached before check, so CitySiteListener also sees the initial
        // selection.
        cityView.check(findSiteButton(GameState.mode).getId());
        CheckBox twoPlayer = (CheckBox) findViewById(R.id.menu_city_nav_checkbox_2p);
        // setChecked runs before the listener is attached, so restoring the saved runner count
        // triggers no CityCheckedListener call.
        twoPlayer.setChecked(GameState.runnerCount > 1);
        twoPlayer.setOnCheckedChangeListener(new CityCheckedListener(this));
    }

	public void onLeaderboardsClicked(View button) {
		transitionTo(MenuScoresActivity.class);
	}
	
	public void onOptionsClicked(View button) {
		transitionTo(MenuOptionsActivity.class);
	}
	
	public void onPlayClicked(View button) {
		transitionTo(GamePlayActivity.class);
	}
	
	public void onProfileClicked(View button) {
		transitionTo(ProfilePickerActivity.class);
	}
}
