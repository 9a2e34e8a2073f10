/*
 * A glass fragment that bounces off whatever it lands on, sometimes with a breaking sound, and
 * stops colliding once it passes the camera's left plane. Its two sound ids are static and shared
 * by every shard.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshPair;
import valrarix.canabalt.engine.RenderItem;

class GlassShard extends AtlasDrawable {
		
	public GlassShard() {
		needsSync = true;
		simulated = true;
		
		//sounds are loaded once for all shards
		if (glassSound1 < 0) {
			glassSound1 = GameGlobals.soundEffects.loadSound("glass1");
			glassSound2 = GameGlobals.soundEffects.loadSound("glass2");
		}
	}
	
	private static int glassSound1 = -1;
	private static int glassSound2 = -1;
	
	@Override
	//play a sound on a hard landing and bounce off
	public void stopOnTop(Body b, float impact) {
		// Only shards wider than 2.4 that land faster than 120 make a sound, picked at random from
		// the two.
		if (size.x > 2.4f && velocity.y > 120.0f) {
			GameGlobals.soundEffects.addSound(RandomUtil.randomBoolean()? glassSound1: glassSound2);
		}
		velocity.x *= RandomUtil.randomFloat(0.5f, 1.1f);
		// The negative factor flips the vertical direction and keeps 20 to 50 percent of the
		// speed, so 200 becomes between -40 and -100.
		velocity.y *= RandomUtil.randomFloat(-0.2f, -0.5f);
		
		int t = (int)(velocity.y * 3);
		angularVelocity = (RandomUtil.randomFloat(0.0f, t) - (t * 2.0f)) / 16.0f;
	}
	
	@Override
	public void setRegion(MeshPair frames) {
		
		super.setRegion(frames);
		
		//halve the size
		size.divide(2.0f);
	}
	
	@Override
	public void update(float interval) {		
		super.update(interval);
		applyModelTransform();
		
		// This tests the shared RenderItem.tmpVector, so it stays after applyModelTransform in the
		// same update.
		if (GameGlobals.camera.leftPlaneDistance(RenderItem.tmpVector) < 0) {
			collidable = false;
		}
	}
}
