package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import fishapp.canrunrun33.R;

import valrarix._engine20.Vector3;
import valrarix.canabalt.engine.AchievementManager;
import valrarix.canabalt.engine.Body;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Platform;
import valrarix.canabalt.engine.RenderQueue;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AchievementsTest {

	@Before
	public void start() throws Exception {
		AppBoot.boot();
		ProfileManager.loadProfiles(GameGlobals.appContext);
	}

	/** A new local agent, made the current one. */
	static Profile agent(String name) {
		Profile p = new Profile();
		p.agentName = name;
		p.online = false;
		ProfileManager.selectProfile(ProfileManager.addProfile(p));
		return p;
	}

	/** How often the game logged the achievement's unlock. */
	static int logged(Achievement a) {
		int n = 0;
		for (ShadowLog.LogItem item : new ArrayList<ShadowLog.LogItem>(ShadowLog.getLogsForTag("Analytics"))) {
			n += item.msg.endsWith("Achievements/" + ReflectionHelpers.getField(a, "uuid")) ? 1 : 0;
		}
		return n;
	}

	/** The achievements the current agent has. */
	static List<Achievement> unlocked() {
		List<Achievement> list = new ArrayList<Achievement>();
		for (Achievement a : Achievement.values()) {
			if (a.isUnlocked()) list.add(a);
		}
		return list;
	}

	/** The section number of the hallway the runner is in (the start's is 0), or -1. */
	static int hallway(RunnerPlayer runner) {
		for (Building b : GameHarness.buildings()) {
			if (b.getType() == SegmentType.HALLWAY && runner.position.x > b.position.x && runner.position.x < b.position.x + b.size.x) return b.getSectionNumber();
		}
		return -1;
	}

	/** Plays frames until done (ten minutes of game time at most); a runner who falls starts again at once. */
	static void play(RenderQueue queue, String what, BooleanSupplier done) {
		RunnerPlayer runner = GameState.runners[0];
		for (int f = 0; !done.getAsBoolean(); ++f) {
			assertTrue(what, f < 60 * 600);
			GameHarness.hold(GameHarness.nearEdge(runner), false);
			GameHarness.frame(queue, 1 / 60f);
			if (runner.reachedEnd) {
				GameHarness.scene().requestRestart();
			}
		}
	}

	/** The list's rows, each as "name | description | status". */
	static List<String> rows(MenuAchievementsActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.menu_achievements_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); ++i) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.achievement_name)).getText() + " | " + ((TextView) row.findViewById(R.id.achievement_listitem_desc)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.achievement_listitem_status_text)).getText());
		}
		return rows;
	}

	@Test
	public void enteringAHallwayUnlocksOnceShowsTheBannerAndTheListKeepsItPerAgent() throws Exception {
		Profile alpha = agent("Alpha");
		long before = System.currentTimeMillis();
		GameHarness game = GameHarness.play(GameMode.WINDOWS, 1);
		RunnerPlayer runner = GameState.runners[0];
		View banner = game.activity.findViewById(R.id.menu_gameplay_achievement);
		try {
			// Neither the start hallway nor one in the first three sections counts; the next one the runner enters does,
			// and the banner names it.
			game.drive();
			RenderQueue queue = new RenderQueue(200);
			assertEquals(View.GONE, banner.getVisibility());
			play(queue, "the banner", () -> banner.getVisibility() == View.VISIBLE);
			int first = hallway(runner);
			assertTrue(String.valueOf(first), first > 3);
			assertEquals(game.activity.getString(R.string.achievement_enterhallway_name),
					((TextView) game.activity.findViewById(R.id.menu_gameplay_achievement_text)).getText().toString());
			assertEquals(List.of(Achievement.ENTERHALLWAY), unlocked());
			assertEquals(1, logged(Achievement.ENTERHALLWAY));
			assertEquals(Achievement.ENTERHALLWAY, Achievement.fromUuid(UUID.fromString(ReflectionHelpers.getField(Achievement.ENTERHALLWAY, "uuid").toString())));
			// For a few seconds; and only once: another hallway shows nothing and logs nothing.
			AppBoot.idle(5000);
			assertEquals(View.GONE, banner.getVisibility());
			play(queue, "another hallway", () -> hallway(runner) > 1 && hallway(runner) != first);
			play(queue, "the hallway's end", () -> hallway(runner) < 0);
			assertEquals(View.GONE, banner.getVisibility());
			assertEquals(1, logged(Achievement.ENTERHALLWAY));
		} finally {
			game.stop();
		}
		long time = Achievement.ENTERHALLWAY.getUnlockTime();
		assertTrue(time >= before && time <= System.currentTimeMillis());

		// The list: the hallway unlocked with its date first, the others locked, the secret ones last and without their names.
		MenuAchievementsActivity screen = Robolectric.buildActivity(MenuAchievementsActivity.class).setup().get();
		assertEquals("Agent Alpha's Achievements", ((TextView) screen.findViewById(R.id.menu_sub_title)).getText().toString());
		List<String> expected = new ArrayList<String>();
		expected.add(screen.getString(R.string.achievement_enterhallway_name) + " | " + screen.getString(R.string.achievement_enterhallway_desc) + " | "
				+ screen.getString(R.string.achievement_unlocked, DateFormat.getInstance().format(new Date(time))));
		for (Achievement a : Achievement.values()) {
			if (a != Achievement.ENTERHALLWAY && !a.secret) expected.add(screen.getString(a.nameRes) + " | " + screen.getString(a.descRes) + " | Locked");
		}
		for (Achievement a : Achievement.values()) {
			if (a.secret) expected.add("Secret | Keep running to find out | Locked");
		}
		assertEquals(expected, rows(screen));

		// Another agent has none; after a restart (both read back from the preferences) Alpha still has it, Bravo not.
		agent("Bravo");
		assertEquals(List.of(), unlocked());
		GameHarness.until("the save", 5000, () -> !GameGlobals.appContext.getSharedPreferences("achievements", 0).getString("achievements", "").isEmpty());
		assertTrue(GameGlobals.appContext.getSharedPreferences("achievements", 0).getString("achievements", "").matches("[0-9A-F]+"));
		((Map) ReflectionHelpers.getStaticField(AchievementManager.class, "usersById")).clear();
		ProfileManager.loadProfiles(GameGlobals.appContext);
		Achievement.syncAll();
		assertEquals("Bravo", ProfileManager.getFirstProfile().agentName);
		assertEquals(List.of(), unlocked());
		ProfileManager.selectProfile(1);
		assertEquals(alpha.localId, ProfileManager.getFirstProfile().localId);
		assertEquals(List.of(Achievement.ENTERHALLWAY), unlocked());
		assertEquals(time, Achievement.ENTERHALLWAY.getUnlockTime());
	}

	/** Where the point shows across the screen: -1 at the left edge, 1 at the right. */
	static float screenX(Body body, String corner) {
		Vector3 p = ReflectionHelpers.getField(body, corner);
		float[] m = GameGlobals.viewProjection.values;
		return (m[0] * p.x + m[4] * p.y + m[8] * p.z + m[12]) / (m[3] * p.x + m[7] * p.y + m[11] * p.z + m[15]);
	}

	@Test
	public void aLandmarkUnlocksOnceItsBadgeIsOnScreenAndNothingInTheFreeVersion() throws Exception {
		agent("Charlie");
		GameHarness game = GameHarness.play(GameMode.ORIGIN, 1);
		try {
			// The camera pans over the city far faster than a run: the landmarks, far away, come into view one by one.
			game.drive();
			Body pan = new Body();
			GameGlobals.camera.setTarget(pan);
			List<AchievementBadge> badges = new ArrayList<AchievementBadge>();
			for (Object entity : (List) ReflectionHelpers.getField(GameHarness.scene(), "entities")) {
				if (entity instanceof AchievementBadge) badges.add((AchievementBadge) entity);
			}
			AchievementBadge mothership = badges.get(0), tower = badges.get(1);
			RenderQueue queue = new RenderQueue(200);
			GameHarness.frame(queue, 1 / 60f);
			assertTrue(screenX(mothership, "pivotLocal") > 1);
			assertFalse(Achievement.FIND_MOTHERSHIP.isUnlocked());
			while (screenX(mothership, "pivotWorld") > 0.9f) {
				assertTrue("unlocked while still off the screen", !Achievement.FIND_MOTHERSHIP.isUnlocked() || screenX(mothership, "pivotLocal") < 1);
				pan.position.x += 100;
				GameHarness.frame(queue, 1 / 60f);
			}
			assertEquals(List.of(Achievement.FIND_MOTHERSHIP), unlocked());

			// The free version: the next landmark comes into view and stays locked; nothing else unlocks either.
			tv.ouya.console.api.f.console = true;
			Platform.init(null);
			assertTrue(GameGlobals.controls.isFreeVersion());
			while (screenX(tower, "pivotWorld") > 0.5f) {
				pan.position.x += 100;
				GameHarness.frame(queue, 1 / 60f);
			}
			for (Achievement a : Achievement.values()) {
				a.unlock();
			}
			assertEquals(List.of(Achievement.FIND_MOTHERSHIP), unlocked());
		} finally {
			tv.ouya.console.api.f.console = false;
			Platform.init(null);
			game.stop();
		}
	}
}
