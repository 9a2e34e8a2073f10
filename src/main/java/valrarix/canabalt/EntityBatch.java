package valrarix.canabalt;

import valrarix._engine20.Utility;
import valrarix.canabalt.engine.AtlasDrawable;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderItem;
import valrarix.canabalt.engine.RenderQueue;
import valrarix.canabalt.engine.Sprite;
import valrarix.canabalt.engine.SpriteBatch;

import java.lang.reflect.Array;
import java.nio.Buffer;

/**
 * Draws up to capacity items as one sprite batch. Only the first activeCount slots are read, and
 * each sprite is placed relative to this body's position.
 */
public class EntityBatch extends Body
{
    // Protected Attributes
    protected int activeCount;
    protected final int capacity;
    protected final AtlasDrawable[] items;

    // ---------------------------------------------------------------------------------------------

    // Constructor
    public EntityBatch(Class itemClass, int maxLength)
    {
        capacity = maxLength;
        // Builds an array of the runtime type given by itemClass. The cast throws if that type is
        // not AtlasDrawable or a subclass. Slots start null, so every slot below activeCount must
        // be filled before rendering or updating.
        items  = (AtlasDrawable[]) Array.newInstance(itemClass, maxLength);
    }

    // ---------------------------------------------------------------------------------------------

    // Pushes onto the Render Queue
    @Override
    public void render(RenderQueue queue)
    {
        // Returns before obtaining a batch, so there is nothing to release on this path.
        if(!collidable || activeCount < 1)
            return;

        SpriteBatch batch = queue.obtainBatch();
        Sprite sprite;
        AtlasDrawable item;

        int pos = 0;

        // Load Sprite List
        for(int i = 0; i < activeCount; i++)
        {
            item = items[i];

            if(item.collidable)
            { // Process sprite
                // pos only advances for collidable items, so sprites are packed with no gaps.
                // batch.sprites must hold at least activeCount entries.
                sprite = batch.sprites[pos++];

                sprite.offset.set(item.position);
                sprite.offset.subtract(position);

                // Get X Scale Based On Mirror
                sprite.signedWidth = item.isMirrored() ? -item.size.x : item.size.x;
                sprite.rotation = item.rotation;
                sprite.mesh = item.getMesh();
            }
        }

        // Check Buffer Population
        if(pos < 1)
        {
            // If no item is visible, the batch is returned unused instead of being queued empty.
            batch.recycle();
            return;
        }

        batch.spriteCount = pos;

        // Set Model Offset for Batch (SUBTRACT)
        applyModelTransform();
        buildModelViewProjection();

        // The transforms above must run first. This copies the 16 floats of a 4x4 matrix, then
        // rewinds the buffer so the reader starts at element 0.
        Utility.copyFloats(RenderItem.tmpMatrix.values, 0, batch.matrixBuffer, 16);
        ((Buffer) batch.matrixBuffer).position(0);

        // Every item is drawn with items[0]'s texture, so all items must share one atlas texture.
        queue.addSpriteDepth(batch, items[0].getRegion().getMaterial(GameGlobals.isPerspective()), position.z + 694.69f);

    }

    @Override
    public void update(float delta)
    {
        AtlasDrawable item;

        for(int i = 0; i < activeCount; i++)
        {
            item = items[i];
            if(item.collidable)
                item.update(delta);
        }
    }

    public AtlasDrawable[] getItems()
    {
        return items;
    }

    public int getActiveCount()
    {
        return activeCount;
    }
}
