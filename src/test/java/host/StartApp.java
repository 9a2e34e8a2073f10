package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valrarix.canabalt.AppBoot;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

/**
 * The start command (see README): launches the app from its launcher activity under Robolectric, lets it go
 * on by itself to the next screen, and shows each screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent next = AppBoot.boot(splash -> {
			try {
				AppHost.show(splash, "1-splash");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		if (next == null) {
			throw new AssertionError("the splash screen did not go on to another screen");
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		AppHost.show(screen, "2-" + screen.getClass().getSimpleName());
	}
}
