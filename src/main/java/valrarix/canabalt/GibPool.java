/*
 * Builds a ParticleEmitter of TexturedSprite gibs on the demo_gibs mesh. The constructor
 * configures the shared instance_sd material and assigns it to both variants of that mesh, so
 * every pool reconfigures the same material. serial numbers pools from 0 in construction order;
 * clear cancels a pending burst and zeroes the active count without touching the sprites.
 */
package valrarix.canabalt;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.MeshPair;

public class GibPool extends ParticleEmitter {
    
    private static int instanceCount = 0;
    public final int serial;
    
    public GibPool(int size) {
        super(TexturedSprite.class, size);
        this.serial = instanceCount++;
        MeshPair gibMesh = GameGlobals.sprites.getSpriteSet("demo_gibs");
        Material gibMaterial = GameGlobals.materials.getOrCreate("instance_sd");
        gibMaterial.setTextureName("tiles");
        gibMaterial.setTransparent(true);
        gibMaterial.setTechniqueName("instance");
        gibMesh.setMaterial(false, gibMaterial);
        gibMesh.setMaterial(true, gibMaterial);
        for (int i = 0; i < items.length; i++) {
            TexturedSprite sprite = new TexturedSprite();
            items[i] = sprite;
            sprite.setRegion(gibMesh);
        }
    }
    
    public void clear() {
        pendingBurst = false;
        activeCount = 0;
    }

}
