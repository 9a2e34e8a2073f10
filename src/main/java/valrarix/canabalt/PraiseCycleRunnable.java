/*
 * Shows the next quote in the upsell screen's praise view: it advances the static quote index
 * shared through MenuUpsellActivity, sets the text, fades it in over one second, and posts the
 * activity's hideRunnable ten seconds later.
 */
package valrarix.canabalt;

import android.view.animation.AlphaAnimation;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.TextView;

/**
 * Runnable used to show the next piece of praise automatically.
 */
class PraiseCycleRunnable implements Runnable {
	final MenuUpsellActivity activity;
	
	PraiseCycleRunnable(MenuUpsellActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		TextView praise = (TextView)activity.findViewById(R.id.menu_upsell_praise);
		if (praise != null) {
			// The modulo wraps the index to zero after the last quote. For example, with 5 quotes,
			// index 4 becomes 0.
			MenuUpsellActivity.randomQuoteIndex = (MenuUpsellActivity.randomQuoteIndex + 1) % MenuUpsellActivity.quotes.length;
			praise.setText(MenuUpsellActivity.quotes[MenuUpsellActivity.randomQuoteIndex]);
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(1000);
			praise.startAnimation(fadeIn);
			activity.handler.postDelayed(activity.hideRunnable, 10000);
		}		
	}
}
