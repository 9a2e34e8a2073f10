/*
 * Declares an empty public class with no fields and no behavior.
 */
package valrarix._engine20;

public class StateGroup {}
