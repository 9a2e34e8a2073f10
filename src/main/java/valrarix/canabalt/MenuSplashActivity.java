/*
 * Launcher screen. onCreate logs the launch and app version and resets the game mode to one
 * runner. It starts platform init with a callback that holds the start time. It then sizes the
 * display globals, reads stored preferences and swaps the splash content when the television flag
 * is set. If assets are already marked loaded, SplashNavigator is posted after splashDelay.
 * Otherwise an AssetLoaderThread is started. The static flags live as long as the process, not a
 * single activity instance.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Platform;
import valrarix.canabalt.engine.PurchaseManager;
import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.ViewUtils;

import thirdparty.popup.display.PopupLauncher;

/**
 * Launcher activity. Shows the splash screen, then moves on to the next
 * screen after a delay.
 */
public class MenuSplashActivity extends BaseActivity
{
	/**
	 * Delay in milliseconds used when assets are already loaded.
	 */
	static int splashDelay = 2500;
	/**
	 * When true, onCreate skips the asset loader and only schedules the next screen.
	 */
	static boolean loaded = false;
	static boolean launched = false;
	
	/**
	 * The Handler is bound to the main looper, so this can be called from any thread. Negative
	 * delays are clamped, e.g. -100 becomes 0 and the navigator runs on the next loop pass.
	 */
	void scheduleNextScreen(int delay)
	{
		SplashNavigator runner = new SplashNavigator(this);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(runner, Math.max(delay, 0));
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_splash;
	}
	
	@Override
	protected void prepareLeave(
		Class transition,
		ChainedTask chained)
	{
		// Fade-out takes 500 ms, half of the 1000 ms fade-in in prepareEnter.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		AnimationTask task = new AnimationTask(View.INVISIBLE, anim);
		task.addView(findViewById(R.id.menu_splash_image));
		task.addView(findViewById(R.id.menu_splash_text));
		chained.addChild(task);
	}
	
	@Override 
	protected void prepareEnter(
		Class transition,
		ChainedTask chained)
	{
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);
		AnimationTask task = new AnimationTask(View.VISIBLE, anim);
		task.addView(findViewById(R.id.menu_splash_image));
		task.addView(findViewById(R.id.menu_splash_text));
		chained.addChild(task);
	}
	
	@Override
	protected void onFocusGained()
	{
		// The base focus handling is skipped whenever controls is a PurchaseManager.
		if (!(GameGlobals.controls instanceof PurchaseManager))
		{
			super.onFocusGained();
		}
	}
	
	@Override
	protected void onActivityResult(
		int requestCode,
		int resultCode,
		Intent data)
	{
		// controls gets the result first. Only results it reports as unhandled reach the base
		// class.
		if (!GameGlobals.controls.onActivityResult(
			requestCode,
			resultCode,
			data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Taken before any other work so the callback gets the true launch time.
		final long started = System.currentTimeMillis();
		GameGlobals.logEvent("Launched");
		
		try
		{
			// Appending "" turns versionCode into a string. Any exception, including a missing
			// package, logs "Version/Unknown" instead.
			String version = this.getPackageManager().getPackageInfo(
				this.getPackageName(), 0).versionCode + "";
			GameGlobals.logEvent("Version/" + version);
		}
		catch (Exception e)
		{
			GameGlobals.logEvent("Version/Unknown");
		}
		
		// Reset on every creation: ORIGIN mode with a single runner.
		GameState.mode = GameMode.ORIGIN;
		GameState.runnerCount = 1;
		Platform.init(new SplashCallback(this, started));
		
		// These globals are set before super.onCreate, so everything after it sees them. For
		// example, a 1280x720 display gives ViewUtils.scale 720/320 = 2.25, aspect 1.778 and
		// GameGlobals.viewWidth ≈ 568.9.
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewUtils.scale = metrics.heightPixels
			/ 320.0f;
		GameGlobals.screenWidth = metrics.widthPixels;
		GameGlobals.screenHeight = metrics.heightPixels;
		float aspectRatio = (float)metrics.widthPixels
			/ (float)metrics.heightPixels;
		GameGlobals.viewWidth = 320.0f * aspectRatio;
		GameGlobals.camera.setFrustumWidthScale(aspectRatio);
		
		super.onCreate(savedInstanceState);
		
		PopupLauncher.show(this);
		
		SharedPreferences prefs = this.getSharedPreferences(
			"ApplicationPrefs",
			Context.MODE_PRIVATE);
		// Defaults when a key is absent: volume 100, track 1, vibration on, HD perspective on.
		int volume = prefs.getInt("music_volume", 100);
		GameGlobals.music.setVolume(volume);
		GameState.selectedTrack = prefs.getInt("pref_music", 1);
		GameGlobals.vibrationEnabled = prefs.getBoolean("vibration", true);
		GameGlobals.setPerspective(prefs.getBoolean("pref_hdgraphics", true));
		
		// With the television flag set, the splash image and text are replaced before any
		// animation runs.
		if (GameGlobals.controls.getTelevisionFlag())
		{
			((ImageView)findViewById(R.id.menu_splash_image)).setImageResource(
				R.drawable.menu_splash_subwoofer);
			((TextView)findViewById(R.id.menu_splash_text)).setText(
				R.string.subwoofer_text);
		}
		
		// A re-created splash after loading goes straight to the timed hand-off.
		if (loaded)
		{
			scheduleNextScreen(splashDelay);
		}
		else
		{
			AssetLoaderThread loader = new AssetLoaderThread(this);
			loader.start();
		}
	}
}
