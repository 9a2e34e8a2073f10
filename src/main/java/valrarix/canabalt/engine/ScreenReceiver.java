/*
 * Pauses or resumes the game thread and the activity's rendering when the screen turns off or on,
 * while GameActivity keeps it registered between onStart and onStop.
 */
package valrarix.canabalt.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {
	final GameActivity activity;

	ScreenReceiver(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// gameThread is cleared when a finishing activity is destroyed, so a late broadcast does
		// nothing.
		if (GameActivity.gameThread != null) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				// Same pairing as onStart and onStop: the game and rendering run or pause together.
				GameActivity.gameThread.unpause();
				activity.gameView.resumeRendering();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				GameActivity.gameThread.pause();
				activity.gameView.pauseRendering();
			}
		}
	}
}
