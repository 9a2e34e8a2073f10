package valrarix.canabalt;

import valrarix.canabalt.engine.GameGlobals;

/**
 * <p>
 * Transition from the splash screen to the title menu that matches the
 * installed version.
 * </p>
 * 
 */
class SplashNavigator implements Runnable {
	final MenuSplashActivity activity;
	
	/**
	 * Reads isFreeVersion on every run, so the title screen reflects the current version. Each
	 * branch logs its event before the transition.
	 */
	SplashNavigator(MenuSplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (GameGlobals.controls.isFreeVersion()) {
			GameGlobals.logEvent("FreeVersion");
			activity.transitionTo(MenuTitleFreeActivity.class);
		} else {
			GameGlobals.logEvent("FullVersion");
			activity.transitionTo(MenuTitleActivity.class);
		}
	}	
}
