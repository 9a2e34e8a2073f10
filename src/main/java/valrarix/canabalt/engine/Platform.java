package valrarix.canabalt.engine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

/**
 * Default controls. Keys are classified by raw Android key codes.
 */
public class Platform {

    private final boolean isTelevision;
    private final boolean hasTouchscreen;

    public boolean isUnhandledKey(KeyEvent event) {
        return false;
    }

    public boolean isDpadKey(KeyEvent event) {
        boolean handled = false;

        switch (event.getKeyCode()) {
        case 19: // up
        case 21: // left
        case 22: // right
        case 62: // space
        case 102: // BUTTON_L1
        case 104: // BUTTON_L2
            handled = true;
            break;
        }

        return handled;
    }

    /**
     * Always returns false, even after hiding.
     */
    public boolean startPurchase(ActivityOwner activitySource) {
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
        case 4: // BACK
        case 82: // MENU
        case 108: // BUTTON_START
        case 111: // ESCAPE
        case 121: // BREAK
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

    /**
     * Clears the global controls; init must run again before they are used.
     */
    public void shutdown() {
        GameGlobals.controls = null;
    }

    public boolean isSelectKey(KeyEvent event) {
        boolean handled = false;

        // There is no break, but nothing follows, so the result is the same.
        switch (event.getKeyCode()) {
        case 23: // DPAD_CENTER
        case 66: // enter
        case 96: // BUTTON_A
        case 97: // BUTTON_B
        case 98: // BUTTON_C
        case 99: // BUTTON_X
        case 100: // BUTTON_Y
        case 101: // BUTTON_Z
        case 103: // BUTTON_R1
        case 105: // BUTTON_R2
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
     * Feature flags are read once here. onReady is called inside the constructor, before init
     * assigns GameGlobals.controls.
     */
    public Platform(PlatformCallbacks activitySource) {
        final PackageManager packs = GameGlobals.appContext.getPackageManager();
        isTelevision = packs.hasSystemFeature("com.google.android.tv");
        hasTouchscreen = packs.hasSystemFeature("android.hardware.touchscreen");

        if (null != activitySource) {
            activitySource.onReady();
        }
    }

    /**
     * Uses PurchaseManager when the check is true, and this class otherwise. The chosen branch is
     * logged.
     */
    public static void init(PlatformCallbacks activitySource) {
        if (tv.ouya.console.api.f.a().d()) {
            GameGlobals.logEvent("Platform/Ouya");
            GameGlobals.controls = new PurchaseManager(activitySource);
        } else {
            GameGlobals.logEvent("Platform/Android");
            GameGlobals.controls = new Platform(activitySource);
        }
    }
}
