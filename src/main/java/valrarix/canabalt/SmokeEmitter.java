/*
 * A 15-particle smoke emitter that releases particles at a fixed vertical speed with no gravity
 * and runs for a time worked out in restart. restart has to come before update; until then
 * duration is 0, so the first update marks the emitter finished. While it runs, each update widens
 * the emitter only while its transforms are rebuilt, then uses the camera planes to set
 * visibility. Once the hero has passed and the emitter has left the view, it finishes and stops
 * updating its particles.
 */
package valrarix.canabalt;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.MeshPair;

public class SmokeEmitter extends ParticleEmitter {
	
	public SmokeEmitter() {
		super(SmokeParticle.class, 15);
		
		MeshPair frames = GameGlobals.sprites.getSpriteSet("smoke");
		
		final Material m = GameGlobals.materials.getOrCreate("instance_sd");
		m.setTextureName("tiles");
		m.setTransparent(true);
		m.setTechniqueName("instance");
		frames.setMaterial(false, m);
		frames.setMaterial(true, m);
		
		for (int i = 0; i < items.length; ++i) {				
			final SmokeParticle c = new SmokeParticle();
			items[i] = c;
			c.setRegion(frames);
			c.scale.set(0.10f, 0.05f, 0.0f);
			c.updateScale();
		}
		
		// The emitter is three scaled particle widths wide, and halfWidth centres that span on
		// position.x.
		emitterWidth = items[0].size.x * 3.0f;
		halfWidth = emitterWidth / 2.0f;
				
		setEmitInterval(spawnInterval);		
		setSpawnMin(-3.0f, fallSpeed, 0);
		setSpawnMax(3.0f, fallSpeed, 0);		
		setSpin((float)Math.toRadians(-30), (float)Math.toRadians(30));
		setGravity(0.0f);//no gravity
		this.acceleration.set(0.f, 0.f, 0.f);
		
		this.scale.set(0.10f, 0.05f, 0.0f);
		updateScale();
	}
	
	private static float spawnInterval = 0.6f;
	private static float fallSpeed = -15.0f;
	
	private final float emitterWidth, halfWidth;
	
	//track length the period of time this should be visible
	private float elapsed, duration;
	private boolean finished;
	
	public void restart(float dropX, float dropY) {
		this.position.x = dropX;
		this.position.y = dropY;
		
		collidable = true;		
		elapsed = 0.0f;
		
		// 15 particles at 0.6 s each give 9 s of emission, plus the time to travel size.y + dropY
		// at speed 15. For example, 8 + 142 = 150 gives 10 s, so the total is 19 s.
		duration = spawnInterval * items.length;
		duration += (items[0].size.y + dropY) / Math.abs(fallSpeed);				
		finished = false;
	}
	
	//true once the emitter has run its course
	public boolean isFinished() { 
		return finished;
	}
	
	@Override
	public void update(float interval) {
		
		elapsed += interval;
		
		if (elapsed > duration) {			
			finished = true;
			collidable = false;
		} else {
			
			//use the full emitter width while updating the transforms
			this.size.x = emitterWidth;
			// The shift is undone and size.x goes back to 0 straight after, so the wider span only
			// affects the transforms rebuilt here.
			this.position.x -= this.halfWidth;
			this.applyModelTransform();
			this.applyWorldTransform();
			this.position.x += halfWidth;
			this.size.x = 0;
			
			if (GameState.hero.position.x > this.pivotWorld.x) {
				
				float dist = GameGlobals.camera.leftPlaneDistance(pivotWorld);
				
				// Behind the hero, leaving the view both hides and finishes the emitter; ahead of
				// the hero, only visibility changes.
				collidable = (dist > 0);
				finished = !collidable;
			} else {
				float dist = GameGlobals.camera.rightPlaneDistance(pivotLocal);
				collidable = (dist > 0);
			}			
			
			if (!finished) {
				super.update(interval);
			}
		}
	}
}
