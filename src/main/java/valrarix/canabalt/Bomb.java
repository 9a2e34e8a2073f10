/*
 * Drops a bomb onto a building and sets off the building's explosion when a runner touches it
 * after it lands. launch must run before update: it puts the bomb at the top, resets the detonated
 * flag and prepares the blast particles. update holds the bomb in place until the leading runner
 * comes close, then lets it fall until it passes groundY. On landing it spins, starts the blast,
 * shakes the camera and drops debris. After that, the first runner found overlapping it is sent to
 * y 600 and the building explodes.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderQueue;

public class Bomb extends AtlasDrawable
{
    // Constants
    private static final float TERMINAL_VEL = 1200f;

    // Private Attributes
    private float groundY;
    /**
     * Six debris pieces, placed where the bomb lands and drawn with the bomb in render.
     */
    private final DebrisGroup debris = new DebrisGroup(6);
    /**
     * Stops a second detonation while the bomb sits on the ground; only launch clears it.
     */
    private boolean detonated = false;
    private final int launchSound = GameGlobals.soundEffects.loadSound("bomb_launch");
    private final int preSound = GameGlobals.soundEffects.loadSound("bomb_pre");
    private final int hitSound = GameGlobals.soundEffects.loadSound("bomb_hit");
    private final int explodeSound = GameGlobals.soundEffects.loadSound("bomb_explode");

    /**
     * Its position anchors the blast's y and z, and its explode() runs on detonation.
     */
    private final Building building;
    private final GibPool blast;

    // ---------------------------------------------------------------------------------------------

    // Constructor
    public Bomb(Building parent, GibPool parentBlast)
    {
        setRegion(GameGlobals.sprites.getSpriteSet("bomb"));

        this.size.y = 60f;
        this.origin.set(0f, 20f, 0f);

        simulated = true;
        building = parent;
        blast = parentBlast;
    }

    // ---------------------------------------------------------------------------------------------

    // Plays the Launch Sound
    public void playLaunchSound()
    {
        GameGlobals.soundEffects.addSound(launchSound);
    }

    // Launch a Bomb
    public void launch(float startX, float groundLevel)
    {
        // Centres the bomb on startX at y -80, which is at or below -64, so update's pre sound
        // check passes right away.
        position.set(startX - size.x / 2f, -80f, 24f);
        // Landing height sits 30 below groundLevel in y; for example, groundLevel 400 gives 370.
        groundY = groundLevel - 30f;

        // update treats a positive y velocity as falling.
        velocity.y = TERMINAL_VEL;
        rotation = 0f;
        angularVelocity = 0f;
        angularAcceleration = 0f;

        // Re-anchors the blast at the bomb's x, the building's y, and one unit behind the building
        // in z.
        blast.clear();
        blast.position.x = position.x;
        blast.position.y = building.position.y;
        blast.position.z = building.position.z - 1f;
        blast.size.set(64f, 0f, region.depth);

        blast.setSpin(0f, 0f);
        // Blast y velocities run from -320 to -20, the opposite sign to the bomb's fall.
        blast.setSpawnMin(-240f, -320f, -60f);
        blast.setSpawnMax(240f, -20f, -240f);
        blast.setGravity(800f);

        detonated = false;
    }

    // ---------------------------------------------------------------------------------------------

    // Queue for Render
    @Override
    public void render(RenderQueue queue)
    {
        super.render(queue);
        debris.render(queue);
    }

    // ---------------------------------------------------------------------------------------------

    // Update Bomb State
    @Override
    public void update(float delta)
    {
        RunnerPlayer runner = GameState.bestRunner();

        // Queued on every frame these conditions hold, not just once.
        if(position.y <= -64f && runner.position.x > position.x - 480f)
        {
            GameGlobals.soundEffects.addSound(preSound);
        }

        // The bomb keeps its launch position until the runner's x passes 480 less than the bomb's
        // x; for example, a bomb at x 1000 waits until the runner passes 520.
        if(runner.position.x > position.x - 480f)
            super.update(delta);

        if(velocity.y > 0f)
        { // Falling Bomb Reaches the Ground
            // Snapping back to groundY undoes any overshoot from the last step.
            if(position.y > groundY)
            {
                velocity.y = 0f;
                position.y = groundY;
                angularVelocity = RandomUtil.randomFloat(-60f, 60f);
                angularAcceleration = Math.abs(angularVelocity);

                blast.start(true, 0);

                // Camera Shake
                GameGlobals.camera.setShake(0.15f, 0.1f);

                // Debris Fall
                debris.placeGibs(position);

                GameGlobals.soundEffects.addSound(hitSound);
                GameGlobals.vibrate(400L);
            }
        }
        else if(!detonated)
        { // Handle Impact
            // Runs every frame after landing, while velocity.y is 0; the break lets only the first
            // overlapping runner in array order detonate it.
            for(int i = 0; i < GameState.runnerCount; i++)
            {
                RunnerPlayer other = GameState.runners[i];
                if(this.overlaps(other))
                {
                    GameGlobals.soundEffects.addSound(explodeSound);
                    GameGlobals.vibrate(400L);
                    other.position.y = 600f;
                    other.animState = "bomb";
                    detonated = true;

                    building.explode();

                    // Break Looping
                    break;
                }
            }
        }

        // Advance Explosion
        blast.update(delta);
    }
}
