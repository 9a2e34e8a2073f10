/*
 * Holds two public mutable ints with no behavior of its own.
 */
package valrarix._engine20;

public class Pair {
	public int first;
	public int second;

}
