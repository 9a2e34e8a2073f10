/*
 * Platform-ready callback for the splash screen. The first onReady sets the shared launched flag.
 * If loading has also finished, it schedules the next screen for whatever remains of splashDelay
 * after the time elapsed since startTime.
 */
package valrarix.canabalt;

import android.app.Activity;

import valrarix.canabalt.engine.PlatformCallbacks;

class SplashCallback implements PlatformCallbacks {

	final MenuSplashActivity activity;
	private final long startTime;
	
	SplashCallback(MenuSplashActivity activity, long startTime) {
		this.activity = activity;
		this.startTime = startTime;
	}
	
	@Override
	public void onReady() {
		if (!MenuSplashActivity.launched) {
			MenuSplashActivity.launched = true;
			
			if (MenuSplashActivity.loaded && MenuSplashActivity.launched) {
				int loadingTime = (int) (System.currentTimeMillis() - startTime);
				// Example: with a splashDelay of 3000 and 1200 ms elapsed, the next screen is
				// scheduled for 1800. A load that takes longer than the delay passes a negative
				// value.
				activity.scheduleNextScreen(MenuSplashActivity.splashDelay - loadingTime);
			}
		}
	}

	@Override
	public Activity getActivity() {
		return activity;
	}
}
