/*
 * Keyboard-action handler for the profile screen. Pressing Done moves focus to the continue
 * button. Returning false leaves the event to default handling as well.
 */
package valrarix.canabalt;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import fishapp.canrunrun33.R;

class OuyaEditorActionListener implements TextView.OnEditorActionListener {
	
	final MenuOuyaProfileActivity activity;
	
	OuyaEditorActionListener(MenuOuyaProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Move focus to the continue button.
		if (EditorInfo.IME_ACTION_DONE == actionId)
			activity.findViewById(R.id.menu_ouyaprofile_continue).requestFocus();
		
		// Do not consume event.
		return false;
	}
}
