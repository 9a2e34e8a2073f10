/*
 * Animation listener that sets its view to GONE when the animation ends, so the view stops drawing
 * and taking layout space; start and repeat events are ignored.
 */
package valrarix.canabalt;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener implements Animation.AnimationListener {

	private final View view;
	final BombFlashTask owner;
	
	HideOnAnimationEndListener(BombFlashTask owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
