/*
 * Declares an empty final class with no fields or methods.
 */
package valrarix.canabalt;

public final class UnusedHolder {
}
