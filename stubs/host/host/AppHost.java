// Host set-up for running the app under Robolectric, which stands in for the phone here: tells Robolectric's
// MediaPlayer about every data source (it refuses unknown ones), starts the score server stand-in, and shows a
// screen as a phone would (its visible text, and a PNG screenshot under target/).
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import valrarix.canabalt.ScoreServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AppHost {
	private AppHost() {
	}

	/** Call before starting the app's first activity. */
	public static void setUp() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ScoreServerStandIn.start();
	}

	/** The texts the user can see on the activity's screen, top to bottom as laid out. */
	public static List<String> visibleText(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view fading in or out is drawn whatever its visibility says.
		if ((view.getVisibility() != View.VISIBLE && view.getAnimation() == null) || view.getAlpha() == 0) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** A view keeps an ended animation it shared with another view; drawn once more it would restart it. */
	private static void clearEndedAnimations(View view) {
		if (view.getAnimation() != null && view.getAnimation().hasEnded()) {
			view.clearAnimation();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				clearEndedAnimations(group.getChildAt(i));
			}
		}
	}

	/** Prints the screen's visible text and writes target/screens/<name>.png; returns the file. */
	public static File show(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		clearEndedAnimations(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		for (String text : visibleText(activity)) {
			System.out.println("   " + text);
		}
		return file;
	}
}
