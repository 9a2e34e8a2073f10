/*
 * Records the application context globally, stores whether the device reports TV or telephony
 * features in GameState, and starts the event reporter at process startup.
 */
package valrarix.canabalt;

import android.app.Application;

import valrarix.canabalt.engine.GameGlobals;

public class CanabaltApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// configure the platform
		GameGlobals.appContext = this;
		GameState.isTelevision = getPackageManager().hasSystemFeature("com.google.android.tv");
		GameState.hasTelephony = getPackageManager().hasSystemFeature("android.hardware.telephony");
		
		GameGlobals.reporter.start("UA-00000000-0", 60, getBaseContext());
	}
}
