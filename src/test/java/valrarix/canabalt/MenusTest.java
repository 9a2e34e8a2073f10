/*
 * Robolectric tests that walk the menus. open() builds an activity and idles the looper.
 * openAndBack() clicks a parent's button, checks the started intent, opens the child and leaves
 * it. It then hands the child's result back to the parent, whose hidden button shows again. The
 * tests cover the title-to-city path and every city button. They check the options screen writing
 * each setting to "ApplicationPrefs" and a new boot reading them back. They also cover the
 * ringtone install through the content resolver, the pause and game-over menus, ChainedTask
 * ordering, and the sizes and padding of the project's own widgets.
 */
package valrarix.canabalt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Platform;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.CheckBox;
import valrarix.canabalt.ui.CitySiteButton;
import valrarix.canabalt.ui.TextView;
import valrarix.canabalt.ui.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	static Intent from(Class source) {
		// The source_activity extra carries the full class name of the screen the activity is
		// opened from.
		return new Intent().putExtra("source_activity", source.getName());
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// 3000 ms of idling lets an entry sequence finish before the caller inspects the views.
		AppBoot.idle(3000);
		return activity;
	}

	/**
	 * Clicks the parent's button, opens the screen it starts and leaves it by its back button or the Back key;
	 * the parent, hidden meanwhile, plays its entry again.
	 */
	static void openAndBack(BaseActivity parent, int buttonId, Class expected, int shownAgainId, boolean backKey) {
		assertTrue(parent.findViewById(buttonId).performClick());
		AppBoot.idle(3000);
		// getNextStartedActivity pops the recorded intent, so each call sees the next start.
		Intent started = shadowOf(parent).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		// While the child is open, the parent's button is INVISIBLE but the parent is not
		// finishing. It must come back rather than be rebuilt.
		assertEquals(View.INVISIBLE, parent.findViewById(shownAgainId).getVisibility());
		assertFalse(parent.isFinishing());
		Activity child = open(expected, started);
		if (backKey) {
			// The Back key is sent as a down and up pair through the decor view. The other branch
			// uses the screen's own back button.
			press(child.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
		} else {
			child.findViewById(R.id.menu_sub_back).performClick();
		}
		AppBoot.idle(3000);
		assertTrue(expected.getSimpleName() + " did not close on Back", child.isFinishing());
		// The child never returns through a real activity stack, so its result code and intent are
		// delivered to the parent by hand. This is what makes the parent replay its entry.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppBoot.idle(3000);
		assertEquals(View.VISIBLE, parent.findViewById(shownAgainId).getVisibility());
	}

	@Test
	public void titleTapOpensCityWhoseSitesAndButtonsWork() throws Exception {
		AppBoot.boot();
		// Platform.init(null) runs after boot and before the title opens, so the city's buttons
		// see an initialised platform.
		Platform.init(null);
		GameState.mode = GameMode.ORIGIN;
		GameState.runnerCount = 1;
		MenuTitleActivity title = open(MenuTitleActivity.class, from(MenuSplashActivity.class));
		// A single ACTION_DOWN at (10, 10) on the title is enough to start the city.
		title.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppBoot.idle(3000);
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(MenuCityActivity.class.getName(), next.getComponent().getClassName());

		MenuCityActivity city = open(MenuCityActivity.class, next);
		TextView name = (TextView) city.findViewById(R.id.menu_city_nav_info_name);
		RadioGroup sites = (RadioGroup) city.findViewById(R.id.menu_city_view);
		int seen = 0;
		// Only CitySiteButton children are counted, since the RadioGroup may hold other views.
		// Each click must set GameState.mode and the name label.
		for (int i = 0; i < sites.getChildCount(); ++i) {
			if (sites.getChildAt(i) instanceof CitySiteButton) {
				CitySiteButton site = (CitySiteButton) sites.getChildAt(i);
				site.performClick();
				assertEquals(site.getGameType(), GameState.mode);
				assertEquals(city.getString(site.getGameType().nameId), name.getText().toString());
				++seen;
			}
		}
		// One site per GameMode: every mode reachable, none repeated.
		assertEquals(GameMode.values().length, seen);
		city.findViewById(R.id.menu_city_nav_checkbox_2p).performClick();
		// The 2P checkbox toggles runnerCount between 2 and 1 on each click.
		assertEquals(2, GameState.runnerCount);
		city.findViewById(R.id.menu_city_nav_checkbox_2p).performClick();
		assertEquals(1, GameState.runnerCount);
		// Placed by its bottom right corner (positionY_origin 1) 4 units above the bottom.
		View play = city.findViewById(R.id.menu_city_nav_button_play);
		// A tolerance of 1 px allows for rounding. With scale 2 and a parent 800 px high, the
		// bottom must be 792.
		assertEquals(((View) play.getParent()).getHeight() - 4 * ViewUtils.scale, play.getBottom(), 1);

		openAndBack(city, R.id.menu_city_nav_button_leaderboards, MenuScoresActivity.class, R.id.menu_city_nav_button_play, false);
		openAndBack(city, R.id.menu_city_nav_button_achievements, MenuAchievementsActivity.class, R.id.menu_city_nav_button_play, false);
		openAndBack(city, R.id.menu_city_nav_button_about, MenuAboutActivity.class, R.id.menu_city_nav_button_play, false);
		openAndBack(city, R.id.menu_city_nav_button_options, MenuOptionsActivity.class, R.id.menu_city_nav_button_play, false);
		openAndBack(city, R.id.menu_city_nav_button_profile, ProfilePickerActivity.class, R.id.menu_city_nav_button_play, false);

		city.findViewById(R.id.menu_city_nav_button_play).performClick();
		AppBoot.idle(3000);
		assertEquals(GamePlayActivity.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());
		// Starting play also finishes the city, unlike the sub-screens above, which keep it.
		assertTrue(city.isFinishing());
	}

	/** The five option settings as saved, in one line. */
	static String saved(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("ApplicationPrefs", 0);
		String line = "";
		for (String key : new String[] { "music_volume", "sound_volume", "pref_music", "pref_hdgraphics", "vibration" }) {
			// getAll().get returns null for a key never written, so an unset setting shows as
			// "key=null". trim drops the final space.
			line += key + "=" + prefs.getAll().get(key) + " ";
		}
		return line.trim();
	}

	static void press(View view, int keyCode) {
		// Both halves of a key press go to the view, as a device would send them.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	static float volume(Object player) {
		// Reads the player's private volume field by reflection, so the test sees the value
		// actually applied.
		return (Float) ReflectionHelpers.getField(player, "volume");
	}

	@Test
	public void eachOptionSavesItsOwnSettingAndANewStartReadsThemBack() throws Exception {
		AppBoot.boot();
		GameState.selectedTrack = 1;
		GameGlobals.setPerspective(true);
		GameGlobals.vibrationEnabled = true;
		MenuOptionsActivity options = open(MenuOptionsActivity.class, from(MenuCityActivity.class));
		// Opening the options screen writes nothing. Each later step changes exactly one key in
		// this line.
		String none = "music_volume=null sound_volume=null pref_music=null pref_hdgraphics=null vibration=null";
		assertEquals(none, saved(options));

		SeekBar music = (SeekBar) options.findViewById(R.id.options_music_seekbar);
		press(music, KeyEvent.KEYCODE_DPAD_LEFT);
		int m = music.getProgress();
		assertTrue(m < 100);
		// Music volume follows the fourth power of the slider. For m = 95 it is 0.95^4, about
		// 0.8145.
		assertEquals((float) Math.pow(m / 100.0, 4), volume(GameGlobals.music), 1e-6f);
		assertEquals(none.replace("music_volume=null", "music_volume=" + m), saved(options));

		SeekBar sound = (SeekBar) options.findViewById(R.id.options_sound_seekbar);
		press(sound, KeyEvent.KEYCODE_DPAD_LEFT);
		press(sound, KeyEvent.KEYCODE_DPAD_LEFT);
		int e = sound.getProgress();
		// Two presses on the sound slider bring it below the music slider's one.
		assertTrue(e < m);
		assertEquals((float) Math.pow(e / 100.0, 4), volume(ReflectionHelpers.getField(GameGlobals.soundEffects, "player")), 1e-6f);
		String all = "music_volume=" + m + " sound_volume=" + e + " pref_music=null pref_hdgraphics=null vibration=null";
		assertEquals(all, saved(options));

		options.findViewById(R.id.menu_options_music_button).performClick();
		// The music button moves selectedTrack from 1 to 2, shows that track's "now playing" name
		// and saves pref_music=2.
		assertEquals(2, GameState.selectedTrack);
		assertEquals(options.getString(R.string.nowplaying_daringescape), ((TextView) options.findViewById(R.id.menu_options_music_text)).getText().toString());
		assertEquals(all = all.replace("pref_music=null", "pref_music=2"), saved(options));

		options.findViewById(R.id.menu_options_hd_button).performClick();
		assertFalse(GameGlobals.isPerspective());
		assertEquals(all = all.replace("pref_hdgraphics=null", "pref_hdgraphics=false"), saved(options));

		CheckBox vibration = (CheckBox) options.findViewById(R.id.menu_options_vibration_button);
		assertEquals(View.VISIBLE, options.findViewById(R.id.menu_options_vibration_row).getVisibility());
		vibration.performClick();
		assertFalse(GameGlobals.vibrationEnabled);
		assertEquals(all.replace("vibration=null", "vibration=false"), saved(options));
		vibration.performClick();
		assertTrue(GameGlobals.vibrationEnabled);
		// Turning vibration back on vibrates once for 60 ms.
		assertEquals(60, shadowOf((Vibrator) options.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(all.replace("vibration=null", "vibration=true"), saved(options));

		// A new start: the splash and the loader read the settings back.
		GameState.selectedTrack = 1;
		GameGlobals.setPerspective(true);
		GameGlobals.vibrationEnabled = false;
		GameGlobals.music.setVolume(100);
		MenuSplashActivity.loaded = false;
		assertNotNull(AppBoot.boot());
		assertEquals(2, GameState.selectedTrack);
		assertFalse(GameGlobals.isPerspective());
		assertTrue(GameGlobals.vibrationEnabled);
		assertEquals((float) Math.pow(m / 100.0, 4), volume(GameGlobals.music), 1e-6f);
		// After the reload, the sound player is checked at the linear e/100, not the fourth power
		// used by the options screen.
		assertEquals(e / 100f, volume(ReflectionHelpers.getField(GameGlobals.soundEffects, "player")), 1e-6f);
		options = open(MenuOptionsActivity.class, from(MenuCityActivity.class));
		assertEquals(m, ((SeekBar) options.findViewById(R.id.options_music_seekbar)).getProgress());
		assertEquals(e, ((SeekBar) options.findViewById(R.id.options_sound_seekbar)).getProgress());
		assertFalse(((CheckBox) options.findViewById(R.id.menu_options_hd_button)).isChecked());
		assertTrue(((CheckBox) options.findViewById(R.id.menu_options_vibration_button)).isChecked());
	}

	@Test
	public void ringtoneInstallAsksThenAddsTheTrack() throws Exception {
		AppBoot.boot();
		// A non-television device with telephony is what makes the ringtone row visible.
		GameState.isTelevision = false;
		GameState.hasTelephony = true;
		MenuOptionsActivity options = open(MenuOptionsActivity.class, from(MenuCityActivity.class));
		assertEquals(View.VISIBLE, options.findViewById(R.id.menu_options_ringtone_row).getVisibility());
		options.findViewById(R.id.options_ringtones_machrunner).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install Mach Runner as your ringtone?", shadowOf(dialog).getMessage().toString());
		ContentResolver resolver = options.getContentResolver();
		// Nothing is inserted while the dialog only asks.
		assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());
		Uri track = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// The output stream is registered before confirming, so the MP3 bytes written to the new
		// media row are captured.
		shadowOf(resolver).registerOutputStream(track, written);

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppBoot.idle(100);
		assertEquals(1, shadowOf(resolver).getInsertStatements().size());
		ContentValues row = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
		assertEquals(options.getString(R.string.ringtone_machrunner_displayname), row.getAsString(MediaStore.MediaColumns.TITLE));
		assertTrue(row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		byte[] mp3 = new byte[20000];
		// A 20000-byte buffer and a single read. Only the first length bytes are compared with
		// what was written.
		int length = options.getResources().openRawResource(R.raw.machrunner).read(mp3);
		assertArrayEquals(Arrays.copyOf(mp3, length), written.toByteArray());
		// The inserted track also becomes the default ringtone, and a toast confirms it.
		assertEquals(track, RingtoneManager.getActualDefaultRingtoneUri(options, RingtoneManager.TYPE_RINGTONE));
		assertEquals(options.getString(R.string.options_ringtone_installed), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pauseAndGameOverMenusOpenTheirSubScreensAndComeBack() throws Exception {
		AppBoot.boot();
		GameState.epitaphId = R.string.epitaph_fell;
		MenuPauseActivity pause = open(MenuPauseActivity.class, from(GamePlayActivity.class));
		openAndBack(pause, R.id.menu_pause_button_about, MenuAboutActivity.class, R.id.menu_pause_button_resume, true);
		openAndBack(pause, R.id.menu_pause_button_options, MenuOptionsActivity.class, R.id.menu_pause_button_resume, true);
		openAndBack(pause, R.id.menu_pause_button_achievements, MenuAchievementsActivity.class, R.id.menu_pause_button_resume, true);
		openAndBack(pause, R.id.menu_pause_button_scores, MenuScoresActivity.class, R.id.menu_pause_button_resume, true);
		MenuGameOverActivity over = open(MenuGameOverActivity.class, from(GamePlayActivity.class));
		openAndBack(over, R.id.menu_gameover_button_about, MenuAboutActivity.class, R.id.menu_gameover_button_retry, true);
		openAndBack(over, R.id.menu_gameover_button_options, MenuOptionsActivity.class, R.id.menu_gameover_button_retry, true);
		openAndBack(over, R.id.menu_gameover_button_achievements, MenuAchievementsActivity.class, R.id.menu_gameover_button_retry, true);
		openAndBack(over, R.id.menu_gameover_button_scores, MenuScoresActivity.class, R.id.menu_gameover_button_retry, true);
	}

	@Test
	public void aTransitionEndsAfterAllItsStepsAndWidgetsKeepTheirSizesAndPadding() throws Exception {
		AppBoot.boot();
		// A step that has not run yet keeps its parent from ending: the parent's listener hears last.
		StringBuilder heard = new StringBuilder();
		// The parent gets two child steps. It must not report done until both children have, so
		// its listener is heard last.
		ChainedTask parent = new ChainedTask(), first = new ChainedTask(), second = new ChainedTask();
		parent.addChild(first);
		parent.addChild(second);
		first.addListener(() -> heard.append("first "));
		second.addListener(() -> heard.append("second "));
		parent.addListener(() -> heard.append("parent"));
		parent.start();
		AppBoot.idle(100);
		assertEquals("first second parent", heard.toString());

		// A size given as a reference keeps the one Android resolved for it; a literal one is read and scaled.
		Context screen = GameGlobals.appContext;
		// A textSize given as a reference must match what a plain Android TextView resolves for
		// the same attribute set.
		android.util.AttributeSet reference = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "@android:dimen/app_icon_size").build();
		assertEquals(new android.widget.TextView(screen, reference).getTextSize(), new TextView(screen, reference).getTextSize(), 0);
		// A literal "30sp" is read as the number 30 and multiplied by ViewUtils.scale.
		assertEquals(30 * ViewUtils.scale, new TextView(screen, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "30sp").build()).getTextSize(), 0);

		// A button made in code keeps its padding when pressed and let go.
		valrarix.canabalt.ui.Button button = new valrarix.canabalt.ui.Button(new android.view.ContextThemeWrapper(screen, android.R.style.Theme_Material));
		int left = button.getPaddingLeft(), top = button.getPaddingTop();
		assertTrue(left > 0 && top > 0);
		button.setPressed(true);
		button.setPressed(false);
		assertEquals(left, button.getPaddingLeft());
		assertEquals(top, button.getPaddingTop());
	}
}
