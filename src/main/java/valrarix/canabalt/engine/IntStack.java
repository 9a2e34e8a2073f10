/*
 * Fixed stack of at most 15 ints, reused through a pool; pushes past 15 are ignored, and clear
 * only resets size, so old values stay in the array.
 */
package valrarix.canabalt.engine;

class IntStack extends PoolEntry
{
	private final int values[];
	private int size;

	public IntStack()
	{
		values = new int[15];
	}

	public void push(int value)
	{
		if (size < 15)
		{
			values[size] = value;
			size++;
		}
	}

	public int size()
	{
		return size;
	}

	public int get(int index)
	{
		return values[index];
	}
	
	public void clear()
	{
		size = 0;
	}

	public boolean isEmpty()
	{
		return size == 0;
	}
}
