/*
 * Callbacks for Platform; onReady fires at the end of its constructor.
 */
package valrarix.canabalt.engine;

import android.app.Activity;

public interface PlatformCallbacks {
    void onReady();
    Activity getActivity();
}
