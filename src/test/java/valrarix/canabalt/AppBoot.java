package valrarix.canabalt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import host.AppHost;

import java.time.Duration;

/**
 * Test helper: starts the app from its launcher once per sandbox, as the phone would, and waits until the
 * splash has loaded the assets and started the next screen.
 */
public final class AppBoot {
	private static Intent next;

	private AppBoot() {
	}

	/** Returns the intent the splash started (the title screen) when the sandbox booted, whichever test booted it. */
	public static Intent boot() throws Exception {
		if (MenuSplashActivity.loaded) {
			return next;
		}
		AppHost.setUp();
		MenuSplashActivity splash = Robolectric.buildActivity(MenuSplashActivity.class).setup().get();
		next = null;
		for (int i = 0; i < 600 && next == null; ++i) {
			Thread.sleep(50);
			idle(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
