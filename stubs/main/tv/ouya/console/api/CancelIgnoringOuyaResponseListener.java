// Stand-in for the OUYA console SDK's CancelIgnoringOuyaResponseListener.
package tv.ouya.console.api;

public abstract class CancelIgnoringOuyaResponseListener<T> implements k<T> {
	@Override
	public void a() {
	}
}
