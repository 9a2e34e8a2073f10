package valrarix.canabalt.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils
{
  /**
   * Global multiplier from layout units to pixels, applied to sizes and offsets across these
   * views.
   */
  public static float scale = 1.0f;

  private static final AtomicInteger nextId = new AtomicInteger(1);
  
  private static Hashtable fontCache = new Hashtable();
  
  /**
   * Everything but digits and dots is removed before parsing, so "14sp" gives 14, which is then
   * multiplied by scale. A missing attribute, a value with no digits, or a reference ("@" or "?"
   * and a resource id), throws, and callers catch it.
   */
  public static float getFloatAttribute(AttributeSet attrs, String name)
  {
    return Float.parseFloat(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", name).replaceAll("^[@?].*|[^\\d\\.]+", "")) * scale;
  }
  
  /**
   * Fonts are cached by name. A failed load is logged, returns null and is not cached, so it is
   * tried again on the next call.
   */
  public static Typeface loadTypeface(Context context, String fontName)
  {
    Typeface fontFace = null;
    
    if(fontCache.containsKey(fontName))
    {
      fontFace = (Typeface)fontCache.get(fontName);
    }
    else
    {
      try
      {
        fontFace = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
      }
      catch(Exception e)
      {
        Log.e("Canabalt UI", "Could not find font: fonts/" + fontName + ".ttf: " + e.getMessage());
        return null;
      }
      
      fontCache.put(fontName, fontFace);
    }
    
    return fontFace;
  }
  
  /**
   * Offsets are fractions of the view's own size; e.g. fromXRel -1 starts one view width to the
   * left.
   */
  public static Animation createSlideAnimation(View view, float fromXRel, float toXRel, float fromYRel, float toYRel)
  {
    // Initialized up front with the measured sizes of the view and its parent.
    View viewParent = (View)view.getParent();
    
    TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXRel, 
                                                          TranslateAnimation.RELATIVE_TO_SELF, toXRel, 
                                                          TranslateAnimation.RELATIVE_TO_SELF, fromYRel, 
                                                          TranslateAnimation.RELATIVE_TO_SELF, toYRel);
    translate.initialize(view.getMeasuredWidth(), view.getMeasuredHeight(), viewParent.getMeasuredWidth(), viewParent.getMeasuredHeight());
    
    return translate;
  }
  
  public static int getIntAttribute(AttributeSet attrs, String name)
  {
    // Rounds to nearest; e.g. 40.6 gives 41.
    return (int)(getFloatAttribute(attrs, name) + 0.5f);
  }
}
