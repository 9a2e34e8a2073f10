package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderCommand;
import valrarix.canabalt.engine.RenderQueue;

import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Test helper: plays a run as the user does. {@link #play} picks the site and the runner count on the city screen and
 * presses Play; the game view's surface comes up as on a phone; the game and render threads run for real. Menus the
 * game opens are started with {@link #open} and answered with {@link #back}. Always {@link #stop} at the end, so the
 * threads end.
 */
final class GameHarness {
	final ActivityController<GamePlayActivity> controller;
	final GamePlayActivity activity;
	final SurfaceView view;

	private GameHarness(Intent intent) {
		controller = Robolectric.buildActivity(GamePlayActivity.class, intent).setup();
		activity = controller.get();
		view = surface(activity);
	}

	/** Robolectric's SurfaceView never makes a surface: the harness plays the window manager's part for the game view. */
	static SurfaceView surface(Activity game) {
		return surface((SurfaceView) ((ViewGroup) game.findViewById(R.id.gameview)).getChildAt(0));
	}

	static SurfaceView surface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 800, 480);
		}
		return view;
	}

	/** From the city screen: the mode's site, one or two runners, Play. */
	static GameHarness play(GameMode mode, int runners) throws Exception {
		AppBoot.boot();
		until("the assets to load", 120000, () -> MenuSplashActivity.loaded);
		GameState.mode = mode;
		GameState.runnerCount = runners;
		hold(false, false);
		GameGlobals.leftPressed = GameGlobals.rightPressed = false;
		MenuCityActivity city = Robolectric.buildActivity(MenuCityActivity.class).setup().get();
		AppBoot.idle(1000);
		// Screens started before this one are not this run's.
		while (shadowOf(city).getNextStartedActivity() != null) {
		}
		while (shadowOf(city).getNextStartedActivityForResult() != null) {
		}
		city.findViewById(R.id.menu_city_nav_button_play).performClick();
		Intent next = started(city, GamePlayActivity.class);
		city.finish();
		return new GameHarness(next);
	}

	/** Holds (or lets go of) the left and right halves of the screen. */
	static void hold(boolean left, boolean right) {
		GameGlobals.leftPressed |= left && !GameGlobals.leftHeld;
		GameGlobals.rightPressed |= right && !GameGlobals.rightHeld;
		GameGlobals.leftHeld = left;
		GameGlobals.rightHeld = right;
	}

	/** Runs the main looper along with the real threads until the condition holds; fails after the timeout. */
	static void until(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			AppBoot.idle(10);
			Thread.sleep(5);
		}
	}

	/** Waits for the screen the activity starts (for a result, as every screen here does), and checks which it is. */
	static Intent started(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		ShadowActivity shadow = shadowOf(from);
		until(expected.getSimpleName(), 20000, () -> shadow.peekNextStartedActivityForResult() != null);
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		shadow.getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The menu the game started for a result (pause or game over), up on the screen; the game goes to onPause. */
	<T extends Activity> ActivityController<T> open(Class<T> menu) throws InterruptedException {
		Intent intent = started(activity, menu);
		controller.pause();
		ActivityController<T> child = Robolectric.buildActivity(menu, intent).setup();
		AppBoot.idle(1000);
		return child;
	}

	/** Clicks a button on the menu, lets it close, and hands its result back to the game, which resumes. */
	void back(ActivityController<? extends Activity> menu, int button) throws InterruptedException {
		Activity child = menu.get();
		child.findViewById(button).performClick();
		until("the menu to close", 5000, child::isFinishing);
		menu.pause().stop().destroy();
		shadowOf(activity).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		if (!activity.isFinishing()) {
			controller.resume();
		}
	}

	/** The game thread: the scene the activity plays. */
	static GamePlayScene scene() {
		return ReflectionHelpers.getStaticField(GamePlayActivity.class, "controller");
	}

	/** The three buildings the scene generates in a ring. */
	static Building[] buildings() {
		return ReflectionHelpers.getField(scene(), "segments");
	}

	/**
	 * Whether a player would hold the jump now: over a bomb or a crate just ahead; and from the roof's last frames and over the gap, as
	 * long as letting go would bring the runner to the next roof below its top. A jump not needed is not made: the runner
	 * drops into a hallway's door, and never jumps under a hallway's ceiling.
	 */
	static boolean nearEdge(RunnerPlayer runner) {
		float x = runner.position.x;
		float v = runner.velocity.x;
		Building on = null, next = null;
		for (Building b : buildings()) {
			if (x + runner.size.x > b.position.x && x < b.position.x + b.size.x) on = b;
			if (b.position.x > x && (next == null || b.position.x < next.position.x)) next = b;
		}
		float edge = on != null ? on.position.x + on.size.x : x;
		if (x + (runner.collided ? v * 0.08f : runner.size.x) < edge) {
			// A landed bomb ahead is jumped, and a crate just ahead hopped: one run into costs a third of the speed.
			Bomb bomb = ReflectionHelpers.getField(on, "bombEffect");
			float bombAhead = bomb.position.x - x;
			if (on.getType() == SegmentType.BOMB && bombAhead > -bomb.size.x && bombAhead < runner.size.x + v * 0.25f) return true;
			ObstacleRunner[] crates = ReflectionHelpers.getField(on, "obstacles");
			for (int i = 0; i < (Integer) ReflectionHelpers.getField(on, "obstacleCount"); ++i) {
				float ahead = crates[i].position.x - x;
				if (!(Boolean) ReflectionHelpers.getField(crates[i], "obstacleHit") && ahead > 0 && ahead < runner.size.x + v * 0.1f) return true;
			}
			return false;
		}
		// Where would the runner, letting go now, come to the next roof: he falls from the edge on.
		float y = runner.position.y, vy = runner.collided ? 0 : runner.velocity.y;
		for (float px = x; next != null && v > 0 && px + runner.size.x < next.position.x; px += v / 60) {
			if (px < edge && runner.collided) continue;
			vy = Math.min(vy + 20, 360);
			y += vy / 60;
		}
		return next != null && y + runner.size.y > next.position.y - 2;
	}

	/** Stops the game and render threads (the activity stops) and unpauses the run: the test plays the frames with {@link #frame}. */
	void drive() throws InterruptedException {
		// The game thread is parked in its own pause while the render thread still drains what it submitted: stopped
		// while waiting on the render thread instead, it would play one more frame whenever that thread let it go.
		scene().pause();
		until("the game thread to wait", 5000, () -> scene().getState() == Thread.State.WAITING && scene().getStackTrace()[2].getClassName().endsWith("GameThread"));
		controller.pause().stop();
		scene().setPaused(false);
	}

	/** One frame of dt seconds, played as the game thread does; what it draws is dropped. */
	static void frame(RenderQueue queue, float dt) {
		scene().update(dt);
		scene().render(queue);
		for (RenderCommand c; (c = queue.nextCommand()) != null;) {
			queue.releaseCommand(c);
		}
		queue.reset();
		GameGlobals.leftPressed = GameGlobals.rightPressed = false;
	}

	/** Frames the render thread has shown so far (buffer swaps, counted by the host's EGL stand-in). */
	static int swaps() {
		return ReflectionHelpers.getStaticField(EGLContext.getEGL().getClass(), "swaps");
	}

	/** The render thread the game view runs. */
	Thread renderThread() {
		return ReflectionHelpers.getField(view, "renderThread");
	}

	/** Ends the activity (resumed or paused, or the one that replaced it), and with it the game and render threads. */
	void stop() {
		hold(false, false);
		controller.get().finish();
		controller.pause().stop().destroy();
	}
}
