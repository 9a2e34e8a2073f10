/*
 * Marks whether a screen transition is entering (IN) or leaving (OUT).
 */
package valrarix.canabalt;

public enum Direction {
	IN,
	OUT
}
