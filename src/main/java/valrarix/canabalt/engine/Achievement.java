/*
 * Tracks one achievement's unlock state for one user as a millisecond timestamp, where 0 means
 * still locked. unlock stamps the current time, notifies AchievementManager's listener and asks
 * for a save. saveToXml and loadFromXml write and read that timestamp as an achievement element
 * with id and time attributes.
 */
package valrarix.canabalt.engine;

import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

class Achievement
{
  public final AchievementDefinition definition;
  /**
   * Wall-clock milliseconds from System.currentTimeMillis taken at unlock; a value of 0 or less
   * reads as locked.
   */
  private long unlockTime;
  
  public Achievement(AchievementDefinition achievementDefinition)
  {
    unlockTime = 0L;
    definition = achievementDefinition;
  }
  
  /**
   * Reads the time attribute only when the id attribute parses to this definition's UUID; a
   * mismatch is logged and leaves unlockTime untouched.
   */
  public void loadFromXml(Attributes attrs)
  {
    UUID id = UUID.fromString(attrs.getValue("id"));
    if (!definition.id.equals(id))
    {
      Log.w("CanabaltEngine", 
      
      String.format("AchievementManager: Ignoring mismatched serialized achievement data (expected %s, got %s)", new Object[] { definition.id, id }));
    }
    else
    {
      unlockTime = Long.parseLong(attrs.getValue("time"));
    }
  }
  
  public void saveToXml(XmlSerializer serializer)
    throws IOException
  {
    serializer.startTag("", "achievement");
    serializer.attribute("", "id", definition.id.toString());
    serializer.attribute("", "time", String.valueOf(unlockTime));
    serializer.endTag("", "achievement");
  }
  
  /**
   * Returns true only on the first unlock. The listener and the save request run only then.
   */
  public boolean unlock()
  {
    if (isUnlocked()) {
      return false;
    }
    unlockTime = System.currentTimeMillis();
    
    if (AchievementManager.listener != null){
      AchievementManager.listener.onAchievementUnlocked(definition.id);
    }
    
    AchievementManager.requestSave();
    return true;
    
  }
  
  public boolean isUnlocked()
  {
    return 0L < unlockTime;
  }
  
  public long getUnlockTime()
  {
    return unlockTime;
  }
}
