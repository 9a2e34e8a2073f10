/*
 * HD graphics checkbox handler. It saves the checked state as "pref_hdgraphics" in
 * ApplicationPrefs with a synchronous commit. It then applies the state at once through
 * GameGlobals.setPerspective.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import valrarix.canabalt.engine.GameGlobals;

class HdGraphicsListener implements CompoundButton.OnCheckedChangeListener {
	
	final MenuOptionsActivity activity;
	
	HdGraphicsListener(MenuOptionsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Save the enable/disable state.
		SharedPreferences settings = activity.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("pref_hdgraphics", isChecked);
		editor.commit();
	
		// Update the perspective matrix.
		GameGlobals.setPerspective(isChecked);
	}
}
