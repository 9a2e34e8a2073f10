/*
 * Orders profiles so the SPECIAL_LOCAL_PROFILE entry sorts after every other profile, and the rest
 * run from most to least recently played.
 */
package valrarix.canabalt;

import java.util.Comparator;

public class ProfileComparator implements Comparator {

	public int compareProfiles(Profile o1, Profile o2) {
		int result = 1;
		
		if(o1.profileId == Profile.SPECIAL_LOCAL_PROFILE) { // Always last
			result = 1;
		} else if(o2.profileId == Profile.SPECIAL_LOCAL_PROFILE) {
			result = -1;
		} else {
			// A lastPlayed of 2000 ms against 1000 ms gives -1, putting the newer profile first.
			if(o1.lastPlayed.getTime() > o2.lastPlayed.getTime()) {
				result = -1;
			} else if (o2.lastPlayed.getTime() > o1.lastPlayed.getTime()) {
				result = 1;
			} else {
				result = 0;
			}
		}
		
		return result;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareProfiles((Profile)lhs, (Profile)rhs);
	}
}
