/*
 * Builds a text view with a custom font, a text size and a minimum width scaled from the raw
 * layout attributes, placed by LayoutPosition. The font is cached by ViewUtils and defaults to
 * "Flixel". setFrame moves the frame that layout assigns.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import valrarix.canabalt.Styleable;

public class TextView extends android.widget.TextView
{
  private final LayoutPosition position = new LayoutPosition();
  private final Rect frame = new Rect();

  public TextView(Context context)
  {
    super(context);
    
    // With no attributes only the default font is applied; size and position keep their defaults.
    loadFont(context, "Flixel");
  }
  
  public TextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(context, attrs);
  }
  
  public TextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    applyAttributes(context, attrs);
  }
  
  private void applyAttributes(Context context, AttributeSet attrs)
  {
    // The layout editor skips this block, so it never loads a font asset.
    if(!isInEditMode())
    {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CustomView);
      String fontName = typedArray.getString(Styleable.CustomView_customFont);
      loadFont(context, (fontName == null) ? "Flixel" : fontName);
      typedArray.recycle();
    }
    
    try
    {
      // The raw attribute is re-read and scaled; a missing or referenced value throws, and the
      // inherited size is kept.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getFloatAttribute(attrs, "textSize"));
    }
    catch(Exception e)
    {
    }
    
    try
    {
      // For example, "100dp" at a scale of 1.5 gives 150; any failure leaves the minimum width
      // unchanged.
      setMinWidth(ViewUtils.getIntAttribute(attrs, "minWidth"));
    }
    catch(Exception e)
    {
    }
    
    // Read last, after the text settings; only setFrame uses these values.
    position.loadAttributes(context, attrs);
  }
  
  private void loadFont(Context context, String fontName)
  {
    Typeface fontFace = ViewUtils.loadTypeface(context, fontName);
    
    if(fontFace != null)
    {
      setTypeface(fontFace);
    }
  }
  
  @Override
  protected boolean setFrame(int left, int top, int right, int bottom)
  {
    frame.set(left, top, right, bottom);
    
    // The frame's origin is moved and its size kept, so the text layout measured for that size
    // stays valid.
    position.applyTo(this, frame);
    
    return super.setFrame(frame.left, frame.top, frame.right, frame.bottom);
  }
}
