/*
 * Forwards engine achievement unlocks to the gameplay activity: each unlock posts a new show task
 * to the UI thread, while one hide task instance is shared.
 */
package valrarix.canabalt;

import valrarix.canabalt.engine.AchievementListener;

import java.util.UUID;

class AchievementUnlockListener implements AchievementListener {

	final GamePlayActivity activity;
	final Runnable hideTask;
	
	AchievementUnlockListener(GamePlayActivity activity) {
		this.activity = activity;
		hideTask = new HideAchievementTask(this);
	}
	
	@Override
	public void onAchievementUnlocked(UUID achievementId) {
		ShowAchievementTask task = new ShowAchievementTask(this, achievementId);
		activity.runOnUiThread(task);
	}

}
