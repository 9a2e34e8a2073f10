/*
 * Radio-group handler for the city screen. When the checked view is a CitySiteButton, its game
 * type becomes GameState.mode and the screen's site info is refreshed.
 */
package valrarix.canabalt;

import android.view.View;
import android.widget.RadioGroup;

import valrarix.canabalt.ui.CitySiteButton;

class CitySiteListener implements RadioGroup.OnCheckedChangeListener {
	
	final MenuCityActivity activity;
	
	CitySiteListener(MenuCityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Store the game type of the selected site.
		View v = activity.findViewById(checkedId);
		// Any checked id that isn't a CitySiteButton leaves the mode and the site info unchanged.
		if (v instanceof CitySiteButton) {
			GameState.mode = ((CitySiteButton) v).getGameType();
			activity.updateSiteInfo();
		}
	}
}
