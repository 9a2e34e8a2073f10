/*
 * Robolectric tests of the scores screen and ScoreManager. Each test adds an agent through
 * agent(), records distances with ScoreManager.addScore and reads a board through board(). board()
 * sets the mode and runner count in GameState, opens MenuScoresActivity, taps one board button and
 * waits until the message is no longer the loading text. Local boards are checked for order,
 * separation, persistence and the 100-entry cap. Online boards are checked for daily versus
 * all-time placement and for the last tap winning. With the server stopped, the tests check the
 * error text and pending distances that are sent after a reload.
 */
package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valrarix.canabalt.ProfilesTest.open;
import static valrarix.canabalt.ProfilesTest.texts;
import static valrarix.canabalt.ProfilesTest.waitFor;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fishapp.canrunrun33.R;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Platform;
import valrarix.canabalt.engine.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	@Before
	public void start() throws Exception {
		AppBoot.boot();
		ProfileManager.loadProfiles(GameGlobals.appContext);
		ScoreManager.loadScores(GameGlobals.appContext);
	}

	/** Adds and selects a profile, registered with the server when online (as the profile creator does). */
	private static Profile agent(String name, boolean online) throws Exception {
		Profile p = new Profile();
		p.agentName = name;
		p.online = online;
		// The nanoTime suffix gives each run a different secret, so registering the same name
		// again does not reuse one.
		p.secret = name + System.nanoTime();
		if (online) {
			String reply = ProfilesTest.register(name, "", p.secret);
			// Keeps only the digits of the integer after <key>id</key>. A reply holding
			// <key>id</key> <integer>42</integer> yields 42. (?s) lets .* cross line breaks. A
			// reply without that pattern is left whole, and parseLong throws
			// NumberFormatException.
			p.profileId = Long.parseLong(reply.replaceAll("(?s).*<key>id</key>\\s*<integer>(\\d+)</integer>.*", "$1"));
		}
		ProfileManager.selectProfile(ProfileManager.addProfile(p));
		return ProfileManager.getFirstProfile();
	}

	/** Opens the scores screen for a mode and runner count, presses a board's button, returns what it shows. */
	private static List<String> board(GameMode mode, int runners, int button) throws Exception {
		GameState.mode = mode;
		GameState.runnerCount = runners;
		MenuScoresActivity screen = open(MenuScoresActivity.class, null);
		screen.findViewById(button).performClick();
		// Ends once the message view is hidden or holds anything but the loading string, whether
		// the board filled or reported an error.
		waitFor("the board answers", () -> View.VISIBLE != screen.findViewById(R.id.menu_scores_message).getVisibility()
				|| !screen.getString(R.string.loading).equals(ProfilesTest.text(screen, R.id.menu_scores_message)));
		return texts(screen);
	}

	/** The rows of the list, shown below the title and the back button. */
	private static List<String> rows(List<String> texts) {
		// The returned view is backed by texts, and it throws if fewer than two texts are visible.
		return texts.subList(2, texts.size());
	}

	@Test
	public void localBoardShowsRunsBestFirstAndKeepsThemAfterReload() throws Exception {
		Profile p = agent("Echo", false);
		ScoreManager.addScore(p, 800, GameMode.PURE, 1);
		ScoreManager.addScore(p, 2100, GameMode.PURE, 1);
		ProfileManager.saveProfiles();
		// Each row gives three texts: rank, agent name and distance with "m". 2100 comes first
		// although it was added second.
		List<String> expected = List.of("1.", "Echo", "2100m", "2.", "Echo", "800m");
		assertEquals(expected, rows(board(GameMode.PURE, 1, R.id.menu_scores_button_local)));

		ScoreManager.loadScores(GameGlobals.appContext);
		List<String> shown = board(GameMode.PURE, 1, R.id.menu_scores_button_local);
		assertEquals("Local: Purity", shown.get(0));
		assertEquals(expected, rows(shown));
		// Boards are kept per mode and runner count, so the two-runner Purity board has none of
		// the one-runner runs.
		assertTrue(board(GameMode.PURE, 2, R.id.menu_scores_button_local).contains("No scores yet"));

		// A board keeps the best 100; the free version keeps none.
		for (int i = 0; i < 99; ++i)
			ScoreManager.addScore(p, 1000, GameMode.PURE, 1);
		// Swaps in PurchaseManager(null) for a single addScore. finally restores the full
		// controls, even if addScore throws.
		Platform full = GameGlobals.controls;
		GameGlobals.controls = new PurchaseManager(null);
		try {
			ScoreManager.addScore(p, 5000, GameMode.PURE, 1);
		} finally {
			GameGlobals.controls = full;
		}
		ScoreManager.loadScores(GameGlobals.appContext);
		// 2 + 99 runs make 101, so the board keeps 2100, then ninety-nine 1000s, and drops 800.
		// The 5000 added under the swapped controls is absent after the reload, so kept[0] stays
		// 2100.
		LeaderboardEntry[] kept = ScoreManager.getTopScores(GameMode.PURE, 1);
		assertEquals(100, kept.length);
		assertEquals(2100, kept[0].score);
		assertEquals(1000, kept[99].score);
	}

	@Test
	public void submittedDistancesShowOnTheirOwnOnlineBoardsOnly() throws Exception {
		Profile p = agent("Foxtrot", true);
		// An older run, 40 days ago: on the All-time board only.
		ScoreServerStandIn.addScore("panic_canabalt_2p_scores", p.profileId, "Foxtrot", 5000, System.currentTimeMillis() - 40L * 86400000);
		ScoreManager.addScore(p, 3333, GameMode.FAST, 2);
		// requestCallback returns to null once the upload's reply is handled. An empty pending
		// string then means nothing is left to send.
		waitFor("the upload answers", () -> AgentServerClient.requestCallback == null);
		assertEquals("", p.getPendingScore(GameMode.FAST, 2));

		List<String> today = board(GameMode.FAST, 2, R.id.menu_scores_button_daily);
		assertEquals("Today: Panic (2P)", today.get(0));
		assertEquals(List.of("1.", "Foxtrot", "3333m"), rows(today).subList(0, 3));
		List<String> ever = board(GameMode.FAST, 2, R.id.menu_scores_button_forever);
		assertEquals("All time: Panic (2P)", ever.get(0));
		assertTrue(ever.toString(), rows(ever).containsAll(List.of("Foxtrot", "5000m")));
		String error = GameGlobals.appContext.getString(R.string.connection_error);
		// Neither the same mode with one runner nor two other modes with two runners may show the
		// agent or the connection error.
		for (Object[] other : new Object[][] {{GameMode.FAST, 1}, {GameMode.BOMBS, 2}, {GameMode.ORIGIN, 2}}) {
			List<String> shown = board((GameMode) other[0], (Integer) other[1], R.id.menu_scores_button_forever);
			assertFalse(shown.toString(), shown.contains("Foxtrot") || shown.contains(error));
		}

		// Two taps within one reply's time: the board tapped last is the one shown.
		GameState.mode = GameMode.FAST;
		GameState.runnerCount = 2;
		MenuScoresActivity screen = open(MenuScoresActivity.class, null);
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTasks go into tasks instead of running, so both taps send their requests before
		// either reply is handled. The loop runs them in queue order and idles after each so its
		// result reaches the screen.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		screen.findViewById(R.id.menu_scores_button_forever).performClick();
		screen.findViewById(R.id.menu_scores_button_daily).performClick();
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			AppBoot.idle(100);
		}
		assertEquals(today, texts(screen));
	}

	@Test
	public void withServerDownBoardsShowErrorAndDistancesStayPendingUntilItIsBack() throws Exception {
		Profile p = agent("Golf", true);
		// The server is down only inside try. serve() in finally brings it back even when an
		// assertion fails.
		ScoreServerStandIn.stop();
		try {
			assertTrue(board(GameMode.LEGS, 1, R.id.menu_scores_button_daily).contains("Could not reach the score server"));
			// Two runs, each recorded as the game's quit does; each upload fails.
			for (int distance : new int[] {1000, 1200}) {
				ScoreManager.addScore(p, distance, GameMode.LEGS, 1);
				ProfileManager.saveProfiles();
				waitFor("the upload fails", () -> AgentServerClient.requestCallback == null);
			}
			// Pending distances are one string, each followed by a comma, in the order they were
			// run.
			assertEquals("1000,1200,", p.getPendingScore(GameMode.LEGS, 1));
		} finally {
			ScoreServerStandIn.serve();
		}
		// Next start: the profile is read back with its pending distances and they are sent.
		ProfileManager.loadProfiles(GameGlobals.appContext);
		Profile golf = ProfileManager.getFirstProfile();
		assertEquals("Golf", golf.agentName);
		waitFor("the pending upload is accepted", () -> "".equals(golf.getPendingScore(GameMode.LEGS, 1)));
		assertTrue(rows(board(GameMode.LEGS, 1, R.id.menu_scores_button_daily)).containsAll(List.of("Golf", "1200m")));
	}
}
