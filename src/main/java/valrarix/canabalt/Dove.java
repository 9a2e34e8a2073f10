/*
 * A dove sprite with two animation ranges. reset places it sitting on range 0 with no motion and
 * picks a random trigger x. When the hero passes that x, update calls takeOff, which switches to
 * range 1, turns simulation on and picks random velocities scaled by the leading runner's speed.
 * After the hero has passed the dove, a negative camera left-plane distance takes it out of
 * collisions and stops its updates.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.RenderItem;

class Dove extends SpriteSequencer {
	private float triggerX;
	
	public Dove () {
		super(2);
		setRegion(GameGlobals.sprites.getSpriteSet("dove"));
		final Material material = GameGlobals.materials.getOrCreate("instance_sd_blend");
		material.setTransparent(true);
		material.setTextureName("tiles");
		material.setTechniqueName("instance");
		
		region.setMaterial(false, material);
		region.setMaterial(true, material);
		
		// Range 0 holds frame 3 alone and is used while sitting. Range 1 cycles frames 0 to 2
		// after take-off. Both run at 15 fps.
		defineRange(0, 3, 3, 15, false);
		defineRange(1, 0, 2, 15, true);
	}
	
	public void reset (float groupX) {
		selectRange(0);
		velocity.set(0, 0, 0);
		targetVelocity.set(0, 0, 0);
		simulated = false;
		// Picked between groupX and halfway to the dove's own x. With groupX 100 and position.x
		// 300, triggerX falls in 100..200.
		triggerX = RandomUtil.randomFloat(0, (((position.x - groupX) * 0.5f))) + groupX;
		mirrored = RandomUtil.randomBoolean();
		collidable = true;
	}
	
	public void takeOff () {
		// Only the first call acts, so repeated flock take-offs do not re-aim doves already in
		// flight.
		if (false == simulated) {
			selectRange(1);
			
			velocity.y = RandomUtil.randomFloat(-50.0f, -100.0f);
			targetVelocity.y = RandomUtil.randomFloat(-50.0f, -350.0f);

			// Horizontal speed is capped at the leading runner's x speed less 300. A runner at 500
			// gives 0..200.
			final float maxSpeed = GameState.bestRunner().velocity.x - 300;
			float speedX = RandomUtil.randomFloat(0, maxSpeed);
			// The sign follows mirrored, so each dove flies the way it faces.
			targetVelocity.x = mirrored ? speedX : -speedX;
			velocity.z = velocity.y * 3;
			targetVelocity.z = targetVelocity.x * 3;
			simulated = true;
		}
	}

	@Override
	public void update(float dt) {
		// only activate flock once hero is within range
		final float heroX = GameState.hero.position.x;
		if (heroX > triggerX) {
			if (false == simulated) {
				takeOff();
			}
			
			// This check runs each frame once the hero is past the dove. A negative distance
			// returns early, so super.update is skipped.
			if (heroX > position.x) {
				applyModelTransform();
				float heroDistance = GameGlobals.camera.leftPlaneDistance(RenderItem.tmpVector);
				if (heroDistance < 0) {
					collidable = false;
					return;
				}
			}
		}

		super.update(dt);
	}

}
