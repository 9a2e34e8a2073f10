/*
 * Shows the gameplay achievement prompt on the UI thread, fills in the unlocked achievement's
 * name, and schedules the shared hide task.
 */
package valrarix.canabalt;

import android.view.View;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.TextView;

import java.util.UUID;

class ShowAchievementTask implements Runnable {

	final AchievementUnlockListener owner;	
	private final UUID achievementId;
	
	ShowAchievementTask(AchievementUnlockListener owner, UUID achievementId) {
		this.owner = owner;
		this.achievementId = achievementId;
		
	}
	
	@Override
	public void run() {
		View prompt = owner.activity.findViewById(R.id.menu_gameplay_achievement);
		prompt.setVisibility(View.VISIBLE);			
		Achievement achievement = Achievement.fromUuid(achievementId);
		if(achievement != null) {
			TextView achievementText = (TextView)owner.activity.findViewById(R.id.menu_gameplay_achievement_text);
			achievementText.setText(achievement.nameRes);		
			// Removing the pending hide first restarts the 5000 ms timer, so back-to-back unlocks
			// keep the prompt up for five seconds after the last one.
			owner.activity.handler.removeCallbacks(owner.hideTask);
			owner.activity.handler.postDelayed(owner.hideTask, 5000);			
		}	
	}
	
}
