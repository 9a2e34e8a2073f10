package valrarix.canabalt.engine;

import java.util.UUID;

/**
 * Pairs an achievement UUID with its name's string resource id. The UUID is the map key in
 * UserAchievements and in saved XML.
 */
class AchievementDefinition
{
  public final UUID id;
  public final int nameRes;
  
  public AchievementDefinition(UUID achievementId, int achievementNameRes)
  {
    id = achievementId;
    nameRes = achievementNameRes;
  }
}
