/*
 * Base for screens that play an enter transition and a leave transition around a layout given by
 * getLayoutId. runTransition disables the screen's buttons and lets the subclass fill a
 * ChainedTask through prepareEnter or prepareLeave. It then starts the task, and
 * TransitionCallback undoes the disabling and calls onEnterTransition or onLeaveTransition. Enter
 * runs on create and again when a child screen returns. Leave runs only through transitionTo. The
 * busy flag blocks overlapping transitions. Screens pass their class name as "source_activity" in
 * results and intents, so each screen knows where it came from.
 */
package valrarix.canabalt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.ui.ChainedTask;

import java.util.LinkedList;

public abstract class BaseActivity extends Activity {

	protected final Intent resultIntent = new Intent();
	protected int resultCode = RESULT_OK;
	
	protected abstract int getLayoutId();

	protected void prepareEnter(Class sourceClass, ChainedTask sequencer) { }
	protected void onEnterTransition(Class sourceClass) { }
	
	protected void prepareLeave(Class destClass, ChainedTask sequencer) { }
	/**
	 * By default, leaving a screen finishes it.
	 */
	protected void onLeaveTransition(Class destClass) { finish(); }

	protected void onFocusGained() { GameState.playTrack(GameState.selectedTrack); }
	protected void onFocusLost() { GameGlobals.music.pause(); }
	
	protected final void transitionTo(Class destClass) {
		runTransition(Direction.OUT, destClass);
	}
	protected final boolean canTransition() { return !busy && !isFinishing(); }
	/**
	 * A null name makes Class.forName throw NullPointerException. This happens when the extra is
	 * absent, and also when the result intent itself is null. That case and an unknown class both
	 * fall back to this activity's own class.
	 */
	private Class sourceClassFrom(Intent intent) {
		Class sourceClass = null;
		try {
			sourceClass = Class.forName(intent.getStringExtra("source_activity"));
		} catch (NullPointerException e) {
			sourceClass = this.getClass();
		} catch (ClassNotFoundException e) {
			sourceClass = this.getClass();
		}
		return sourceClass;
	}
	
	/**
	 * Set while handing off to another screen. It suppresses onFocusLost and stopping the music,
	 * and is cleared when focus returns.
	 */
	boolean transitioning = false;
	boolean busy = false;
	View focusedView = null;
	
	private LinkedList collectButtons(Direction direction) {
		
		LinkedList elements = new LinkedList();
		collectButtonsRecursive(findViewById(android.R.id.content), elements, direction);
		
		for (Object o : elements) {
			View v = (View) o;
			v.setEnabled(false);
			v.setFocusable(false);
		}
		
		return elements;
	}
	
	/**
	 * The walk is depth-first. Button and ImageButton are treated as leaves, so nothing inside
	 * them is searched. Only enabled buttons are collected, which means buttons that were already
	 * disabled stay disabled after the transition. On OUT, the focused button is remembered so it
	 * can be refocused later.
	 */
	private void collectButtonsRecursive(View candidate, LinkedList elements, Direction direction) {
		if (candidate instanceof Button) {
			if (candidate.isEnabled())
				elements.add(candidate);
			if (Direction.OUT == direction && candidate.isFocused())
				focusedView = candidate;
		} else if (candidate instanceof ImageButton) {
			if (candidate.isEnabled())
				elements.add(candidate);
			if (Direction.OUT == direction && candidate.isFocused())
				focusedView = candidate;
		} else if (candidate instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) candidate;
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; ++i)
				collectButtonsRecursive(viewGroup.getChildAt(i), elements, direction);
		}
	}
	
	private void runTransition(Direction direction, Class targetClass) {
		
		if (canTransition()) {
			// Disable all controls on the screen.
			busy = true;
			LinkedList buttons = collectButtons(direction);
			
			// Determine which tasks to execute and execute them.
			ChainedTask sequenceTask = new ChainedTask();
			if (Direction.IN == direction)
				prepareEnter(targetClass, sequenceTask);
			else
				prepareLeave(targetClass, sequenceTask);
			sequenceTask.addListener(new TransitionCallback(this, buttons, direction, targetClass));
			sequenceTask.start();
		}
	}

	@Override
	public void finish() {

		// The caller's onActivityResult reads this extra through sourceClassFrom to learn which
		// screen returned.
		resultIntent.putExtra("source_activity", this.getClass().getName());
		setResult(resultCode, resultIntent);
		super.finish();
		
		if (transitioning)
			overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onActivityResult(int req, int resultCode, Intent data) {
		super.onActivityResult(req, resultCode, data);
		
		runTransition(Direction.IN, sourceClassFrom(data));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int layoutId = getLayoutId();
		setContentView(layoutId);

		runTransition(Direction.IN, sourceClassFrom(getIntent()));
	}

	@Override
	protected void onDestroy() {
		// The music stops only when not handing off to another screen.
		if (!transitioning)
			GameGlobals.music.stop();
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// Turns off the system window animation so that only the screen's own transitions show.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			transitioning = false;
			onFocusGained();
		} else if (!transitioning) {
			onFocusLost();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
