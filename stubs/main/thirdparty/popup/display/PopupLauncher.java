// Stand-in for an unknown third-party popup launcher: shows nothing.
package thirdparty.popup.display;

import android.app.Activity;

public class PopupLauncher {
	public static void show(Activity activity) {
	}
}
