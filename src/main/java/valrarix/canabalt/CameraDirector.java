/*
 * Turns one building level into a crumbling set piece. begin assigns the level and its roof
 * platform and sets up the shared debris emitter along the level's top. Each update then checks
 * whether the leading runner has reached the level. When it has, update shakes the camera, plays
 * the crumble sound, starts the debris, sets the level and platform falling, and scatters the
 * shared dove flock. The debris then keeps following the level's height.
 */
package valrarix.canabalt;

import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;

public class CameraDirector {
	
	private BuildingLevel level;
	private Body platform;
	private boolean triggered;
	/**
	 * Loaded once for each instance, when it is built.
	 */
	private final int crumbleSoundId = GameGlobals.soundEffects.loadSound("crumble");
	
	private final DoveFlock flock;
	private final GibPool debris;
	
	public CameraDirector (DoveFlock sharedFlock, GibPool sharedDebris) {
		flock = sharedFlock;
		debris = sharedDebris;
	}
	
	public void update (float dt) {
		if (!triggered) {
			final RunnerPlayer bestRunner = GameState.bestRunner();
			float finalX = bestRunner.position.x + bestRunner.size.x;
			// Fires when the leading runner's right edge reaches the level's left x while the
			// level's top is still above 480. For example, a runner at x 990 with width 20 reaches
			// a level at x 1000.
			if (finalX >= level.position.x && level.position.y < 480) {
				triggered = true;
				GameGlobals.camera.setShake(3f, 0.01f);
				GameGlobals.soundEffects.addSound(crumbleSoundId);
				debris.start(false, 0);
				
				// The level and the platform get the same velocities so that they fall together.
				level.maxVelocity.y = 300;
				level.velocity.y = 60;
				level.targetVelocity.y = 40;
				level.simulated = true;
				platform.maxVelocity.y = 300;
				platform.velocity.y = 60;
				platform.targetVelocity.y = 40;
				platform.simulated = true;
				flock.takeOff();
			}
		} else {
			// The trigger is armed again only once the level has dropped past 480.
			if (level.position.y > 480) {
				triggered = false;
			}
		}

		// Keeps the emitter at the level's current height as it falls.
		debris.position.y = level.position.y;
		debris.update(dt);
	}

	/**
	 * Must be called before update, because update reads level and platform.
	 */
	public void begin(BuildingLevel focus, Body roofPlatform) {
		level = focus;
		platform = roofPlatform;
		debris.clear();
		debris.position.set(focus.position);
		debris.position.z = focus.position.z - 1;
		debris.size.set(focus.size.x, 40, 0);
		
		// emitter parameters
		debris.setEmitInterval(0.02f);
		debris.setGravity(400);
		debris.setSpin((float) Math.toRadians(-720), (float) Math.toRadians(720));
		debris.setSpawnMin(-200, -120, -30);
		debris.setSpawnMax(200, 0, -80);
		
		// starting condition
		triggered = false;
	}
}
