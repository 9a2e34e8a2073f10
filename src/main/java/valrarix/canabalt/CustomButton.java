/*
 * Button that draws its text with a typeface loaded through FontCache, named by the customFont XML
 * attribute or defaulting to Flixel; click sounds are turned off only for XML-inflated instances.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/*
 * Simple button with a custom font
 */
public class CustomButton extends Button {

	/**
	 * Code-built buttons load the default font directly and keep their sound effects, since only
	 * applyAttributes disables them.
	 */
	public CustomButton(Context context) {
		super(context);
		loadFont(context, "Flixel");
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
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

        // disable sound effects
        setSoundEffectsEnabled(false);
	}
	
	private void loadFont(Context context, String filename) {

		Typeface typeface = FontCache.loadTypeface(context, filename);
		// A null typeface from the cache leaves the button's existing typeface in place.
		if (null != typeface)
			setTypeface(typeface);
	}
}
