/*
 * Score-period tabs. The checked button id picks a ScorePeriod and its subtitle. A loading message
 * then shows, and a stats query starts for that period with the current mode and runner count.
 */
package valrarix.canabalt;

import android.widget.RadioGroup;

import fishapp.canrunrun33.R;

class ScoreTypeListener implements RadioGroup.OnCheckedChangeListener {
	
	final MenuScoresActivity activity;

	ScoreTypeListener(MenuScoresActivity activity) {
		this.activity = activity;
	}

	@Override																	
	public void onCheckedChanged(RadioGroup group, int id) {
		ScorePeriod period;
		// Determine which button was pressed.
		if (R.id.menu_scores_button_daily == id) {
			period = ScorePeriod.DAILY;
			activity.setSubtitle(R.string.score_title_daily);
		}
		else if (R.id.menu_scores_button_weekly == id) {
			period = ScorePeriod.WEEKLY;
			activity.setSubtitle(R.string.score_title_weekly);
		}
		else if (R.id.menu_scores_button_monthly == id) {
			period = ScorePeriod.MONTHLY;
			activity.setSubtitle(R.string.score_title_monthly);
		}
		else if (R.id.menu_scores_button_forever == id) {
			period = ScorePeriod.ALL_TIME;
			activity.setSubtitle(R.string.score_title_ever);
		}
		else {
			// Any id not matched above falls through to LOCAL.
			period = ScorePeriod.LOCAL;
			activity.setSubtitle(R.string.score_title_local);
		}

		// Request the new data.
		activity.showMessage(R.string.loading);
		// The query uses the current mode and runner count. Results come back through
		// activity.callback.
		ScoreQuery query = new ScoreQuery(period, GameState.mode, GameState.runnerCount);
		AgentServerClient.startStatsTask(activity.callback, query);
	}
}
