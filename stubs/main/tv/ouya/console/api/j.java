// Stand-in for the OUYA console SDK's OuyaPurchaseHelper (obfuscated as tv.ouya.console.api.j): nothing is
// suspended.
package tv.ouya.console.api;

import android.content.Context;

public class j {
	/** suspendPurchase */
	public static void a(Context context, String productId) {
	}

	/** getSuspendedPurchase */
	public static String a(Context context) {
		return null;
	}
}
