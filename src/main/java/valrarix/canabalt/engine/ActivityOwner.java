package valrarix.canabalt.engine;

import android.app.Activity;

/**
 * Lets Platform.startPurchase reach the activity and clear its showing flag.
 */
public interface ActivityOwner {
    Activity getActivity();
    void setShowing(boolean value);
}
