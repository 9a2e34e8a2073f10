/*
 * Achievements screen that titles itself with the first profile's agent name and lists
 * achievements through AchievementAdapter, showing the list while entering and hiding it before
 * leaving.
 */
package valrarix.canabalt;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.TextView;

public class MenuAchievementsActivity extends MenuTransitionActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.menu_achievements;
	}

	@Override
	protected void onEnterTransition(Class activity) {
		findViewById(R.id.menu_achievements_list).setVisibility(View.VISIBLE);
		super.onEnterTransition(activity);
	}

	@Override
	protected void prepareLeave(Class activity, ChainedTask parent) {
		// Hiding happens before the base class prepares the leave animation.
		findViewById(R.id.menu_achievements_list).setVisibility(View.INVISIBLE);
		super.prepareLeave(activity, parent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set the title for the achievements activity
		Profile profile = ProfileManager.getFirstProfile();
		Resources res = getResources();
		String name = res.getString(R.string.achievement_title);
		// The achievement_title string is a format pattern; the agent name fills its placeholder.
		name = String.format(name, profile.agentName);
		((TextView) findViewById(R.id.menu_sub_title)).setText(name);
		
        AchievementAdapter adapter = new AchievementAdapter(this);
        ListView lv = (ListView) findViewById(R.id.menu_achievements_list);
        lv.setAdapter(adapter);
        // Focus goes to the list so key navigation starts there.
        lv.requestFocus();
	}
}
