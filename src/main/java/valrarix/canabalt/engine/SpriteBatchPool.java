/*
 * Pool whose createNode builds SpriteBatch entries, each with its 100 preallocated sprites.
 */
package valrarix.canabalt.engine;

public class SpriteBatchPool extends ObjectPool
{
  public SpriteBatchPool(int initialSize)
  {
    super(initialSize);
  }
  
  @Override
  protected PoolEntry createNode()
  {
    return newBatch();
  }
  
  protected SpriteBatch newBatch()
  {
    return new SpriteBatch();
  }
}
