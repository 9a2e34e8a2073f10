/*
 * Shatters a window into a glass shard pool when a runner crosses it. activate must run first: it
 * picks the sprite from the depth and sets the shard pool's drag, spin and gravity. update then
 * checks the runners only until the window is triggered. The first overlapping runner plays one of
 * two sounds, turns the window non-collidable and launches shards from the window's area. The
 * shard speeds are scaled from that runner's velocity.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix._engine20.Vector3;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;

public class HallWindow extends AtlasDrawable
{
    // Public Attributes
    public static float edgeInset = 3f;

    // Private Attributes
    private boolean triggered = false;
    private final int window1Id = GameGlobals.soundEffects.loadSound("window1");
    private final int window2Id = GameGlobals.soundEffects.loadSound("window2");
    private final GlassShardPool shards;

    // ---------------------------------------------------------------------------------------------

    // Constructor
    public HallWindow(GlassShardPool shards)
    {
        this.shards = shards;
    }

    // ---------------------------------------------------------------------------------------------

    // Renew Window
    public void activate(float depth)
    {
        // The cast binds to depth before the divide, so the result truncates. For example, depth 40
        // gives 2 and the region "hall_window_2".
        int index = (int)depth / 16;

        setRegion(GameGlobals.sprites.getSpriteSet("hall_window_" + index));
        size.x = 40f;

        region.setMaterial(true, GameGlobals.materials.find("window_hd"));

        shards.setDrag(-3f);
        shards.setSpin(-45f, 45f);
        shards.setGravity(500f);

        // Together with triggered = false, this re-arms a window that has already broken.
        collidable = true;
        triggered = false;
    }

    // ---------------------------------------------------------------------------------------------

    // Check Runner Impact
    @Override
    public void update(float delta)
    {
        if(!triggered)
        {
            RunnerPlayer runner;

            for(int i = 0; i < GameState.runnerCount; i++)
            {
                runner = GameState.runners[i];

                if(overlaps(runner))
                {
                    triggered = true;
                    collidable = false;
                    GameGlobals.soundEffects.addSound(RandomUtil.randomBoolean() ? window1Id : window2Id);

                    // Set Runner Impact Velocity
                    Vector3 runVel = runner.velocity;
                    // For example, runner velocity (300, -100) and a random 20 give a minimum of
                    // (150, -70) and a maximum of (450, -210).
                    float minVelX = runVel.x / 2f;
                    float minVelY = (runVel.y / 2f) - RandomUtil.randomFloat(0f, 40f);

                    shards.setSpawnMin(minVelX, minVelY, 0f);
                    shards.setSpawnMax(minVelX * 3f, minVelY * 3f, 0f);
                    // Shards appear across the whole window area, since they take its position and
                    // size.
                    shards.position.set(position);
                    shards.size.set(size);
                    shards.start(true, 0);

                    // Only one runner can trigger the window, and triggered keeps it from firing
                    // again.
                    break;
                }
            }
        }
    }
}
