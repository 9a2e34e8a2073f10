/*
 * Builds, for one user id, a new locked Achievement for every definition in
 * AchievementManager.achievementsById. The map is keyed by definition UUID so saved entries can be
 * matched back. saveToXml writes a user element with the id, followed by each achievement's
 * element.
 */
package valrarix.canabalt.engine;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

class UserAchievements
{
  public final UUID userId;
  public final HashMap<UUID, Achievement> achievements;
  
  public UserAchievements(UUID id)
  {
    userId = id;
    achievements = new HashMap<UUID, Achievement>();
    
    for (AchievementDefinition definition : AchievementManager.achievementsById.values())
    {
      Achievement achievement = new Achievement(definition);
      achievements.put(definition.id, achievement);
    }
  }
  
  public void saveToXml(XmlSerializer serializer)
    throws IOException
  {
    serializer.startTag("", "user");
    serializer.attribute("", "id", userId.toString());
    
    for (Achievement achievement : achievements.values()) {
      achievement.saveToXml(serializer);
    }
    
    serializer.endTag("", "user");
  }
}
