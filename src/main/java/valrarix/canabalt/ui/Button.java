/*
 * Builds a game-styled button whose size and placement come from its artwork and from attributes,
 * not from the normal layout rules. Construction reads and scales the padding, the font, the
 * travel offsets, the text size and the position attributes. drawableStateChanged moves the
 * content by the travel offsets while the button is pressed. onMeasure sizes the view to its
 * current background bitmap, scaled. setFrame lets LayoutPosition move the frame the parent chose.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import valrarix.canabalt.Styleable;

public class Button extends android.widget.Button
{
  private final LayoutPosition position = new LayoutPosition();
  private final Rect frame = new Rect();
  private final Rect padding = new Rect();
  /**
   * Travel offsets in pixels, already scaled; the content shifts by these while the button is
   * pressed.
   */
  private int pressedInsetX = 0;
  private int pressedInsetY = 0;

  public Button(Context context)
  {
    super(context);
    // Without attributes nothing is scaled, so the current padding is kept as the base.
    padding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    loadFont(context, "Flixel");
    setSoundEffectsEnabled(false);
  }
  
  public Button(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(context, attrs);
    setSoundEffectsEnabled(false);
  }
  
  public Button(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    applyAttributes(context, attrs);
    setSoundEffectsEnabled(false);
  }

  private void applyAttributes(Context context, AttributeSet attrs)
  {
    // The base padding is scaled and rounded to the nearest pixel, so 5 at a scale of 1.5 gives
    // 7.5 + 0.5, truncated to 8. These values reach the view only through setPadding in
    // drawableStateChanged.
    padding.left = (int)(getPaddingLeft() * ViewUtils.scale + 0.5f);
    padding.top = (int)(getPaddingTop() * ViewUtils.scale + 0.5f);
    padding.right = (int)(getPaddingRight() * ViewUtils.scale + 0.5f);
    padding.bottom = (int)(getPaddingBottom() * ViewUtils.scale + 0.5f);
    
    // The layout editor skips this block, so it never loads a font asset.
    if(!isInEditMode())
    {
      TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CustomView);
      String fontName = typedArray.getString(Styleable.CustomView_customFont);
      loadFont(context, (fontName == null) ? "Flixel" : fontName);
      typedArray.recycle();
    }
    
    TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.Button);
    pressedInsetX = (int)(typedArray.getInt(Styleable.Button_travelX, 0) * ViewUtils.scale + 0.5f);
    pressedInsetY = (int)(typedArray.getInt(Styleable.Button_travelY, 0) * ViewUtils.scale + 0.5f);
    typedArray.recycle();
    
    try
    {
      // Overrides the text size with the raw attribute times scale; a missing or referenced value
      // throws, and the inherited size is kept.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.getFloatAttribute(attrs, "textSize"));
    }
    catch(Exception exception)
    {
    }
    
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
  protected void drawableStateChanged()
  {
    boolean isPressed = false;
    int[] states =  getDrawableState();
    
    // Scans every state, since state_pressed can appear at any index.
    for(int n = 0; n < states.length; ++n)
    {
      if (android.R.attr.state_pressed == states[n])
      {
        isPressed = true;
      }
    }
    
    if(isPressed)
    {
      // The left edge grows and the right edge shrinks by the same amount, so the content moves
      // and keeps its width. With left 10, right 10 and an inset of 3, the padding becomes 13 and
      // 7.
      setPadding(padding.left + pressedInsetX, padding.top + pressedInsetY, padding.right - pressedInsetX, padding.bottom - pressedInsetY);
    }
    else
    {
      setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
    
    // Padding is set before the superclass handles the new state, so it is in place when the view
    // redraws.
    super.drawableStateChanged();
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    try
    {
      // Any failure, such as no background or one that is not a BitmapDrawable, falls through to
      // the normal measure.
      BitmapDrawable currentDrawable = (BitmapDrawable)getBackground().getCurrent();
      
      int width = currentDrawable.getIntrinsicWidth();
      int height = currentDrawable.getIntrinsicHeight();
    
      // The compound assignment truncates, so 41 at a scale of 1.5 gives 61, not 62.
      width *= ViewUtils.scale;
      height *= ViewUtils.scale;
      
      setMeasuredDimension(width, height);
    }
    catch(Exception e)
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
  
  @Override
  protected boolean setFrame(int left, int top, int right, int bottom)
  {
    frame.set(left, top, right, bottom);
    
    position.applyTo(this, frame);
    
    // The frame keeps the size the parent gave it; only its origin changes when positioning is
    // enabled.
    return super.setFrame(frame.left, frame.top, frame.right, frame.bottom);
  }
}
