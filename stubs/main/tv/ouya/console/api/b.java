// Stand-in for the OUYA console SDK's OuyaAuthenticationHelper (obfuscated as tv.ouya.console.api.b):
// it never handles an error.
package tv.ouya.console.api;

import android.app.Activity;
import android.os.Bundle;

public class b {
	/** handleError */
	public static boolean a(Activity activity, int errorCode, String errorMessage, Bundle errorBundle, int requestCode, k<Void> listener) {
		return false;
	}
}
