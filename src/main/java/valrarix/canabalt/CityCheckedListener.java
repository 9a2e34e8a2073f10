package valrarix.canabalt;

import android.widget.CompoundButton;

class CityCheckedListener implements CompoundButton.OnCheckedChangeListener {
	
	final MenuCityActivity activity;
	
	CityCheckedListener(MenuCityActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Checked means two runners, unchecked one. Site info is refreshed to match.
		GameState.runnerCount = arg1 ? 2 : 1;
		activity.updateSiteInfo();
	}
}
