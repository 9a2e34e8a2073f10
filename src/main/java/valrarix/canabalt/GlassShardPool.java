/*
 * Fills a 40-item emitter pool with glass shards, each given its own randomly chosen shard mesh
 * when the pool is built.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.MeshPair;

public class GlassShardPool extends ParticleEmitter {
	
	public GlassShardPool() {
		super(GlassShard.class, 40);
		for (int i = 0; i < this.capacity; ++i) {			
			final GlassShard shard = new GlassShard();
			items[i] = shard;
			shard.setRegion(randomShardMesh());
		}
	}
	
	//picks a random shard mesh
	private static MeshPair randomShardMesh() {
		int i = RandomUtil.randomInt(0, 6);
		
		// Index 0 uses the bare name; any higher index adds _square or _sliver at random, as in
		// shard_3_sliver.
		String suffix = i > 0 ? (RandomUtil.randomBoolean() ? "_square" : "_sliver") : "";
		
		final MeshPair mesh = GameGlobals.sprites.getSpriteSet("shard_" + i + suffix);
		
		// The same named material is fetched on every call and set on both mesh variants.
		Material m = GameGlobals.materials.getOrCreate("instance_sd");
		m.setTextureName("tiles");		
		m.setTechniqueName("instance");
		mesh.setMaterial(false, m);
		mesh.setMaterial(true, m);		
		
		return mesh;
	}
}
