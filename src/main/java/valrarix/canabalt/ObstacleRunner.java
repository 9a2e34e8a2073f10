package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshPair;

/**
 * <p>
 * Obstacle sprites. Collision with these sprites causes players to stumble
 * and lose some of their speed.
 * </p>
 * 
 */
public class ObstacleRunner extends AtlasDrawable {
    
    /**
     * Sound used to play when obstacles are encountered
     */
    private static final int[] obstacleSoundIds = { -1, -1, -1 };
    
    /**
     * Regions that store the obstacle art
     */
    private static MeshPair obstacleSprites;
    
    /**
     * Alternate set of regions that store obstacle art
     */
    private static MeshPair obstacleSprites2;
    
    /**
     * True once a runner has hit this obstacle
     */
    private boolean obstacleHit;

    /**
     * Constructs the obstacle sprite.
     */
    public ObstacleRunner() {
        origin.y = 16.0f;
        
        // Build sprites for each obstacle
        if (null == obstacleSprites) {
            // The sprite sets and sound ids are static, so only the first obstacle constructed
            // fetches them and later ones reuse them.
            obstacleSprites = GameGlobals.sprites.getSpriteSet("obstacles");
            obstacleSprites2 = GameGlobals.sprites.getSpriteSet("obstacles2");
        }
        
        // Load sound effects for the obstacles if necessary
        if (obstacleSoundIds[0] < 0) {
            // A value of -1 marks the ids as not yet fetched. The names "obstacle1" to "obstacle3"
            // follow the array length.
            for (int i=0; i<obstacleSoundIds.length; i++) {
                obstacleSoundIds[i] = GameGlobals.soundEffects.getSoundId("obstacle" + (i + 1));
            }
        }
        
        // Reset initial position
        reset(false);
    }

    /**
     * Bounce off the surface below at a quarter of the vertical speed.
     */
    @Override
    public void stopOnTop(Body body, float yForce) {
        // Flips the vertical speed and cuts it to a quarter, e.g. 80 becomes -20, so each bounce
        // is smaller than the last.
        velocity.y = -velocity.y / 4.0f;
    }
    
    /**
     * Pick a sprite set and reset the obstacle's state.
     */
    public void reset(boolean onRoof) {
        // Pick a random sprite from the chosen obstacle set
        setRegion(onRoof ? obstacleSprites2 : obstacleSprites);
        // Rooftop obstacles draw from "obstacles2" and the others from "obstacles". The mesh index
        // is chosen from 0 up to getMeshCount() - 1.
        size.y = 2.0f;
        textureIndex = RandomUtil.randomInt(0, region.getMeshCount());

        // Move the obstacle above the track and initialize its state
        position.y -= size.y;
        // position.y is shifted from its current value by size.y rather than set outright.
        position.z = RandomUtil.randomFloat(12.0f, 20.0f);
        obstacleHit = false;
        collidable = true;

        // Reset physics
        rotation = 0.0f;
        angularVelocity = 0.0f;
        velocity.set(0.0f, 0.0f, 0.0f);
        targetVelocity.set(0.0f, 0.0f, 0.0f);
        // The obstacle stays still until a runner hits it; update turns simulation on at that
        // point.
        simulated = false;
    }
    
    /**
     * Check  for when the character hits the sprite.
     */
    @Override
    public void update(float dt) {

        // Detect collisions with every runner
        for (int i=0; i<GameState.runnerCount; i++) {
            RunnerPlayer runner = GameState.runners[i];
            // obstacleHit means an obstacle affects only one runner, once, even when both runners
            // overlap it.
            if (!obstacleHit && overlaps(runner)) {
                obstacleHit = true;
                                
                // Make the runner stumble
                runner.tumble();
                // Cuts the runner's speed by 30%, e.g. 400 becomes 280.
                runner.velocity.x *= 0.7f;
                
                // Play an obstacle sound
                int id = RandomUtil.randomInt(0, obstacleSoundIds.length);
                GameGlobals.soundEffects.addSound(obstacleSoundIds[id]);
                
                // Send the obstacle flying in the direction of the runner
                velocity.set(
                	runner.velocity.x + RandomUtil.randomFloat(-50.0f, 50.0f),
                	-120.0f,
                	-60.0f
                );
                // The obstacle is launched with a negative y speed, which is upward, and is pulled
                // back toward a target y speed of 320.
                targetVelocity.y = 320.0f;
                
                // Rotate the obstacle
                angularVelocity = RandomUtil.randomFloat(-360.0f, 360.0f);
                simulated = true;
                
                // Track our stumble for achievements
                Achievement.recordObstacleHit();
            }
        }
        
        // Once hit, toggle the obstacle's collidable flag every frame
        super.update(dt);
        if (obstacleHit) {
            // After a hit, collidable alternates every frame.
            collidable = !collidable;
        }        
    }
}
