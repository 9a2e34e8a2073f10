package valrarix.canabalt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import host.AppHost;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * Test helper: starts the app from its launcher once per sandbox, as the phone would, and waits until the
 * splash has loaded the assets and started the next screen.
 */
public final class AppBoot {
	private AppBoot() {
	}

	private static Intent started;

	/** Returns the intent the splash started (the title screen), also when already booted. */
	public static Intent boot() throws Exception {
		return boot(null);
	}

	/** As boot(); shown, when given, sees the splash once it is set up. */
	public static Intent boot(Consumer<Activity> shown) throws Exception {
		if (MenuSplashActivity.loaded) {
			return started;
		}
		AppHost.setUp();
		MenuSplashActivity splash = Robolectric.buildActivity(MenuSplashActivity.class).setup().get();
		if (shown != null) {
			shown.accept(splash);
		}
		// The fade-in ends before the splash may move on (a move during a transition is refused).
		idle(1100);
		Intent next = null;
		for (int i = 0; i < 2400 && next == null; ++i) {
			Thread.sleep(50);
			idle(100);
			next = shadowOf(splash).getNextStartedActivity();
			// The loader times its wait on the real clock, the looper runs on Robolectric's: a move it
			// posted before the fade-in ended was refused. Ask again, as the loader does.
			if (next == null && i % 50 == 49 && MenuSplashActivity.loaded && !splash.busy) {
				splash.scheduleNextScreen(0);
			}
		}
		started = next;
		return next;
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
