/*
 * Pools RenderCommands; both acquire and obtainCommand return an entry with sortKey, data and
 * drawable cleared, so no state carries over from its previous use.
 */
package valrarix.canabalt.engine;

public class RenderCommandPool extends ObjectPool
{
  public RenderCommandPool(int capacity)
  {
    super(capacity);
  }
  
  @Override
  public PoolEntry acquire()
  {
    return obtainCommand();
  }
  
  @Override
  protected PoolEntry createNode()
  {
    return newCommand();
  }
  
  public RenderCommand obtainCommand()
  {
    RenderCommand command = (RenderCommand)super.acquire();
    command.sortKey = 0;
    command.data = 0;
    command.drawable = null;
    return command;
  }
  
  protected RenderCommand newCommand()
  {
    return new RenderCommand();
  }
}
