/*
 * Default controls for Android devices: sorts KeyEvents into dpad, menu and select groups by key
 * code, reports the television and touchscreen features read once from the PackageManager, and
 * answers purchase, free-version and activity-result queries with false. The static init picks
 * this class or PurchaseManager and stores the instance in GameGlobals.controls, which shutdown
 * clears.
 */
package valrarix.canabalt.engine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

/**
 * Default controls. Keys are classified by Android key codes.
 */
public class Platform {

    private final boolean isTelevision;
    private final boolean hasTouchscreen;

    public boolean isUnhandledKey(KeyEvent event) {
        return false;
    }

    public boolean isDpadKey(KeyEvent event) {
        boolean handled = false;

        // DPAD_DOWN is not in this set, while SPACE and the L1 and L2 shoulder buttons are.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_SPACE:
        case KeyEvent.KEYCODE_BUTTON_L1:
        case KeyEvent.KEYCODE_BUTTON_L2:
            handled = true;
            break;
        }

        return handled;
    }

    public boolean startPurchase(ActivityOwner activitySource) {
        // A null owner is allowed; either way the result is false.
        if (activitySource != null) {
            activitySource.setShowing(false);
        }
        return false;
    }

    public boolean isFreeVersion() {
        return false;
    }

    public boolean isMenuKey(KeyEvent event) {
        boolean handled = false;

        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_BUTTON_START:
        case KeyEvent.KEYCODE_ESCAPE:
        case KeyEvent.KEYCODE_BREAK:
            handled = true;
            break;
        }
        return handled;
    }

    public void setHolder(ActivityHolder activitySource) {
        if (activitySource != null) {
            activitySource.setPaused(false);
        }
    }

    public void shutdown() {
        GameGlobals.controls = null;
    }

    public boolean isSelectKey(KeyEvent event) {
        boolean handled = false;

        // Unlike the dpad group, this group takes the R1 and R2 shoulders.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BUTTON_C:
        case KeyEvent.KEYCODE_BUTTON_X:
        case KeyEvent.KEYCODE_BUTTON_Y:
        case KeyEvent.KEYCODE_BUTTON_Z:
        case KeyEvent.KEYCODE_BUTTON_R1:
        case KeyEvent.KEYCODE_BUTTON_R2:
            handled = true;
        }

        return handled;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean getTelevisionFlag() {
        return isTelevision;
    }

    public boolean hasTouchscreenFlag() {
        return hasTouchscreen;
    }

    /**
     * GameGlobals.appContext must already be set. onReady runs before init assigns
     * GameGlobals.controls, so during that callback controls still holds its previous value.
     */
    public Platform(PlatformCallbacks activitySource) {
        final PackageManager packs = GameGlobals.appContext.getPackageManager();
        isTelevision = packs.hasSystemFeature("com.google.android.tv");
        hasTouchscreen = packs.hasSystemFeature("android.hardware.touchscreen");

        if (null != activitySource) {
            activitySource.onReady();
        }
    }

    public static void init(PlatformCallbacks activitySource) {
        // When this check returns true, PurchaseManager is installed in place of the plain
        // Platform, and each branch logs its own event name.
        if (tv.ouya.console.api.f.a().d()) {
            GameGlobals.logEvent("Platform/Ouya");
            GameGlobals.controls = new PurchaseManager(activitySource);
        } else {
            GameGlobals.logEvent("Platform/Android");
            GameGlobals.controls = new Platform(activitySource);
        }
    }
}
