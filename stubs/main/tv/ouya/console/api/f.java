// Stand-in for the OUYA console SDK's OuyaFacade (obfuscated as tv.ouya.console.api.f): there is no console
// store here. It reports "not the console" unless a test sets `console`; receipts come back empty, purchases fail.
package tv.ouya.console.api;

import android.content.Context;
import android.os.Bundle;

public class f {
	/** Only tests set this, to run the console (PurchaseManager) path. */
	public static boolean console = false;

	private static final f instance = new f();

	public static f a() {
		return instance;
	}

	/** isRunningOnOUYAHardware */
	public boolean d() {
		return console;
	}

	/** init */
	public void a(Context context, String developerId) {
	}

	/** requestReceipts: an "encrypted" reply that the stand-in decryption turns into no receipts */
	public void a(k<String> listener) {
		listener.a("{\"key\":\"\",\"iv\":\"\"}");
	}

	/** requestPurchase: always fails, as with no store to reach */
	public void a(Purchasable product, k<String> listener) {
		listener.a(-1, "No console store here", Bundle.EMPTY);
	}

	/** shutdown */
	public void b() {
	}
}
