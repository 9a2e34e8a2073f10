/*
 * Selects whether Camera.update builds a perspective or orthographic frustum.
 */
package valrarix.canabalt.engine;

public enum Projection {
	ORTHOGRAPHIC, PERSPECTIVE
}
