/*
 * Callback that a Building calls from explode() after starting its debris burst.
 */
package valrarix.canabalt;

public interface ResetListener {
	public void onReset();
}
