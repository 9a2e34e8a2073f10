/*
 * List adapter for leaderboard rows. Each row is inflated fresh and shows a 1-based place, the
 * agent name, and the score followed by "m". Rows are not clickable.
 */
package valrarix.canabalt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.TextView;

import java.util.ArrayList;

class ScoreAdapter extends ArrayAdapter {
	
	final MenuScoresActivity activity;
	
	private final ArrayList scores;

	public ScoreAdapter(MenuScoresActivity activity, Context pContext, ArrayList pScores) {
		super(pContext, R.layout.menu_scores_listitem, pScores);
		this.activity = activity;
		scores = pScores;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// Reads from the list passed to the constructor, which is the same list that backs the
		// ArrayAdapter.
		LeaderboardEntry entry = (LeaderboardEntry) scores.get(pPosition);
		
		LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.menu_scores_listitem, null);
		
		// A null entry produces an empty row. Each text view is null-checked, so a missing view
		// only skips that field. For example, position 0 shows "1.".
		if (entry != null) {
			TextView t = (TextView) v.findViewById(R.id.score_place);
			if (t != null)
				t.setText((pPosition + 1) + ".");
			t = (TextView) v.findViewById(R.id.score_agent);
			if (t != null)
				t.setText(entry.name);
			t = (TextView) v.findViewById(R.id.score_distance);
			if (t != null)
				t.setText(entry.score + "m");
		}
		
		return v;
	}
}
