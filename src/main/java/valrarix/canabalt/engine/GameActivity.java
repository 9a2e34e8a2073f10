package valrarix.canabalt.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import fishapp.canrunrun33.R;

/**
 * Subclasses supply the game thread. Because the thread and the renderer it submits to are static
 * they outlive activity recreation, and the thread is shut down only when a finishing activity is
 * destroyed.
 */
public abstract class GameActivity extends Activity {
	static GameThread gameThread;
	private static RenderThread renderer;
	valrarix._engine20.RendererSurfaceView gameView;
	private final ScreenReceiver screenReceiver = new ScreenReceiver(this);
	
	protected abstract GameThread createGameThread(DoubleRenderQueue q);
	
	private static void log(String msg) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The sensor landscape orientation constant needs API level 9, so older versions skip the
		// request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		log("GameActivity.onCreate()");

		super.onCreate(savedInstanceState);
		
		Context appContext = getApplicationContext();
		GameGlobals.appContext = appContext;
		
		// A thread left from a recreated activity is reused, with the renderer it submits to.
		// restoreState runs only when a new thread is made.
		if (gameThread == null) {
			renderer = new RenderThread(appContext);
			log("GameActivity.onCreate(): Creating new game thread.");
			DoubleRenderQueue queues = new DoubleRenderQueue(renderer);
			gameThread = createGameThread(queues);
			gameThread.restoreState(savedInstanceState, appContext);
			gameThread.start();
		}
		
		gameView = new valrarix._engine20.RendererSurfaceView(this, renderer);
		gameView.startRendering();
		
		setContentView(R.layout.gameplay);
		
		ViewGroup vg = (ViewGroup)findViewById(R.id.gameview);
		vg.addView(gameView, 0);
	}
	
	@Override
	protected void onDestroy() {
		log("GameActivity.onDestroy()");
		
		ViewGroup vg = (ViewGroup)findViewById(R.id.gameview);
		vg.removeView(gameView);
		
		// When the activity is not finishing, the thread is kept for the next instance. shutdown
		// joins the thread before onShutdown runs and the static is cleared.
		if (isFinishing()) {
			log("GameActivity.onDestroy(): Destroying game thread.");
			gameView.stopRendering();
			gameView = null;
			gameThread.shutdown();
			gameThread.onShutdown();
			gameThread = null;
		}
		
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = true;

		// Dpad keys drive the left input and select keys drive the right. The game thread clears
		// the pressed flags after each update, while the held flags last until key up. Keys
		// reported as unhandled are consumed here without reaching super.
		if (GameGlobals.controls.isDpadKey(event)) {
			GameGlobals.leftHeld = true;
			GameGlobals.leftPressed = true;
		} else if (GameGlobals.controls.isSelectKey(event)) {
			GameGlobals.rightHeld = true;
			GameGlobals.rightPressed = true;
		} else if (!GameGlobals.controls.isUnhandledKey(event)) {
			bHandled = super.onKeyDown(keyCode, event);
		}

		return bHandled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bHandled = true;

		if (GameGlobals.controls.isDpadKey(event)) {
			GameGlobals.leftHeld = false;
		} else if (GameGlobals.controls.isSelectKey(event)) {
			GameGlobals.rightHeld = false;
		} else {
			// Key up has no unhandled-key branch, so those keys reach super here.
			bHandled = super.onKeyUp(keyCode, event);
		}

		return bHandled;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		log("GameActivity.onSaveInstanceState()");
		
		super.onSaveInstanceState(outState);
	}
    
	@Override
	protected void onStart() {
		log("GameActivity.onStart()");
		super.onStart();
		
		// The game and the rendering run together; onStop and ScreenReceiver (on screen on and off)
		// make the same pairing.
		gameThread.unpause();
		gameView.resumeRendering();
		
		// One receiver is registered under two filters. The single unregisterReceiver in onStop
		// removes both.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
	
	@Override
	protected void onStop() {
		log("GameActivity.onStop()");
		super.onStop();
		
		gameThread.pause();
		gameView.pauseRendering();
		
		unregisterReceiver(screenReceiver);
	}
	
	// Each pointer in the left half of the screen drives the left input, the rest the right input.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);

		final int action = ev.getActionMasked();
		final int pointerCount = ev.getPointerCount();

		for (int i = 0; i < pointerCount; ++i) {
			// This splits at half the width using integer division: a width of 1280 splits at 640.
			// While screenWidth is still 0, every pointer counts as right half.
			final boolean inLeftHalf = ev.getX(i) < GameGlobals.screenWidth / 2;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			// A move sets the pressed flags again on every move event.
			case MotionEvent.ACTION_MOVE: {
				if (inLeftHalf) {
					GameGlobals.leftHeld = true;
					GameGlobals.leftPressed = true;
				} else {
					GameGlobals.rightHeld = true;
					GameGlobals.rightPressed = true;
				}

				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// Only the pointer going up lets go; the others are still down.
				if (i != ev.getActionIndex()) {
					break;
				}
				if (inLeftHalf) {
					GameGlobals.leftHeld = false;
				} else {
					GameGlobals.rightHeld = false;
				}

				break;
			}

			}
		}

		return false;
	}
}
