package valrarix.canabalt.engine;

import valrarix._engine20.Vector3;

/**
 * Per-sprite data read by SpriteBatch.draw. material must be non-null for every sprite below
 * spriteCount.
 */
public class Sprite
{
  public float positionX;
  public float positionY;
  public Mesh material;
  
  public final Vector3 transformData = new Vector3();
}
