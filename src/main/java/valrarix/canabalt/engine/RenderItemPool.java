/*
 * Pool of RenderItem entries: createNode builds new items for the base pool, and acquire goes
 * through obtain, whose super.acquire call avoids recursion and whose result is always reset.
 */
package valrarix.canabalt.engine;

public class RenderItemPool extends ObjectPool
{
	public RenderItemPool(int count)
	{
		super(count);
	}

	@Override
	public PoolEntry acquire()
	{
		return obtain();
	}

	@Override
	protected PoolEntry createNode()
	{
		return createItem();
	}

	protected RenderItem createItem()
	{
		return new RenderItem();
	}

	public synchronized RenderItem obtain()
	{
		RenderItem i = (RenderItem)super.acquire();
		i.reset();
		return i;
	}

}
