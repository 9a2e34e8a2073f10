package valrarix.canabalt;

import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;

/**
 * Collapses the level once the leading runner's right edge reaches it, then re-arms after the
 * level has fallen out of view.
 */
public class CameraDirector {
	
	private BuildingLevel level;
	private Body scene;
	private boolean triggered;
	private final int crumbleSoundId = GameGlobals.soundEffects.loadSound("crumble");
	
	private final DoveFlock flock;
	private final GibPool chaseCamera;
	
	public CameraDirector (DoveFlock sharedFlock, GibPool sharedChaseCamera) {
		flock = sharedFlock;
		chaseCamera = sharedChaseCamera;
	}
	
	public void update (float dt) {
		if (!triggered) {
			final RunnerPlayer bestRunner = GameState.bestRunner();
			float finalX = bestRunner.position.x + bestRunner.size.x;
			// Triggers only while the level top is above y 480.
			if (finalX >= level.position.x && level.position.y < 480) {
				triggered = true;
				GameGlobals.camera.setShake(3f, 0.01f);
				GameGlobals.soundEffects.addSound(crumbleSoundId);
				chaseCamera.start(false, 0);
				
				// The level and the backdrop get the same velocities so that they fall together.
				level.maxVelocity.y = 300;
				level.velocity.y = 60;
				level.targetVelocity.y = 40;
				level.simulated = true;
				scene.maxVelocity.y = 300;
				scene.velocity.y = 60;
				scene.targetVelocity.y = 40;
				scene.simulated = true;
				flock.takeOff();
			}
		} else {
			// Re-arm only after the level has dropped past 480.
			if (level.position.y > 480) {
				triggered = false;
			}
		}

		chaseCamera.position.y = level.position.y;
		chaseCamera.update(dt);
	}

	/**
	 * Must be called before update, because update reads level and scene.
	 */
	public void begin(BuildingLevel focus, Body backdrop) {
		level = focus;
		scene = backdrop;
		chaseCamera.clear();
		chaseCamera.position.set(focus.position);
		chaseCamera.position.z = focus.position.z - 1;
		// The debris emitter spans the level width and is 40 high, one unit in front.
		chaseCamera.size.set(focus.size.x, 40, 0);
		
		// emitter parameters
		chaseCamera.setEmitInterval(0.02f);
		chaseCamera.setGravity(400);
		chaseCamera.setSpin((float) Math.toRadians(-720), (float) Math.toRadians(720));
		chaseCamera.setSpawnMin(-200, -120, -30);
		chaseCamera.setSpawnMax(200, 0, -80);
		
		// starting condition
		triggered = false;
	}
}
