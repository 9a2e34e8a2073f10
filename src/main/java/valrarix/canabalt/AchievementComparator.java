package valrarix.canabalt;

import java.util.Comparator;

class AchievementComparator implements Comparator {
	final AchievementAdapter adapter;
	
	AchievementComparator(AchievementAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	public int compareAchievements(Achievement a1, Achievement a2) {
		long t1 = a1.ordinal() - a1.getUnlockTime() + (a1.secret ? 1000 : 0);
		long t2 = a2.ordinal() - a2.getUnlockTime() + (a2.secret ? 1000 : 0);
		// Sort key is ordinal minus unlock time, plus 1000 for secret. The clamp stops a large long
		// difference from flipping sign in the int cast.
		return (int) Math.min(Integer.MAX_VALUE, Math.max(Integer.MIN_VALUE, t1 - t2));
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareAchievements((Achievement) o1, (Achievement) o2);
	}
}
