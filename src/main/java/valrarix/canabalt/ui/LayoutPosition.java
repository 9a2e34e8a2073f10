/*
 * Computes a view's top-left corner from attribute values: a scaled offset, minus part of the
 * view's own measured size, plus part of its parent's measured size. The views call loadAttributes
 * at construction and applyTo from setFrame. applyTo changes only where the frame sits, never its
 * size. When positioning is disabled, it leaves the frame as it is.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import valrarix.canabalt.Styleable;

public class LayoutPosition
{
  public float offsetX;
  public float selfWidthRatioX;
  public float parentWidthRatio;

  public float offsetY;
  public float selfHeightRatioY;
  public float parentHeightRatio;
  
  /**
   * Stays false until loadAttributes runs, so views built without attributes keep their normal
   * layout position.
   */
  private boolean enabled;
  
  public int computeLeft(View view)
  {
    // Only the offset is scaled; the ratios multiply sizes that are already in pixels. With offset
    // 10, scale 2, a width of 40, a self ratio of 0.5, a parent width of 200 and a parent ratio of
    // 0.5, the result is 20 - 20 + 100 + 0.5 = 100.5, truncated to 100. The parent must be a View,
    // or the cast throws.
    return (int)(offsetX * ViewUtils.scale 
                 - view.getMeasuredWidth() * selfWidthRatioX 
                 + ((View)view.getParent()).getMeasuredWidth() * parentWidthRatio
                 + 0.5f);
  }
  
  public int computeTop(View view)
  {
    return (int)(offsetY * ViewUtils.scale 
                 - view.getMeasuredHeight() * selfHeightRatioY 
                 + ((View)view.getParent()).getMeasuredHeight() * parentHeightRatio
                 + 0.5f);
  }
  
  public Rect applyTo(View view, Rect frame)
  {
    if(enabled)
    {
      // The size is saved before the left and top edges are overwritten, so the right and bottom
      // edges can be rebuilt from it.
      int originalWidth = frame.right - frame.left;
      int originalHeight = frame.bottom - frame.top;
      
      frame.left = computeLeft(view);
      frame.top = computeTop(view);
      frame.right = originalWidth + frame.left;
      frame.bottom = frame.top + originalHeight;
    }
    
    return frame;
  }
  
  public void loadAttributes(Context context, AttributeSet attributes)
  {
    TypedArray typedArray = context.obtainStyledAttributes(attributes, Styleable.ViewPosition, 0, 0);
    
    offsetX = typedArray.getFloat(Styleable.ViewPosition_positionX, 0);
    selfWidthRatioX = typedArray.getFloat(Styleable.ViewPosition_positionX_origin, 0);
    parentWidthRatio = typedArray.getFloat(Styleable.ViewPosition_positionX_originParent, 0);
    
    offsetY = typedArray.getFloat(Styleable.ViewPosition_positionY, 0);
    selfHeightRatioY = typedArray.getFloat(Styleable.ViewPosition_positionY_origin, 0);
    parentHeightRatio = typedArray.getFloat(Styleable.ViewPosition_positionY_originParent, 0);
    
    // Defaults to true, so any view given attributes is positioned unless the layout turns it off.
    enabled = typedArray.getBoolean(Styleable.ViewPosition_positionEnabled, true);
    
    typedArray.recycle();
  }
}
