package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.GameGlobals;

/**
 * Cycles between idle, running and attacking. When it drifts off the left of the screen, it jumps
 * ahead and re-arms.
 */
public class WalkerEnemy extends SpriteSequencer
{
    // Constants
    private static final int RANGE_IDLE = 0;
    private static final int RANGE_RUN = 1;
    private static final int RANGE_ATTACK = 2;

    // Static Attributes
    private static SmokeEmitter[] targets;

    // Private Attributes
    private float strikeTimer;
    private float idleTimer;
    private boolean attacking;

    // ---------------------------------------------------------------------------------------------

    public WalkerEnemy()
    {
        // Three ranges, indexed by the RANGE_ constants 0 to 2.
        super(3);

        defineRange(RANGE_IDLE,   0,  0, 1f, true);
        defineRange(RANGE_RUN,    0,  5, 8f, true);
        defineRange(RANGE_ATTACK, 6, 11, 8f, false);

        setRegion(GameGlobals.sprites.getSpriteSet("walker"));

        position.set(-500f, RandomUtil.randomFloat(40f, 50f), 0f);
        scale.set(0.1f, 0.15f, 0f);

        region.getMaterial(true).setTechniqueName("morph");

        reset();
    }

    // ---------------------------------------------------------------------------------------------

    // Sets the Target of Walkers
    public static void setTargets(SmokeEmitter[] emitters)
    {
        targets = emitters;
    }

    // ---------------------------------------------------------------------------------------------

    // Performs an Attack
    private void strike()
    {
        SmokeEmitter target;

        // Stops in place and plays the non-looping attack. attacking stays set until
        // hasLoopedOnce() reports true in update.
        selectRange(RANGE_ATTACK);
        attacking = true;
        velocity.x = 0f;
        simulated = false;

        // Find Target
        target = findTarget();

        // Move Spark
        if(target != null)
        {
            // The spark starts 10 units in from the left when mirrored, otherwise 22 units in from
            // the right edge, at the walker's top.
            target.restart(position.x + ((mirrored ? 10f : size.x - 22f)), position.y + size.y);
            target.start(false, 0);
        }
    }

    // Find Target
    private static SmokeEmitter findTarget()
    {
        // The first emitter whose isFinished() is true wins. Otherwise the right-most
        // non-collidable one is chosen, or null if there is none. setTargets must be called first.
        SmokeEmitter candidate = null;
        SmokeEmitter iter;

        for(int i = 0; i < targets.length; i++)
        {
            iter = targets[i];

            if(iter.isFinished())
                return iter;
            else if(!iter.collidable && (candidate == null || iter.position.x > candidate.position.x))
                candidate = iter;
        }

        return candidate;
    }

    // ---------------------------------------------------------------------------------------------

    // Resets and Randomizes the Enemy
    public void reset()
    {
        // Reposition
        position.set(-500f, RandomUtil.randomFloat(40f, 50f), position.z);
        // Both timers are zero and attacking is false, so update stays inert until the off-screen
        // check below sets strikeTimer.
        selectRange(RANGE_IDLE);

        // Set Params
        simulated = false;
        attacking = false;
        strikeTimer = 0f;
        idleTimer = 0f;

        updateScale();
    }

    // ---------------------------------------------------------------------------------------------

    // Updates the Walker State
    @Override
    public void update(float delta)
    {
        // Handle Strike Timer
        if(strikeTimer > 0f)
        {
            // A pending strike takes priority over the attack and idle states.
            strikeTimer -= delta;

            if(strikeTimer <= 0f)
                strike();
        }
        else if(attacking)
        {
            if(hasLoopedOnce())
            {
                attacking = false;

                idleTimer = RandomUtil.randomFloat(1f, 3f);
                selectRange(RANGE_IDLE);
                simulated = false;
            }
        }
        else if(idleTimer > 0f)
        {
            idleTimer -= delta;

            if(idleTimer <= 0f)
            { // Begin Run
                // There is an even chance of running for 2 to 6 seconds at 40 units/s in the
                // facing direction, or striking at once.
                if(RandomUtil.randomBoolean())
                {
                    strikeTimer = RandomUtil.randomFloat(2f, 6f);
                    selectRange(RANGE_RUN);
                    velocity.x = mirrored ? -40f : 40f;
                    simulated = true;
                }
                else
                {
                    strike();
                }
            }
        }

        // Bounds Reset
        pivotWorld.x += size.x;
        if(GameGlobals.camera.leftPlaneDistance(pivotWorld) < 0f)
        {
            strikeTimer = RandomUtil.randomFloat(0f, 2f);
            mirrored = RandomUtil.randomBoolean();
            // For example, with viewWidth 800 and width 50 the walker moves ahead by 900 to 1700.
            position.x += GameGlobals.viewWidth + size.x * 2f + RandomUtil.randomFloat(0f, GameGlobals.viewWidth);
        }

        super.update(delta);
    }
}
