/*
 * About screen that shows its scroll view while entering, hides it before leaving, and hides the
 * seventh and eighth thanks rows when their names are empty.
 */
package valrarix.canabalt;

import android.os.Bundle;
import android.view.View;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.TextView;

public class MenuAboutActivity extends MenuTransitionActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.menu_about;
	}

	@Override
	protected void onEnterTransition(Class activity) {
		findViewById(R.id.menu_about_scroll).setVisibility(View.VISIBLE);
		super.onEnterTransition(activity);
	}
	
	@Override
	protected void prepareLeave(Class activity, ChainedTask parent) {
		findViewById(R.id.menu_about_scroll).setVisibility(View.INVISIBLE);
		super.prepareLeave(activity, parent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An empty name text hides both the name and its matching reasons view, so the layout
		// carries no blank row.
		TextView tv = (TextView) findViewById(R.id.about_thanks_people_07);
		if (tv.getText().equals(""))
		{
			tv.setVisibility(View.GONE);
			findViewById(R.id.about_thanks_reasons_07).setVisibility(View.GONE);
		}
		
		tv = (TextView) findViewById(R.id.about_thanks_people_08);
		if (tv.getText().equals(""))
		{
			tv.setVisibility(View.GONE);
			findViewById(R.id.about_thanks_reasons_08).setVisibility(View.GONE);
		}
	}
}
