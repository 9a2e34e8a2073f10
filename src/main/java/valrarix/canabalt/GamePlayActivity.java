/*
 * Hosts the gameplay scene and routes between play and its result menus. The scene is created in
 * createGameThread and kept in a static field that pausing, resuming and restarting reach. A pause
 * comes from the menu key, a touch in a small top region, or an unexpected onPause, and opens a
 * pause menu for a result; a death picks an epitaph from how the best runner died and opens a
 * game-over menu. onActivityResult then saves the score and either returns to a menu or restarts
 * the run.
 */
package valrarix.canabalt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.AchievementManager;
import valrarix.canabalt.engine.DoubleRenderQueue;
import valrarix.canabalt.engine.GameActivity;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.GameThread;

public class GamePlayActivity extends GameActivity implements ResetListener
{
	/**
	 * Set in onCreate and cleared in finish, so isRunning reports whether a gameplay activity is
	 * live.
	 */
	private static boolean running = false;
	
	/**
	 * Bounds in screen pixels of the touch area that pauses the game, computed in onCreate.
	 */
	private float touchMinX;
	private float touchMaxX;
	private float touchMaxY;
	
	/**
	 * True from launchForResult until onActivityResult, so leaving for a menu does not make
	 * onPause pause a second time.
	 */
	private boolean expectingResult = false;
	
	private boolean finishing = false;
	
	private static GamePlayScene controller;
	Handler handler;
	
	private void launchForResult(Class<?> cls)
	{
		expectingResult = true;
		if (!finishing)
			startActivityForResult(createIntent(cls), 1);
	}
	
	public static boolean isRunning()
	{
		return running;
	}
	
	private Intent createIntent(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		intent.putExtra("source_activity", getClass().getName());
		return intent;
	}

	private final Runnable bombFlashTask = new BombFlashTask(this);
	
	/**
	 * Pauses only while some runner has not reached the end: with two runners where one finished
	 * and one did not, finished ends false and the pause menu opens; with a runnerCount of zero
	 * nothing happens.
	 */
	private void pauseGame()
	{
		boolean finished = true;
		for (int i = 0; i < GameState.runnerCount; ++i)
		{
			finished = finished && GameState.runners[i].reachedEnd;
		}
		
		if (!finished)
		{
			controller.setPaused(true);
			if (GameGlobals.controls.isFreeVersion())
			{
				launchForResult(MenuPauseFreeActivity.class);
			}
			else
			{
				launchForResult(MenuPauseActivity.class);
			}
		}
	}
	
    @Override
    protected GameThread createGameThread(DoubleRenderQueue renderQueue) {
    	controller = new GamePlayScene(this, renderQueue);
    	return controller;
    }
    
	/**
	 * Sets GameState.epitaphId from the best runner's state: a bomb death, a hit split by distance
	 * and the obstacle ahead, or otherwise a fall described by current and previous surfaces.
	 */
	public void onPlayerDied(Building[] buildings)
	{
		RunnerPlayer best = GameState.bestRunner();
		if (best.animState == "bomb")
		{
			GameState.epitaphId = R.string.epitaph_bomb;
			GameGlobals.logEvent("Died/BOMB");
		}
		else if (best.animState == "hit")
		{
			// Hits before distance 105 use the start epitaph instead of looking at obstacles.
			if (best.getDistance() >= 105)
			{
				// find the nearest building ahead of the player
				Building building = buildings[0];
				for (int i = 1; i < buildings.length; ++i)
				{
					Building that = buildings[i];
					if (that.position.x > best.position.x)
					{
						if (building.position.x <= best.position.x || that.position.x < building.position.x)
							building = that;
					}
				}

				// choose an epitaph based on the obstacle type
				SegmentType obstacle = building.getType();
				switch (obstacle)
				{
				case HALLWAY: GameState.epitaphId = R.string.epitaph_hit_hallway; break;
				case COLLAPSE: GameState.epitaphId = R.string.epitaph_hit_collapse; break;
				case CRANE: GameState.epitaphId = R.string.epitaph_hit_crane; break;
				case BILLBOARD: GameState.epitaphId = R.string.epitaph_hit_billboard; break;
				case LEG: GameState.epitaphId = R.string.epitaph_hit_leg; break;
				case IBEAM: GameState.epitaphId = R.string.epitaph_hit_ibeam; break;
				default: GameState.epitaphId = R.string.epitaph_hit; break;
				}
				GameGlobals.logEvent("Died/Hit/" + obstacle);
			}
			else
			{
				GameState.epitaphId = R.string.epitaph_hit_start;
				GameGlobals.logEvent("Died/START");
			}
		}
		else
		{
			SegmentType surface = best.currentSurface;
			SegmentType previous = best.previousSurface;
			// Off the roof the current surface names the fall; on a roof the epitaph comes from
			// the previous surface instead.
			if (surface != SegmentType.ROOF)
			{
				// choose an epitaph based on the surface type
				switch(surface)
				{
				case HALLWAY: GameState.epitaphId = R.string.epitaph_fell_hallway; break;
				case CRANE: GameState.epitaphId = R.string.epitaph_fell_crane; break;
				case BILLBOARD: GameState.epitaphId = R.string.epitaph_fell_billboard; break;
				case LEG: GameState.epitaphId = R.string.epitaph_fell_leg; break;
				case IBEAM: GameState.epitaphId = R.string.epitaph_fell_ibeam; break;
				default: GameState.epitaphId = R.string.epitaph_fell; break;
				}
			}
			else
			{
				// choose an epitaph based on the previous surface type
				switch(previous)
				{
				case HALLWAY: GameState.epitaphId = R.string.epitaph_fell_after_hallway; break;
				case COLLAPSE: GameState.epitaphId = R.string.epitaph_fell_after_collpase; break;
				case BOMB: GameState.epitaphId = R.string.epitaph_fell_after_bomb; break;
				case CRANE: GameState.epitaphId = R.string.epitaph_fell_after_crane; break;
				case BILLBOARD: GameState.epitaphId = R.string.epitaph_fell_after_billboard; break;
				case LEG: GameState.epitaphId = R.string.epitaph_fell_after_leg; break;
				case IBEAM: GameState.epitaphId = R.string.epitaph_fell_after_ibeam; break;
				default: GameState.epitaphId = R.string.epitaph_fell; break;
				}
			}
			GameGlobals.logEvent("Died/Fell/" + previous + "/" + surface);
		}
		
		// Free version only: a run over 5000 earns a credit before the game-over menu opens.
		if (GameGlobals.controls.isFreeVersion())
		{
			if (best.getDistance() > 5000)
				GameState.addCredit();
			launchForResult(MenuGameOverFreeActivity.class);
		}
		else
		{
			launchForResult(MenuGameOverActivity.class);
		}
	}

