// Stand-in for the OUYA console SDK's OuyaResponseListener (obfuscated as tv.ouya.console.api.k).
package tv.ouya.console.api;

import android.os.Bundle;

public interface k<T> {
	/** onSuccess */
	void a(T result);

	/** onFailure */
	void a(int errorCode, String errorMessage, Bundle errorBundle);

	/** onCancel */
	void a();
}
