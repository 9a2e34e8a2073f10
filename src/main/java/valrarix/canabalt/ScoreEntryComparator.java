package valrarix.canabalt;

import java.util.Comparator;

public class ScoreEntryComparator implements Comparator {	
	/**
	 * timestamp must be non-null whenever two distances tie.
	 */
	public int compareEntries(ScoreEntry lhs, ScoreEntry rhs) {
		// Distances that are not equal are sorted highest to lowest
		int result = 0;
		
		if(lhs.distance != rhs.distance) {
			// For example, with lhs at 300 and rhs at 500 the result is 200, which is positive, so
			// the higher rhs sorts first.
			result = rhs.distance - lhs.distance;
		} else {
			// If they're equal, later entries appear earlier than older entries.
			if(lhs.timestamp.getTime() < rhs.timestamp.getTime()) {
				result = 1;
			} else if (lhs.timestamp.getTime() > rhs.timestamp.getTime()) {
				result = -1;
			} else {
				result = 0;
			}
		}
		
		return result;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareEntries((ScoreEntry)lhs, (ScoreEntry)rhs);
	}
}