	@Override
	public void onReset() {
		// The handler was created on the main thread in onCreate, so the bomb flash task runs there
		// whatever thread calls onReset.
		handler.post(bombFlashTask);
	}
	
	public void stopGame()
	{
		// mark the activity as finished so we don't start two activities on pause
		finishing = true;

		// stop the music and sound effects
		GameGlobals.music.stop();
		GameGlobals.soundEffects.stopAll();
		
		// shut it down
		finish();
	}
	
	/**
	 * Clears the running flag and the achievement listener on every finish path, including
	 * stopGame and onActivityResult.
	 */
	@Override
	public void finish()
	{
		running = false;
		AchievementManager.setListener(null);
		super.finish();
	}
	
	/**
	 * Both custom result codes record the first profile's total score under the current mode and
	 * runner count and save profiles; FIRST_USER then returns to a menu, FIRST_USER + 1 hides the
	 * bomb flash and restarts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((RESULT_FIRST_USER == resultCode) || ((RESULT_FIRST_USER + 1) == resultCode))
		{
			ScoreManager.addScore(ProfileManager.getFirstProfile(), GameState.totalScore(), GameState.mode, GameState.runnerCount);
			ProfileManager.saveProfiles();
		}
		
		if (RESULT_FIRST_USER == resultCode)
		{
			finish();
			
			Intent menu;
			if (GameGlobals.controls.isFreeVersion())
			{
				menu = createIntent(MenuUpsellActivity.class);
			}
			else
			{
				menu = createIntent(MenuCityActivity.class);
			}
			menu.putExtra("ShowIntro", false);
			menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(menu);
		}
		else if ((RESULT_FIRST_USER + 1) == resultCode)
		{
			findViewById(R.id.menu_gameplay_bombflash).clearAnimation();
			findViewById(R.id.menu_gameplay_bombflash).setVisibility(View.GONE);
			controller.requestRestart();
		}
		expectingResult = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		running = true;
		
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.menu_gameplay_achievement).setVisibility(View.GONE);
		findViewById(R.id.menu_gameplay_bombflash).setVisibility(View.GONE);
		
		AchievementManager.setListener(new AchievementUnlockListener(this));
		
		handler = new Handler();
		OuyaMenuReceiver.gamePlayActivity = this;
		
		// calculate the touch region for onTouchEvent
		touchMaxY = (50f / GameGlobals.viewWidth) * GameGlobals.screenHeight;
		float touchW = (50f / GameGlobals.viewWidth) * GameGlobals.screenWidth;
		touchMinX = (1 == GameState.runnerCount) ? 0 : ((GameGlobals.screenWidth - touchW) / 2);
		touchMaxX = touchMinX + touchW;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (GameGlobals.controls.isMenuKey(event))
		{
			GameGlobals.logEvent("Paused/Expected");
			pauseGame();
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		// Only an unplanned pause, not one caused by a launched menu or by finishing, opens the
		// pause menu and pauses music.
		if (!expectingResult && !isFinishing())
		{
			pauseGame();
			GameGlobals.logEvent("Paused/Unexpected");
			GameGlobals.music.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every return, including from the pause menu, and replays the selected track.
		controller.setPaused(false);
		GameState.playTrack(GameState.selectedTrack);
		GameGlobals.soundEffects.resume();
	}
	
	@Override
	protected void onStop() {
		// A finishing activity stops all sounds and drops the static receiver hook only if it
		// still points here; otherwise sounds just pause.
		if (isFinishing()) {
			GameGlobals.soundEffects.stopAll();
			if (OuyaMenuReceiver.gamePlayActivity == this)
				OuyaMenuReceiver.gamePlayActivity = null;
		} else {
			GameGlobals.soundEffects.pause();
		}
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		// Only a touch-down inside the top region on a device with the touchscreen flag pauses;
		// every other event goes to the default handler.
		if (event.getAction() != MotionEvent.ACTION_DOWN
			|| !GameGlobals.controls.hasTouchscreenFlag()
			|| event.getX() < touchMinX || event.getX() > touchMaxX
			|| event.getY() > touchMaxY)
		{
			return super.onTouchEvent(event);		
		}
		
		GameGlobals.logEvent("Paused/Expected");
		pauseGame();
		return true;
	}
}
