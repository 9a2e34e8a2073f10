/*
 * Builds each row of the profile picker list from the Profile at that position, showing the agent
 * name and a rough label for how long ago it was last played. A fresh row view is inflated on
 * every call. The placeholder entry marked with SPECIAL_LOCAL_PROFILE comes back with the layout's
 * contents untouched. Label texts come from the activity's string resources, chosen by thresholds
 * on whole days elapsed.
 */
package valrarix.canabalt;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fishapp.canrunrun33.R;

import java.util.ArrayList;
import java.util.Date;

class ProfileAdapter extends ArrayAdapter {
	final ProfilePickerActivity activity;
	private ArrayList profiles;
	
    public ProfileAdapter(ProfilePickerActivity act, Context context, ArrayList objects) {
    	super(context, R.layout.profile_picker_listitem, objects);
    	
    	activity = act;
    	// Keeps the same list handed to ArrayAdapter, so getView reads exactly the entries the
    	// adapter shows.
    	profiles = objects;
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Profile profile = (Profile)profiles.get(position);
    	LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// convertView is never reused; each call inflates a new row.
    	View rowView = inflater.inflate(R.layout.profile_picker_listitem, null);
    	
    	if(profile != null && profile.profileId != Profile.SPECIAL_LOCAL_PROFILE) {
    		TextView name = (TextView)rowView.findViewById(R.id.profileitem_name);
    		if(name != null) {
    			name.setText(profile.agentName);
    		}
    		
    		TextView lastPlayed = (TextView)rowView.findViewById(R.id.profileitem_lastplayed);
    		if(lastPlayed != null) {
    			// Row 0 gets a blank label instead of a day count.
    			if(position == 0) {
    				lastPlayed.setText(" ");
    			} else {
    				// Whole days rounded down: 36 hours ago gives floor(1.5) = 1, which shows
    				// "yesterday". A future timestamp gives a negative count and lands in the
    				// today branch.
    				int daysSince = (int) Math.floor((new Date().getTime() - profile.lastPlayed.getTime()) / (double) DateUtils.DAY_IN_MILLIS);
    				
    				if(daysSince <= 0) {
    					lastPlayed.setText(activity.getString(R.string.profiles_lastplayed_today));
    				} else if(daysSince == 1) {
    					lastPlayed.setText(activity.getString(R.string.profiles_lastplayed_yesterday));
    				} else if(daysSince < 7) {
    					lastPlayed.setText(String.format(activity.getString(R.string.profiles_lastplayed_days), daysSince));
    				} else if(daysSince < 14) {
    					lastPlayed.setText(activity.getString(R.string.profiles_lastplayed_week));
    				} else if(daysSince < 30) {
    					// Weeks truncate: 20 days gives 20 / 7 = 2.
    					lastPlayed.setText(String.format(activity.getString(R.string.profiles_lastplayed_weeks), daysSince / 7));
    				} else if(daysSince < 60) {
    					lastPlayed.setText(activity.getString(R.string.profiles_lastplayed_month));
    				} else if(daysSince < 360) {
    					// Months count as 30 days, so 100 days gives 3. This branch ends at 360
    					// rather than 365, so 360 to 729 days reads as one year.
    					lastPlayed.setText(String.format(activity.getString(R.string.profiles_lastplayed_months), daysSince / 30));
    				} else if(daysSince < 730) {
    					lastPlayed.setText(activity.getString(R.string.profiles_lastplayed_year));
    				} else {
    					// 800 days gives 800 / 365 = 2 years.
    					lastPlayed.setText(String.format(activity.getString(R.string.profiles_lastplayed_years), daysSince / 365));
    				}
    			}
    		}
    	}
    	
    	return rowView;
    }
}
