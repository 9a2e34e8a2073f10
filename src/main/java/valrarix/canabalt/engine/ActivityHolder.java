package valrarix.canabalt.engine;

import android.app.Activity;

/**
 * Lets Platform.setHolder reach the activity and clear its paused flag.
 */
public interface ActivityHolder {
    Activity getActivity();
    void setPaused(boolean value);
}
