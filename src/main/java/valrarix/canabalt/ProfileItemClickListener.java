package valrarix.canabalt;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * The position maps straight to a ProfileManager index because the adapter shows that same list.
 */
class ProfileItemClickListener implements AdapterView.OnItemClickListener {
	final ProfilePickerActivity activity;
	
	ProfileItemClickListener(ProfilePickerActivity act) {
		activity = act;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		Profile p = ProfileManager.getProfile(position);
			
		if(p != null) {
			// Clicking the placeholder opens the profile creator instead of selecting it.
			if(p.profileId == Profile.SPECIAL_LOCAL_PROFILE) {
				Intent i = new Intent(activity, ProfileCreatorActivity.class);
				// The creator answers the city menu in the picker's place, so the city shows the new
				// agent when it comes back.
				i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				activity.startActivity(i);
				activity.finish();
			} else {
				// This re-sorts the list, so positions shift.
				ProfileManager.selectProfile(position);
			}
			activity.finish();
		}
	}
}
