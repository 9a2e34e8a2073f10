/*
 * Draws a body textured from an atlas region held in a MeshPair, choosing the mesh set by
 * GameGlobals.isPerspective and the variant by textureIndex. render tests against a camera side
 * plane and builds the model-view-projection matrix. It then copies that matrix into a pooled
 * RenderItem and queues the item depth-sorted with the region's material.
 */
package valrarix.canabalt.engine;

import valrarix._engine20.RandomUtil;
import valrarix._engine20.Utility;
import valrarix.canabalt.GameState;
import valrarix.canabalt.RunnerPlayer;

import java.nio.Buffer;

public class AtlasDrawable extends Body
{
  protected MeshPair region;
  protected int textureIndex;
  
  public AtlasDrawable()
  {
    textureIndex = 0;
  }
  
  protected Material getMaterial(boolean hd)
  {
    return region.getMaterial(hd);
  }
  
  @Override
  public void render(RenderQueue queue)
  {
    if (collidable)
    {
      boolean hd = GameGlobals.isPerspective();
      applyModelTransform();
      applyWorldTransform();
      RunnerPlayer leader = GameState.bestRunner();
      
      // Bodies right of the leading runner are tested against the camera's right plane, others
      // against its left; a negative distance skips drawing.
      float projection = RenderItem.tmpVector.x > leader.position.x
          ? GameGlobals.camera.rightPlaneDistance(pivotLocal)
          : GameGlobals.camera.leftPlaneDistance(pivotWorld);
      
      if (!(projection < 0.0F)){
        buildModelViewProjection();
        
        RenderItem item = createItem(queue);
        item.mesh = region.getMeshAt(hd, textureIndex);
        
        item.mirrored = mirrored;
        
        // Copies the 16 matrix floats, then rewinds the buffer to position 0 so GL reads it from
        // the start.
        Utility.copyFloats(RenderItem.tmpMatrix.values, 0, item.matrixBuffer, 16);
        ((Buffer) item.matrixBuffer).position(0);
        
        queue.addSpriteDepth(item, getMaterial(hd), position.z+694.69F);
      }
    }
  }

  public void setRegion(MeshPair region)
  {
    this.region = region;
    size.set(region.width, region.height, region.depth);
  }
  
  protected RenderItem createItem(RenderQueue queue)
  {
    return queue.obtainItem();
  }
  
  public MeshPair getRegion()
  {
    return region;
  }
  
  public Mesh getMesh()
  {
    return region.getMeshAt(GameGlobals.isPerspective(), textureIndex);
  }
  
  public void updateAtlasIndex()
  {
    textureIndex = RandomUtil.randomInt(0, region.getMeshCount());
  }
}
