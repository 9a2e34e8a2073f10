/*
 * Shows the bomb flash view and fades it out, keeping the faded state when the animation ends. It
 * touches Android views, so it has to run on the UI thread.
 */
package valrarix.canabalt;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import fishapp.canrunrun33.R;

class BombFlashTask implements Runnable {
	final GamePlayActivity activity;
	
	BombFlashTask(GamePlayActivity gameActivity) {
		activity = gameActivity;
	}
	
	@Override
	public void run () {
		View flashView = activity.findViewById(R.id.menu_gameplay_bombflash);
		flashView.setVisibility(View.VISIBLE);
		// fade the flash out and keep the final state
		Animation fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.bomb_flash_fade);
		fadeAnimation.setFillAfter(true);
		// The listener gets this task and the flash view, and acts when the fade ends.
		fadeAnimation.setAnimationListener(new HideOnAnimationEndListener(this, flashView));
		flashView.startAnimation(fadeAnimation);
	}
}
