/*
 * Builds a checkbox drawn only as its button image at scale, without text, placed by
 * LayoutPosition. The drawable captured in setButtonDrawable drives both measuring and drawing.
 * setFrame moves the frame that layout assigns.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox
{
  /**
   * Has no initializer, so a value stored by setButtonDrawable while the superclass constructor
   * runs is not reset afterward. A null value makes onMeasure and onDraw throw.
   */
  private Drawable buttonDrawable;
  private final LayoutPosition position = new LayoutPosition();
  private final Rect frame = new Rect();

  /**
   * With no attributes, positioning stays disabled, since enabled keeps its default of false.
   */
  public CheckBox(Context context)
  {
    super(context);
  }
  
  public CheckBox(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    position.loadAttributes(context, attrs);
  }
  
  public CheckBox(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    position.loadAttributes(context, attrs);
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    // Draws at the view's origin, sized to the intrinsic size times scale; the superclass onDraw
    // is not called, so no label appears.
    buttonDrawable.setBounds(0, 0, (int)(buttonDrawable.getIntrinsicWidth() * ViewUtils.scale), (int)(buttonDrawable.getIntrinsicHeight() * ViewUtils.scale));
    buttonDrawable.draw(canvas);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Ignores the measure specs, so the parent's limits never shrink the box; at a scale of 2, a
    // 16 by 16 image measures 32 by 32.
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
    
    // The frame is moved by LayoutPosition before it is stored, so the position attributes
    // override where layout put the view.
    return super.setFrame(frame.left, frame.top, frame.right, frame.bottom);
  }
}
