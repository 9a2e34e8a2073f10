/*
 * Handles loaded leaderboard data for the scores screen. A result of 0 with at least one row fills
 * the list through a ScoreAdapter and makes it visible. An empty array shows a no-data message.
 * Anything else logs a warning and shows a connection error.
 */
package valrarix.canabalt;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import fishapp.canrunrun33.R;

import java.util.ArrayList;
import java.util.Arrays;

class ScoresCallback implements LeaderboardCallback {
	
	final MenuScoresActivity activity;
	
	ScoresCallback(MenuScoresActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScoresLoaded(int result, LeaderboardEntry[] scoreList) {
		if (0 == result && null != scoreList && scoreList.length > 0) {
			// Get the list view and show the loaded data.
			activity.showMessage(0);
			// ScoreAdapter takes an ArrayList, so the array is copied into one.
			ArrayList scores = new ArrayList(Arrays.asList(scoreList));
			ScoreAdapter adapter = new ScoreAdapter(activity, activity, scores);
			ListView view = (ListView) activity.findViewById(R.id.menu_scores_list);
			view.setAdapter(adapter);
			view.setVisibility(View.VISIBLE);
		} else if (null != scoreList && 0 == scoreList.length) {
			// Empty message.
			activity.showMessage(R.string.score_no_data);
		} else {
			// Error message.
			Log.w("Canabalt", "Could not connect to server.  Error " + result + ".");
			activity.showMessage(R.string.connection_error);
		}
	}
}
