package valrarix.canabalt.engine;

import java.util.UUID;

/**
 * Pairs an achievement UUID with its ordinal. The UUID is the map key in UserAchievements and in
 * saved XML.
 */
class AchievementDefinition
{
  public final UUID id;
  public final int ordinal;
  
  public AchievementDefinition(UUID achievementId, int achievementOrdinal)
  {
    id = achievementId;
    ordinal = achievementOrdinal;
  }
}
