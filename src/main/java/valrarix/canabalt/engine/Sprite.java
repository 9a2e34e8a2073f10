package valrarix.canabalt.engine;

import valrarix._engine20.Vector3;

/**
 * Per-sprite data read by SpriteBatch.draw. mesh must be non-null for every sprite below
 * spriteCount.
 */
public class Sprite
{
  public float signedWidth;
  public float rotation;
  public Mesh mesh;
  
  public final Vector3 offset = new Vector3();
}
