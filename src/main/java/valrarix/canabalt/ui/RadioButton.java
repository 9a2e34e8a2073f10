/*
 * Builds a radio button drawn only as its button image at scale, without text, placed by
 * LayoutPosition. The drawable stored by setButtonDrawable is used for measuring and drawing.
 * After each state change, filtering and dithering are turned off on the image for the current
 * state, so scaled pixel art stays sharp.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class RadioButton extends android.widget.RadioButton
{
  /**
   * Has no initializer, so a drawable stored by setButtonDrawable during the superclass
   * constructor survives; a null value makes onMeasure and onDraw throw.
   */
  private Drawable buttonDrawable;
  private final LayoutPosition position = new LayoutPosition();
  private final Rect frame = new Rect();
  
  public RadioButton(Context context)
  {
    super(context);
  }

  public RadioButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    initPosition(context, attrs);
  }

  public RadioButton(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    initPosition(context, attrs);
  }
  
  private void initPosition(Context context, AttributeSet attrs)
  {
    position.loadAttributes(context, attrs);
  }
  
  @Override
  protected void drawableStateChanged()
  {
    // The superclass runs first, so getCurrent returns the image for the new state.
    super.drawableStateChanged();

    try
    {
      // Only the current state's image is changed, so each state's image is handled when it first
      // shows. A null drawable throws, and the empty catch ignores it.
      buttonDrawable.getCurrent().setFilterBitmap(false);
      buttonDrawable.getCurrent().setDither(false);
    }
    catch(Exception e)
    {
    }
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    // Only the scaled image is drawn at the origin; skipping the superclass onDraw leaves out the
    // label.
    buttonDrawable.setBounds(0, 0, (int)(buttonDrawable.getIntrinsicWidth() * ViewUtils.scale), (int)(buttonDrawable.getIntrinsicHeight() * ViewUtils.scale));
    buttonDrawable.draw(canvas);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The size comes only from the scaled image, so a 20 by 20 image at a scale of 1.5 measures 30
    // by 30, whatever the specs allow.
    setMeasuredDimension((int)(buttonDrawable.getIntrinsicWidth() * ViewUtils.scale), 
                         (int)(buttonDrawable.getIntrinsicHeight() * ViewUtils.scale));
  }
  
  @Override
  public void setButtonDrawable(Drawable drawable)
  {
    buttonDrawable = drawable;
    super.setButtonDrawable(drawable);
  }
  
  @Override
  protected boolean setFrame(int left, int top, int right, int bottom)
  {
    frame.set(left, top, right, bottom);
    
    position.applyTo(this, frame);
    
    // The position attributes move the origin; the size layout assigned is kept.
    return super.setFrame(frame.left, frame.top, frame.right, frame.bottom);
  }
}
