/*
 * Text view whose typeface comes from FontCache, named by the customFont XML attribute or
 * defaulting to Flixel; unlike CustomButton it leaves sound effects alone.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		loadFont(context, "Flixel");
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs) {
		
		// XML attributes override defaults
		if (!isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CustomView);
			String font = a.getString(Styleable.CustomView_customFont);
			if (font == null)
				font = "Flixel";
			loadFont(context, font);
			a.recycle();
		}
	}
	
	private void loadFont(Context context, String filename) {
		
		Typeface typeface = FontCache.loadTypeface(context, filename);
		// When the cache returns null the current typeface is kept.
		if (null != typeface)
			setTypeface(typeface);
	}
}
