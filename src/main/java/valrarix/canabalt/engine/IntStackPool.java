/*
 * Pool of IntStack entries: createNode builds new stacks for the base pool, and acquire goes
 * through obtain, whose super.acquire call avoids recursion and whose result is always cleared.
 */
package valrarix.canabalt.engine;

public class IntStackPool extends ObjectPool
{
	public IntStackPool(int count)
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
		return createIntStack();
	}

	protected IntStack createIntStack()
	{
		return new IntStack();
	}

	public synchronized IntStack obtain()
	{
		IntStack i = (IntStack)super.acquire();
		i.clear();
		return i;
	}

}
