package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.RenderQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SoundTest {

	/** Checks that the music plays the raw track (its data source is that file's place in the package) at the volume. */
	static ShadowMediaPlayer assertMusic(int track, ShadowMediaPlayer.State state, float volume) throws IOException {
		ShadowMediaPlayer music = shadowOf((MediaPlayer) ReflectionHelpers.getField(GameGlobals.music, "player"));
		String source = ReflectionHelpers.getField(music.getDataSource(), "dataSource");
		long offset;
		try (AssetFileDescriptor file = GameGlobals.appContext.getResources().openRawResourceFd(track)) {
			offset = file.getStartOffset();
		}
		assertTrue(source + " is not at " + offset, source.endsWith(String.valueOf(offset)));
		assertEquals(state, music.getState());
		assertEquals(volume, music.getLeftVolume(), 1e-6f);
		assertEquals(volume, music.getRightVolume(), 1e-6f);
		return music;
	}

	/** The effects' SoundPool, as Robolectric sees it, and the lock its player thread plays under. */
	static ShadowSoundPool effects() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(GameGlobals.soundEffects, "player"), "soundPool"));
	}

	static Object playLock() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(GameGlobals.soundEffects, "player"), "playLock");
	}

	/** The effects of these names played so far. */
	static List<ShadowSoundPool.Playback> played(String... names) {
		List<ShadowSoundPool.Playback> played = new ArrayList<ShadowSoundPool.Playback>();
		synchronized (playLock()) {
			for (String name : names) {
				played.addAll(effects().getResourcePlaybacks(GameGlobals.appContext.getResources().getIdentifier(name, "raw", GameGlobals.appContext.getPackageName())));
			}
		}
		return played;
	}

	static void clearPlayed() {
		synchronized (playLock()) {
			effects().clearPlayed();
		}
	}

	@Test
	public void menusPlayTheTitleMusicAndARunItsTrackAtTheSavedVolumes() throws Exception {
		AppBoot.boot();
		GameGlobals.appContext.getSharedPreferences("ApplicationPrefs", 0).edit().putInt("music_volume", 60).putInt("sound_volume", 50).putInt("pref_music", 1).commit();
		// A new start reads the settings; the title screen, in front, plays the chosen track's title music. The music volume
		// goes as x^4; the effects volume, read at the start, as x (the Options slider sets it as x^4).
		MenuSplashActivity.loaded = false;
		Robolectric.buildActivity(MenuTitleActivity.class, AppBoot.boot()).setup().windowFocusChanged(true);
		AppBoot.idle(100);
		float volume = 0.6f * 0.6f * 0.6f * 0.6f;
		assertMusic(R.raw.run_title, ShadowMediaPlayer.State.STARTED, volume);

		GameHarness game = GameHarness.play(GameMode.ORIGIN, 1);
		try {
			// The run plays the track itself, and its footsteps at the effects volume.
			clearPlayed();
			AppBoot.idle(100);
			ShadowMediaPlayer music = assertMusic(R.raw.run, ShadowMediaPlayer.State.STARTED, volume);
			GameHarness.until("footsteps", 10000, () -> played("foot1", "foot2", "foot3", "foot4").size() > 2);
			for (ShadowSoundPool.Playback playback : played("foot1", "foot2", "foot3", "foot4")) {
				assertEquals(0.5f, playback.leftVolume, 0f);
				assertEquals(0.5f, playback.rightVolume, 0f);
			}

			// Called away: the run pauses, and its music with it, until the player resumes from the pause menu.
			game.controller.pause();
			assertMusic(R.raw.run, ShadowMediaPlayer.State.PAUSED, volume);
			ActivityController<MenuPauseActivity> pause = game.open(MenuPauseActivity.class);
			Thread.sleep(200);
			assertMusic(R.raw.run, ShadowMediaPlayer.State.PAUSED, volume);
			game.back(pause, R.id.menu_pause_button_resume);
			AppBoot.idle(100);
			assertEquals(music, assertMusic(R.raw.run, ShadowMediaPlayer.State.STARTED, volume));
		} finally {
			game.stop();
		}
	}

	@Test
	public void aRunsEffectsReachTheSoundPoolForMinutesOfPlay() throws Exception {
		GameHarness game = GameHarness.play(GameMode.ORIGIN, 1);
		RunnerPlayer runner = GameState.runners[0];
		Object player = ReflectionHelpers.getField(GameGlobals.soundEffects, "player");
		try {
			// Three minutes of frames at 60 a second, each queuing its effects for the player thread, which keeps up (as on a
			// phone, where a frame takes its time); a runner who falls starts again at once.
			game.drive();
			RenderQueue queue = new RenderQueue(200);
			for (int minute = 0; minute < 3; ++minute) {
				clearPlayed();
				for (int f = 0; f < 60 * 60; ++f) {
					GameHarness.hold(GameHarness.nearEdge(runner), false);
					GameHarness.frame(queue, 1 / 60f);
					if (runner.reachedEnd) {
						GameHarness.scene().requestRestart();
					}
					while ((Integer) ReflectionHelpers.getField(player, "queued") > 0) {
						Thread.yield();
					}
				}
				Thread.sleep(50);
				// Each minute the runner's steps and jumps and the passing jet are heard.
				assertTrue("minute " + minute, played("foot1", "foot2", "foot3", "foot4").size() > 20);
				assertTrue("minute " + minute, played("jump1", "jump2", "jump3").size() > 0);
				assertTrue("minute " + minute, played("flyby").size() > 0);
			}

			// A player thread held up: the frame it took and the three that wait are played once it goes on; the rest are
			// dropped, and the frames go on queuing.
			clearPlayed();
			int wall = GameGlobals.soundEffects.getSoundId("wall");
			synchronized (playLock()) {
				for (int f = 0; f < 40; ++f) {
					GameGlobals.soundEffects.addSound(wall);
					GameGlobals.soundEffects.flush();
					if (f == 0) GameHarness.until("the player to take the first", 5000, () -> (Integer) ReflectionHelpers.getField(player, "queued") == 0);
				}
			}
			GameHarness.until("the frames that waited", 5000, () -> played("wall").size() == 1 + 3);
			GameGlobals.soundEffects.addSound(wall);
			GameGlobals.soundEffects.flush();
			GameHarness.until("the next frame", 5000, () -> played("wall").size() == 1 + 3 + 1);
		} finally {
			game.stop();
		}
	}
}
