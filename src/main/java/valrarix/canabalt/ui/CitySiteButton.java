/*
 * Adds to the positioned radio button the GameMode read from its layout attributes, so a selection
 * can report which mode it stands for.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.util.AttributeSet;

import valrarix.canabalt.GameMode;

public class CitySiteButton extends RadioButton
{
  private GameMode gameType;
  
  /**
   * With no attributes the mode is never set, and getGameType returns null.
   */
  public CitySiteButton(Context context)
  {
    super(context);
  }
  
  public CitySiteButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initGameType(context, attrs);
  }
  
  public CitySiteButton(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initGameType(context, attrs);
  }
  
  private void initGameType(Context context, AttributeSet attrs)
  {
    gameType = GameMode.fromAttributes(context, attrs);
  }
  
  public GameMode getGameType()
  {
    return gameType;
  }
}
