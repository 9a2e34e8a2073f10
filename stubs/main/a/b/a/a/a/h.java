// Stand-in for the analytics SDK's tracker (obfuscated as a.b.a.a.a.h): the service is gone; page views are logged.
package a.b.a.a.a;

import android.content.Context;
import android.util.Log;

public class h {
	private static final h instance = new h();

	/** getInstance */
	public static h a() {
		return instance;
	}

	public void start(String account, int dispatchPeriod, Context context) {
	}

	/** trackPageView */
	public void a(String path) {
		Log.d("Analytics", path);
	}
}
