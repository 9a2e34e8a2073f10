package valrarix.canabalt;

import android.content.Intent;
import android.view.View;

import valrarix.canabalt.ui.TaskListener;

import java.util.LinkedList;

/**
 * Completes a BaseActivity transition once its task chain is done.
 */
class TransitionCallback implements TaskListener {
	
	final BaseActivity activity;
	private final Direction direction;
	private final Class targetClass;
	private final LinkedList views;
	
	TransitionCallback(BaseActivity activity, LinkedList views, Direction direction, Class targetClass) {
		this.activity = activity;
		this.views = views;
		this.direction = direction;
		this.targetClass = targetClass;
	}

	@Override
	public void onComplete() {

		// Re-enable all controls on the screen.
		activity.busy = false;
		
		for (Object o : this.views) {
			View v = (View) o;
			v.setEnabled(true);
			// Focusability is restored only on enter. After leaving, buttons are re-enabled but
			// stay unfocusable.
			if (Direction.IN == direction)
				v.setFocusable(true);
		}
		if (activity.focusedView != null)
			activity.focusedView.requestFocus();
		
		// Execute finalization logic.
		if (Direction.IN == direction)
			activity.onEnterTransition(targetClass);
		else {
			activity.onLeaveTransition(targetClass);
			// Set before the next activity starts so this screen's focus loss and destruction keep
			// the music. A null target only runs onLeaveTransition.
			activity.transitioning = true;
			// Move to the next activity.
			if (targetClass != null) {
				Intent intent = new Intent(activity, targetClass);
				intent.putExtra("source_activity", activity.getClass().getName());
				activity.startActivityForResult(intent, 0);
				activity.overridePendingTransition(0, 0);
			}
		}
	}
}
