package valrarix.canabalt;

import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderQueue;

/**
 * A sprite that unlocks its achievement when it is rendered while collidable and in view.
 */
public class AchievementBadge extends AtlasDrawable {
    
    private final Achievement achievement;
    
    public AchievementBadge(Achievement achievement) {
        this.achievement = achievement;
    }
    
    @Override
    public void render(RenderQueue queue) {
        // The sprite is drawn regardless. The unlock fires on every frame it is collidable and in
        // the camera's core view.
        super.render(queue);
        if (collidable && GameGlobals.camera.rightPlaneDistance(pivotWorld) > 0.0f) {
            achievement.unlock();
        }
    }

}
