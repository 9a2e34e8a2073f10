/*
 * Backs the achievements list, with one row per achievement. The constructor copies the enum's
 * values and sorts them with AchievementComparator. getView inflates each row and fills in the
 * name and description. An unlocked row shows its unlock date. A locked row is greyed out and
 * shows a locked status, and a locked secret achievement also hides its real name and description.
 * Every row is disabled, so the list only displays.
 */
package valrarix.canabalt;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.ui.TextView;

import java.text.DateFormat;
import java.util.Date;

class AchievementAdapter extends ArrayAdapter {

	/**
	 * Returning false for every position makes no row clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	public AchievementAdapter(Context context) {
		// The adapter is backed by a copy of the values array, so the sort on the next line can
		// reorder it.
		super(context, R.layout.menu_achievements_listitem, Achievement.values().clone());
		this.sort(new AchievementComparator(this));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflate the view.
		LayoutInflater li = (LayoutInflater) GameGlobals.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View view = li.inflate(R.layout.menu_achievements_listitem, null);

		// Lookup data to display.
		Achievement achievement = (Achievement) getItem(position);

		// Show name and description.	
		TextView name = (TextView) view.findViewById(R.id.achievement_name);
		name.setText(achievement.nameRes);
		TextView desc = (TextView) view.findViewById(R.id.achievement_listitem_desc);
		desc.setText(achievement.descRes);
		
		TextView status = (TextView) view.findViewById(R.id.achievement_listitem_status_text);

		if (achievement.isUnlocked()) {

			// For unlocked achievements, the unlock time is read as a millisecond timestamp and
			// shown as the unlock date.
			long time = achievement.getUnlockTime();
			// The date is formatted with the default locale's DateFormat instance.
			String date = DateFormat.getInstance().format(new Date(time));

			status.setText(String.format(GameGlobals.appContext.getResources().getString(R.string.achievement_unlocked), date));

		} else {
			
			// Locked secret achievements show the secret name and description in place of their
			// own.
			if (achievement.secret) {
				name.setText(R.string.achievement_secret_name);
				desc.setText(R.string.achievement_secret_desc);
			}
			
			ImageView icon = (ImageView) view.findViewById(R.id.achievement_listitem_icon);
			// Multiplying the icon by opaque grey dims it. The grey text colours below match it
			// for locked rows.
			icon.setColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);

			name.setTextColor(0xff999999);
			desc.setTextColor(0xff777777);
			
			status.setText(R.string.achievement_locked);
			status.setTextColor(0xff999999);
		}

		return view;
	}
}
