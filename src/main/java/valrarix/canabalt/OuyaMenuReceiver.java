/*
 * Stops the registered gameplay activity when the system menu-appearing broadcast arrives, then
 * clears the static reference so a later broadcast does nothing until another activity registers.
 */
package valrarix.canabalt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OuyaMenuReceiver extends BroadcastReceiver {
    public static GamePlayActivity gamePlayActivity = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("tv.ouya.intent.action.OUYA_MENU_APPEARING")) {
            if (gamePlayActivity != null) {
                gamePlayActivity.stopGame();
                gamePlayActivity = null;
            }
        }
    }
}
