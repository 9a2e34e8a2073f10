/*
 * Simulated atlas sprite that halves its size when given a region and picks a random mesh index
 * from that region as its texture.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.MeshPair;

class TexturedSprite extends AtlasDrawable {

	public TexturedSprite() {
		this.simulated = true;
	}
	
	@Override
	public void setRegion(MeshPair region) {
		super.setRegion(region);
		size.divide(2f);
		this.textureIndex = RandomUtil.randomInt(0, region.getMeshCount());
	}	
	
}
