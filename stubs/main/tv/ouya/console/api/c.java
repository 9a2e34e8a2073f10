// Stand-in for the OUYA console SDK's OuyaController (obfuscated as tv.ouya.console.api.c): no controllers here.
package tv.ouya.console.api;

import android.content.Context;

public class c {
	/** init */
	public static void a(Context context) {
	}

	/** getControllerByDeviceId */
	public static c a(int deviceId) {
		return null;
	}

	/** getControllerByPlayer */
	public static c b(int player) {
		return null;
	}

	/** getPlayerNum */
	public int b() {
		return 0;
	}
}
