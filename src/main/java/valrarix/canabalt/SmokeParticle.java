/*
 * A smoke sprite drawn at half its region size with a random frame, moved only by velocity and
 * spin and without the base update. For example, a y velocity of -15 over 0.5 s changes y by -7.5.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.MeshPair;

class SmokeParticle extends AtlasDrawable {
		
	@Override
	public void setRegion(MeshPair frames) {
		super.setRegion(frames);
		
		//halve the size
		size.divide(2.0f);
		
		//random frame
		textureIndex = RandomUtil.randomInt(0, frames.getMeshCount());
	}
	
	//plain movement, no collision
	@Override
	public void update(float interval) {
		
		position.x += velocity.x * interval;
		position.y += velocity.y * interval;
		
		rotation += angularVelocity * interval;
	}
}
