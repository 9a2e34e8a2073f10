/*
 * Shows one of four indicator images, depending on whether the first profile's best single-player
 * score and best two-player score for this GameMode have reached the mode's point threshold. The
 * mode comes from the layout attributes, and updateImage must be called again whenever scores
 * change.
 */
package valrarix.canabalt.ui;

import android.content.Context;
import android.util.AttributeSet;

import fishapp.canrunrun33.R;

import valrarix.canabalt.GameMode;
import valrarix.canabalt.Profile;
import valrarix.canabalt.ProfileManager;

public class CitySiteIndicator extends ImageView
{
  private GameMode gameType;
  
  /**
   * This constructor leaves gameType null, and updateImage would then throw.
   */
  public CitySiteIndicator(Context context)
  {
    super(context);
  }
  
  public CitySiteIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initGameType(context, attrs);
  }
  
  public CitySiteIndicator(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initGameType(context, attrs);
  }
  
  private void initGameType(Context context, AttributeSet attrs)
  {
    gameType = GameMode.fromAttributes(context, attrs);
  }
  
  public void updateImage()
  {
    boolean on1p;
    boolean on2p;
    
    Profile firstProfile = ProfileManager.getFirstProfile();
    
    // A score counts as reached at exactly the threshold. With 100 points needed, a best of 120
    // for one player and 80 for two players gives on1p true and on2p false, which selects the
    // on1p_off2p image.
    on1p = firstProfile.getBestScore(gameType, 1) >= gameType.points;
    on2p = firstProfile.getBestScore(gameType, 2) >= gameType.points;
    
    if(on1p && on2p)
    {
      setImageResource(R.drawable.menu_city_site_indicator_on1p_on2p_unfiltered);
    }
    else if(on1p && !on2p)
    {
      setImageResource(R.drawable.menu_city_site_indicator_on1p_off2p_unfiltered);
    }
    else if(!on1p && on2p)
    {
      setImageResource(R.drawable.menu_city_site_indicator_off1p_on2p_unfiltered);
    }
    else
    {
      setImageResource(R.drawable.menu_city_site_indicator_off1p_off2p_unfiltered);
    }
  }
}
