/*
 * Fades the upsell praise view out over one second, then posts the activity's showRunnable after
 * one second, so the next quote starts as the fade ends. If the view is not found, nothing is
 * scheduled.
 */
package valrarix.canabalt;

import android.view.animation.AlphaAnimation;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.TextView;

class PraiseFadeOutRunnable implements Runnable {
	final MenuUpsellActivity activity;
	
	PraiseFadeOutRunnable(MenuUpsellActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		TextView praise = (TextView)activity.findViewById(R.id.menu_upsell_praise);
		if (praise != null) {
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			fadeOut.setDuration(1000);				
			praise.startAnimation(fadeOut);
			activity.handler.postDelayed(activity.showRunnable, 1000);
		}		
	}
}
