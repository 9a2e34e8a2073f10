/*
 * Loads typefaces from assets under fonts/<name>.ttf and keeps each successful load in a static
 * table keyed by name.
 */
package valrarix.canabalt;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class FontCache {
	private static Hashtable cache = new Hashtable();

	public static Typeface loadTypeface (Context context, String name) {
		Typeface result = (Typeface)cache.get(name);
		// A failed load is logged and returns null. It is not cached, so the next call with that
		// name tries again.
		if (null == result) {
			try {
				result = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
				cache.put(name, result);
			} catch (Exception e) {
				Log.e("Canabalt", "Could not find font: " + "fonts/" + name + ".ttf" + ": " + e.getMessage());
				result = null;
			}
		}
		return result;
	}
}
