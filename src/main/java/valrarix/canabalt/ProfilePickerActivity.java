package valrarix.canabalt;

import android.os.Bundle;
import android.widget.ListView;

import fishapp.canrunrun33.R;

/**
 * Lists the profiles, most recently played first and the placeholder last. A click selects a
 * profile, or opens the profile creator for the placeholder, and closes the list.
 */
public class ProfilePickerActivity extends MenuTransitionActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.profile_picker;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView lv = (ListView) findViewById(R.id.profile_picker_list);
		lv.setAdapter(new ProfileAdapter(this, this, ProfileManager.getProfiles()));
		lv.setOnItemClickListener(new ProfileItemClickListener(this));
		lv.requestFocus();
	}
}
