package valrarix.canabalt;

import android.app.Activity;

import valrarix.canabalt.engine.ActivityHolder;
import valrarix.canabalt.engine.GameGlobals;

/**
 * <p>
 * Moves on to the title menu once notified, as long as the game is no longer
 * the free version.
 * </p>
 * 
 */
class UpsellRetryCallback implements ActivityHolder {
	final UpsellCallback callback;
	
	UpsellRetryCallback(UpsellCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public Activity getActivity() {
		return callback.activity;
	}

	@Override
	public void setPaused(boolean isPaused) {
		// Acts only on a pause notification once the game no longer reports the free version. All
		// other calls are ignored.
		if (isPaused && !GameGlobals.controls.isFreeVersion()) {
			callback.activity.transitionTo(MenuTitleActivity.class);
		}
	}
}
