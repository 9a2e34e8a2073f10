package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.Collision;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class RunTest {

	/** Whether the runner has come onto the given section. */
	private static boolean reached(RunnerPlayer runner, int section) {
		for (Building b : GameHarness.buildings()) {
			if (b.getSectionNumber() == section && runner.position.x > b.position.x) return true;
		}
		return false;
	}

	@Test
	public void playFromTheCityToGameOverRetryPauseAndQuit() throws Exception {
		GameHarness game = GameHarness.play(GameMode.ORIGIN, 1);
		RunnerPlayer runner = GameState.runners[0];
		try {
			// Timed presses carry the runner over the gaps: the start hallway, then two more roofs.
			GameHarness.until("section 3", 60000, () -> {
				assertFalse("the runner fell at " + runner.position.x, runner.reachedEnd);
				GameHarness.hold(GameHarness.nearEdge(runner), false);
				return reached(runner, 3);
			});
			GameHarness.hold(false, false);
			int distance = runner.getDistance();
			assertTrue(distance > 200);

			// Without input the runner goes off the next edge; the game-over screen gives the epitaph with the distance.
			ActivityController<MenuGameOverActivity> over = game.open(MenuGameOverActivity.class);
			assertTrue(runner.reachedEnd);
			String epitaph = ((TextView) over.get().findViewById(R.id.menu_gameover_epitaph)).getText().toString();
			assertTrue(epitaph, epitaph.contains(String.valueOf(runner.getDistance())));

			// Retry: a new run from zero.
			game.back(over, R.id.menu_gameover_button_retry);
			GameHarness.until("the new run", 5000, () -> !runner.reachedEnd && runner.position.x > 8 && runner.position.x < 200);

			// Back pauses: the pause menu opens and the runner stands still until Resume.
			game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			ActivityController<MenuPauseActivity> pause = game.open(MenuPauseActivity.class);
			float x = runner.position.x;
			Thread.sleep(300);
			assertEquals(x, runner.position.x, 0f);
			game.back(pause, R.id.menu_pause_button_resume);
			GameHarness.until("the run to go on", 5000, () -> runner.position.x > x + 20);

			// Quit from the pause menu records the score and returns to the city.
			game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			pause = game.open(MenuPauseActivity.class);
			int score = GameState.totalScore();
			game.back(pause, R.id.menu_pause_button_quit);
			assertTrue(game.activity.isFinishing());
			Intent city = shadowOf(game.activity).getNextStartedActivity();
			assertEquals(MenuCityActivity.class.getName(), city.getComponent().getClassName());
			boolean recorded = false;
			for (Object entry : ScoreManager.getScoreList(GameMode.ORIGIN, 1)) {
				recorded |= ((ScoreEntry) entry).distance == score;
			}
			assertTrue("the score " + score + " is on the local board", recorded);
		} finally {
			game.stop();
		}
	}

	@Test
	public void twoRunnersAreEachDrivenByTheirOwnSide() throws Exception {
		GameHarness game = GameHarness.play(GameMode.ORIGIN, 2);
		RunnerPlayer left = GameState.runners[0];
		RunnerPlayer right = GameState.runners[1];
		try {
			// Each side of the screen times the jumps of its own runner.
			GameHarness.until("both on section 2", 60000, () -> {
				assertFalse(left.reachedEnd || right.reachedEnd);
				GameHarness.hold(GameHarness.nearEdge(left), GameHarness.nearEdge(right));
				return reached(left, 2) && reached(right, 2);
			});
			// With only the right side pressed, the left runner goes down and the right one runs on; the run goes on.
			GameHarness.until("the left runner to fall", 60000, () -> {
				assertFalse(right.reachedEnd);
				GameHarness.hold(false, GameHarness.nearEdge(right));
				return left.reachedEnd;
			});
			float x = right.position.x;
			GameHarness.until("the right runner to go on", 60000, () -> {
				assertFalse(right.reachedEnd);
				GameHarness.hold(false, GameHarness.nearEdge(right));
				return right.position.x > x + 200;
			});
			assertEquals(null, shadowOf(game.activity).peekNextStartedActivityForResult());
		} finally {
			game.stop();
		}
	}

	@Test
	public void aBodyPushedBackOffAWallDoesNotAlsoLandOnTheRoofItIsNoLongerOver() {
		// A roof as a building sets it up, and a body that sank into its corner on the last step, still going right and down.
		Body roof = new Body();
		roof.fixed = roof.needsSync = true;
		roof.position.set(100, 100, 0);
		roof.size.set(200, 300, 0);
		roof.update(1 / 60f);
		Body body = new Body();
		body.simulated = body.needsSync = true;
		body.position.set(90, 80, 0);
		body.size.set(20, 40, 0);
		body.velocity.set(600, 300, 0);
		body.update(1 / 60f);
		Collision.resolveHorizontalAll(body, new Body[] {roof});
		// Back at the wall's face, it falls on beside the wall.
		assertEquals(80, body.position.x, 0.001f);
		assertEquals(85, body.position.y, 0.001f);
		assertFalse(body.collided);
	}

	/** Builds a section of the given type at x, away from the scene. */
	private static Building section(float x, SegmentType type) {
		Building b = new Building(new GlassShardPool(), new GlassShardPool(), null);
		b.position.x = x;
		ReflectionHelpers.setField(b, "type", type);
		return b;
	}

	@Test
	public void theEpitaphNamesWhatEndedTheRun() throws Exception {
		GameHarness game = GameHarness.play(GameMode.ORIGIN, 1);
		RunnerPlayer runner = GameState.runners[0];
		try {
			GameHarness.scene().setPaused(true);
			Thread.sleep(100);
			runner.position.x = 2000;
			// A wall: the nearest section ahead of the runner names it, though the first in the ring is behind him.
			runner.animState = "hit";
			game.activity.onPlayerDied(new Building[] {section(0, SegmentType.CRANE), section(5000, SegmentType.IBEAM), section(2600, SegmentType.HALLWAY)});
			assertEquals(R.string.epitaph_hit_hallway, GameState.epitaphId);
			// A fall from a plain roof is blamed on the section before it; from anything else on that section.
			runner.animState = "";
			runner.currentSurface = SegmentType.ROOF;
			runner.previousSurface = SegmentType.CRANE;
			game.activity.onPlayerDied(new Building[0]);
			assertEquals(R.string.epitaph_fell_after_crane, GameState.epitaphId);
			runner.currentSurface = SegmentType.BILLBOARD;
			game.activity.onPlayerDied(new Building[0]);
			assertEquals(R.string.epitaph_fell_billboard, GameState.epitaphId);
			// A wall in the first 105 m is the start's.
			runner.position.x = 1000;
			runner.animState = "hit";
			game.activity.onPlayerDied(new Building[0]);
			assertEquals(R.string.epitaph_hit_start, GameState.epitaphId);
		} finally {
			game.stop();
		}
	}
}
