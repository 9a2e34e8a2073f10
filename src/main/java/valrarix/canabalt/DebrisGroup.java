/*
 * Keeps a fixed pool of gib sprites that share the demo_gibs mesh, with every slot active from
 * construction. placeGibs lines them up around an origin and then recomputes the group's
 * transforms. render draws the group only when the camera's left-plane distance to its pivot is
 * positive.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix._engine20.Vector3;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.MeshPair;
import valrarix.canabalt.engine.RenderQueue;

/**
 * A row of gib sprites placed together at one spot.
 */
class DebrisGroup extends EntityBatch {

    public DebrisGroup(int poolSize) {
        super(AtlasDrawable.class, poolSize);

        MeshPair gibMesh = GameGlobals.sprites.getSpriteSet("demo_gibs");
        for (int i = 0; i < poolSize; i++) {
            AtlasDrawable gib = new AtlasDrawable();
            items[i] = gib;
            gib.setRegion(gibMesh);
        }

        activeCount = poolSize;
        // Width spans the row: poolSize 4 with a 16-wide gib gives 4 * 8 + 16 = 48.
        size.set(poolSize * 8 + gibMesh.width, 0.0f, 16.0f);
    }

    public void placeGibs(Vector3 origin) {
        for (int i = 0; i < capacity; i++) {
            AtlasDrawable gib = items[i];
            // Gib i goes to origin.x - 8 + 8i, so -8, 0, 8 and onward relative to the origin, with
            // a y offset of 24 plus a random 0 to 8.
            gib.position.set(origin.x - 8.0f + (i * 8),
                    origin.y + 24.0f + RandomUtil.randomFloat(0.0f, 8.0f),
                    RandomUtil.around(8.0f, origin.z));
            gib.updateAtlasIndex();
        }
        position.set(origin);
        applyModelTransform();
        applyWorldTransform();
    }
    
    @Override
    public void render(RenderQueue queue) {
        if (GameGlobals.camera.leftPlaneDistance(pivotWorld) > 0.0f) super.render(queue);
    }

}
