/*
 * Checkbox handler for vibration. It sets GameGlobals.vibrationEnabled, saves the value as
 * "vibration" in ApplicationPrefs, and then calls vibrate(60) as feedback.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import valrarix.canabalt.engine.GameGlobals;

class HdGraphicsCheckListener implements CompoundButton.OnCheckedChangeListener {

	final MenuOptionsActivity activity;
	
	HdGraphicsCheckListener(MenuOptionsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The flag is set before the vibrate(60) call below, so that call already sees the new
		// setting.
		GameGlobals.vibrationEnabled = isChecked;
		
		// Save the enable/disable state.
		SharedPreferences settings = activity.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("vibration", GameGlobals.vibrationEnabled);
		editor.commit();
		
		GameGlobals.vibrate(60);
	}
}
