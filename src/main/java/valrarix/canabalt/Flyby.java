/*
 * Runs a single jet sprite with x velocity -1200 that reappears at random intervals. reset parks
 * it at x -500 and starts a 12 to 16 unit wait. update accumulates dt; once past the interval it
 * moves the jet just right of the view ahead of the leading runner, shakes the camera, plays the
 * flyby sound and draws a new interval of 10 to 30. Only then does the base update run.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;

public class Flyby extends AtlasDrawable {
    
    private float elapsed;
    private float interval;
    private int soundId;
    
    public Flyby() {
        soundId = GameGlobals.soundEffects.loadSound("flyby");
        setRegion(GameGlobals.sprites.getSpriteSet("jet"));
        scale.set(0.425f, 0.3f, 0);
        position.set(-500, 0, 0);
        simulated = true;
        reset();
    }
    
    public void reset() {
        position.x = -500;
        position.y = 0.0f;
        elapsed = 0.0f;
        interval = RandomUtil.randomFloat(12.0f, 16.0f);
        updateScale();
        // Caps depth at 800; smaller values are kept.
        position.z = Math.min(position.z, 800.0f);
        velocity.set(-1200, 0, 0);
    }
    
    @Override
    public void update(float dt) {
        elapsed += dt;
        if (elapsed > interval) {
            // restart just off the right edge of the screen, ahead of the leading runner
            RunnerPlayer lead = GameState.bestRunner();
            position.set(lead.position.x / displayScale + GameGlobals.viewWidth,
                    RandomUtil.randomFloat(-20.0f, 100.0f), position.z);
            GameGlobals.camera.setShake(1.5f, 0.02f);
            GameGlobals.soundEffects.addSound(soundId);
            elapsed = 0.0f;
            interval = RandomUtil.randomFloat(10.0f, 30.0f);
        }
        super.update(dt);
    }

}
