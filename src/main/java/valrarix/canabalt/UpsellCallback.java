package valrarix.canabalt;

import android.app.Activity;

import valrarix.canabalt.engine.ActivityOwner;
import valrarix.canabalt.engine.GameGlobals;

/**
 * <p>
 * Callback for the upsell screen; moves on to the title menu when notified,
 * otherwise registers a retry callback.
 * </p>
 * 
 */
class UpsellCallback implements ActivityOwner {
	final MenuUpsellActivity activity;
	
	UpsellCallback(MenuUpsellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void setShowing(boolean isShowing) {
		// Go back to the menu; otherwise, register a callback to check again later
		if (isShowing) {
			GameGlobals.controls.setHolder(null);
			activity.transitionTo(MenuTitleActivity.class);
		} else {
			GameGlobals.controls.setHolder(new UpsellRetryCallback(this));
		}
	}
}
