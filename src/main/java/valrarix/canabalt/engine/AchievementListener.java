package valrarix.canabalt.engine;

import java.util.UUID;

/**
 * Told of each first unlock, with the achievement's id.
 */
public interface AchievementListener {
    void onAchievementUnlocked(UUID id);
}
