/*
 * Checkbox that always uses the Flixel font asset and has sound effects disabled, whichever
 * constructor builds it.
 */
package valrarix.canabalt;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CustomCheckBox extends CheckBox
{
    public CustomCheckBox(Context context)
    {
        super(context);
        initView();
    }

    public CustomCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView() {
		if (!isInEditMode()) {
			// A fresh Typeface is created from the asset for every instance rather than going
			// through FontCache; edit mode skips this step.
			Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/Flixel.ttf"); 
	        setTypeface(type);
		}

        // disable sound effects
        setSoundEffectsEnabled(false);
    }
}
