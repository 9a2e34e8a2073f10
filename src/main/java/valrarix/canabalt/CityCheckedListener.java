/*
 * Checkbox handler that sets GameState to two runners when checked and one when unchecked. It then
 * has the city screen refresh its site info.
 */
package valrarix.canabalt;

import android.widget.CompoundButton;

class CityCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final MenuCityActivity activity;
	
	CityCheckedListener(MenuCityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		GameState.runnerCount = isChecked ? 2 : 1;
		activity.updateSiteInfo();
	}
}
