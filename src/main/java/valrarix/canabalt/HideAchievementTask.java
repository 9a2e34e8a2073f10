/*
 * Runnable that hides the gameplay achievement prompt. ShowAchievementTask posts it after a delay,
 * replacing any pending copy.
 */
package valrarix.canabalt;

import android.view.View;

import fishapp.canrunrun33.R;

class HideAchievementTask implements Runnable {

	final AchievementUnlockListener owner;
	
	HideAchievementTask(AchievementUnlockListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.activity.findViewById(R.id.menu_gameplay_achievement).setVisibility(View.GONE);
	}
	
}
