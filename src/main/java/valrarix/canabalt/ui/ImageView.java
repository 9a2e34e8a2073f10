/*
 * Builds an image view sized to its drawable's intrinsic size times scale, with bitmap filtering
 * and dithering turned off so scaled pixel art stays sharp. Position attributes move its frame
 * through LayoutPosition. setImageResource loads through the shared app context, so those images
 * pass through the same filter settings.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import valrarix.canabalt.engine.GameGlobals;

public class ImageView extends android.widget.ImageView
{
  private final LayoutPosition position = new LayoutPosition();
  private final Rect frame = new Rect();

  public ImageView(Context context)
  {
    super(context);
  }

  public ImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    position.loadAttributes(context, attrs);
  }
  
  public ImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    
    position.loadAttributes(context, attrs);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    Drawable drawable = getDrawable();
    
    // With no drawable there is nothing to size from, so the normal measure applies.
    if(drawable == null)
    {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }
    
    // The specs are ignored; for example, a 24 by 10 image at a scale of 2 measures 48 by 20.
    setMeasuredDimension((int)(drawable.getIntrinsicWidth() * ViewUtils.scale), 
                         (int)(drawable.getIntrinsicHeight() * ViewUtils.scale));
  }
  
  @Override
  protected boolean setFrame(int left, int top, int right, int bottom)
  {
    frame.set(left, top, right, bottom);
    
    position.applyTo(this, frame);
    
    return super.setFrame(frame.left, frame.top, frame.right, frame.bottom);
  }
  
  @Override
  public void setImageDrawable(Drawable drawable)
  {
    // A null drawable throws here, because it is used before it is passed on.
    drawable.setFilterBitmap(false);
    drawable.setDither(false);
    
    super.setImageDrawable(drawable);
  }
  
  @Override
  public void setImageResource(int resId)
  {
    try
    {
      // Loading through setImageDrawable applies the filter and dither settings; if the lookup
      // throws, the plain superclass load is used.
      setImageDrawable(GameGlobals.appContext.getResources().getDrawable(resId));
    }
    catch(Exception e)
    {
      super.setImageResource(resId);
    }
  }
}
