/*
 * Robolectric tests of agent profiles on the city screen, the profile picker, the profile creator
 * and the console's profile screen, talking to the score server through AgentServerClient.
 * waitFor, open and texts also serve LeaderboardTest. waitFor polls a condition while idling the
 * looper. find and click locate a view by its text. picker, pickRow, back and creator chain the
 * city's Profile button through the picker to the creator and hand the last activity's result back
 * to the city, so createAgent runs the whole path. The tests cover creating and switching agents
 * and reading them back, name rules and lost-secret replies, and console registration when a
 * secret is taken or the server is down.
 */
package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fishapp.canrunrun33.R;
import host.AppHost;
import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/** A fresh start: profiles and scores read from this test's (empty) preferences. */
	@Before
	public void start() throws Exception {
		AppBoot.boot();
		ProfileManager.loadProfiles(GameGlobals.appContext);
		ScoreManager.loadScores(GameGlobals.appContext);
		GameState.mode = GameMode.ORIGIN;
		GameState.runnerCount = 1;
	}

	static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Checked once before waiting, so a condition already met costs nothing. Otherwise up to
		// 250 rounds of a 20 ms sleep and 50 ms of idling, at least 5 s of sleep, before the
		// assertion fails with what as its message.
		boolean met = done.getAsBoolean();
		for (int i = 0; i < 250 && !met; ++i) {
			Thread.sleep(20);
			AppBoot.idle(50);
			met = done.getAsBoolean();
		}
		assertTrue(what, met);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		AppBoot.idle(2000);
		return activity;
	}

	static View find(View view, String text) {
		// Depth-first: returns the first TextView whose text equals text exactly, or null. click
		// then throws NullPointerException.
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static void click(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
		AppBoot.idle(1000);
	}

	static List<String> texts(Activity activity) {
		// Idles before reading, so the visible text list reflects any pending UI work.
		AppBoot.idle(100);
		return AppHost.visibleText(activity);
	}

	static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	/** City's Profile button -> picker; returns the picker, and its intent (for the city's result). */
	private ProfilePickerActivity picker(MenuCityActivity city, Intent[] started) {
		city.findViewById(R.id.menu_city_nav_button_profile).performClick();
		AppBoot.idle(1000);
		// The intent is stored in started[0] for back(), which needs it to address the city's
		// result.
		started[0] = shadowOf(city).getNextStartedActivity();
		return open(ProfilePickerActivity.class, started[0]);
	}

	private void pickRow(ProfilePickerActivity picker, int row) {
		ListView list = (ListView) picker.findViewById(R.id.profile_picker_list);
		// The row's view is built from the adapter, since the list may not have laid it out.
		// Picking any row must finish the picker.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(picker.isFinishing());
	}

	/** The picker (or the creator it forwarded to) answers the city, which comes back in front. */
	private void back(MenuCityActivity city, Intent started, Activity last) {
		ShadowActivity shadow = shadowOf(last);
		shadowOf(city).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
		// 2500 ms lets the city's returning entry finish before its labels are read.
		AppBoot.idle(2500);
	}

	private ProfileCreatorActivity creator(MenuCityActivity city, Intent[] started) {
		ProfilePickerActivity picker = picker(city, started);
		// The last row is the create row. With no agents the count is 1, which matches the create
		// row alone.
		pickRow(picker, ProfileManager.getProfileCount() - 1);
		return open(ProfileCreatorActivity.class, shadowOf(picker).getNextStartedActivity());
	}

	private void createAgent(MenuCityActivity city, String name, String email) throws Exception {
		Intent[] started = new Intent[1];
		ProfileCreatorActivity creator = creator(city, started);
		((TextView) creator.findViewById(R.id.profilecreator_name)).setText(name);
		((TextView) creator.findViewById(R.id.profilecreator_email)).setText(email);
		click(creator, creator.getString(R.string.button_continue));
		// The creator finishes only after registering, so the wait covers the server round trip.
		waitFor("the creator registers and closes", creator::isFinishing);
		back(city, started[0], creator);
	}

	@Test
	public void createTwoAgentsPickEachAndFindThemAfterRestart() throws Exception {
		MenuCityActivity city = open(MenuCityActivity.class, null);
		// With no agent yet, the Profile button reads "New Agent".
		assertEquals("New Agent", text(city, R.id.menu_city_nav_button_profile));

		createAgent(city, "Alpha", "alpha@example.com");
		assertEquals("Alpha", text(city, R.id.menu_city_nav_button_profile));
		Profile alpha = ProfileManager.getFirstProfile();
		assertTrue(alpha.online);
		assertTrue(alpha.profileId > 0);
		// A run for Alpha, as the game's quit does; it is uploaded at once.
		ScoreManager.addScore(alpha, 1500, GameMode.ORIGIN, 1);
		waitFor("the upload answers", () -> AgentServerClient.requestCallback == null);
		assertEquals("", alpha.getPendingScore(GameMode.ORIGIN, 1));

		createAgent(city, "Bravo", "");
		assertEquals("Bravo", text(city, R.id.menu_city_nav_button_profile));
		assertEquals("0m", text(city, R.id.menu_city_nav_info_progress_text));
		Profile bravo = ProfileManager.getFirstProfile();
		// An agent registered with an empty e-mail still gets its own server id.
		assertNotEquals(alpha.profileId, bravo.profileId);

		// The picker lists Bravo (played now), Alpha, then the create row; pick Alpha.
		Intent[] started = new Intent[1];
		ProfilePickerActivity picker = picker(city, started);
		// Bravo, just played, is row 0 and Alpha row 1. The trailing "Create new agent" row is why
		// the count is 3 after the reload.
		assertEquals(List.of("Secret Agents", "Back", "Bravo", " ", "Alpha", "Last played today", "Create new agent"), texts(picker));
		pickRow(picker, 1);
		back(city, started[0], picker);
		assertEquals("Alpha", text(city, R.id.menu_city_nav_button_profile));
		assertEquals("1500m", text(city, R.id.menu_city_nav_info_progress_text));

		// Restart: both agents come back from the preferences, Alpha still current.
		ProfileManager.loadProfiles(GameGlobals.appContext);
		assertEquals(3, ProfileManager.getProfileCount());
		Profile first = ProfileManager.getFirstProfile(), second = ProfileManager.getProfile(1);
		assertEquals("Alpha", first.agentName);
		assertEquals(alpha.profileId, first.profileId);
		assertEquals(1500, first.getBestScore(GameMode.ORIGIN, 1));
		assertEquals("Bravo", second.agentName);
		assertEquals(bravo.profileId, second.profileId);
		assertEquals(bravo.secret, second.secret);
	}

	/** Registers an agent on the server as another device would; returns the reply. */
	static String register(String name, String email, String secret) throws Exception {
		return new String(AgentServerClient.postFormAndRead(null, AgentServerClient.AGENTS_URL + "agents/register",
				"email=" + email + "&password=" + secret + "&agent_name=" + name + "&marketing=false"), "UTF-8");
	}

	@Test
	public void creatorRefusesBadNamesAndAnswersLostSecret() throws Exception {
		register("Lost", "lost@example.com", "Lost" + System.nanoTime());
		MenuCityActivity city = open(MenuCityActivity.class, null);
		ProfileCreatorActivity creator = creator(city, new Intent[1]);
		// Two characters, a leading underscore and seventeen characters are each refused with the
		// same message. The creator stays open and the count stays 1, the create row alone.
		for (String bad : new String[] {"ab", "_abc", "abcdefghijklmnopq"}) {
			((TextView) creator.findViewById(R.id.profilecreator_name)).setText(bad);
			click(creator, creator.getString(R.string.button_continue));
			assertEquals(bad, creator.getString(R.string.profilecreator_error_blankagentname_text), text(creator, R.id.profilecreator_msg));
			assertFalse(bad, creator.isFinishing());
			assertEquals(bad, 1, ProfileManager.getProfileCount());
		}

		// Lost secret: the server answers whether an agent has that e-mail.
		String[][] cases = {{"lost@example.com", "profilecreator_lostsecret_sent"}, {"nobody@example.com", "profilecreator_lostsecret_unknown"}};
		for (String[] c : cases) {
			((TextView) creator.findViewById(R.id.profilecreator_email)).setText(c[0]);
			click(creator, creator.getString(R.string.profilecreator_lostsecret));
			String expected = creator.getString(creator.getResources().getIdentifier(c[1], "string", creator.getPackageName()));
			waitFor(c[0], () -> expected.equals(text(creator, R.id.profilecreator_msg)));
		}
		// With the server stopped, the lost-secret request must end in the connection error.
		// finally restores the server.
		ScoreServerStandIn.stop();
		try {
			click(creator, creator.getString(R.string.profilecreator_lostsecret));
			waitFor("connection error", () -> creator.getString(R.string.connection_error).equals(text(creator, R.id.profilecreator_msg)));
		} finally {
			ScoreServerStandIn.serve();
		}
	}

	/** The console's profile screen: types the name and presses Continue. */
	private MenuOuyaProfileActivity console(String name) {
		MenuOuyaProfileActivity screen = open(MenuOuyaProfileActivity.class, null);
		if (name != null) {
			((TextView) screen.findViewById(R.id.menu_ouyaprofile_edit)).setText(name);
			screen.findViewById(R.id.menu_ouyaprofile_continue).performClick();
		}
		return screen;
	}

	private static boolean unique(String secret) throws Exception {
		return new String(AgentServerClient.postFormAndRead(null, AgentServerClient.AGENTS_URL + "agents/is_secret_unique",
				"password=" + secret), "UTF-8").contains("<true/>");
	}

	@Test
	public void consoleRegistersAgentWithFreshSecretOrKeepsItOfflineUntilServerIsBack() throws Exception {
		Platform controls = GameGlobals.controls;
		tv.ouya.console.api.f.console = true;
		Platform.init(null);
		List<Runnable> tasks = new ArrayList<Runnable>();
		try {
			// The console's requests are queued, not run, so another registration can take the
			// drawn secret first.
			ShadowPausedAsyncTask.overrideExecutor(tasks::add);
			MenuOuyaProfileActivity screen = console("Charlie");
			// Another agent takes the drawn secret before the check reaches the server.
			String taken = screen.profile.secret;
			register("Thief", "", taken);
			// Running the queue in order makes the check meet the taken secret. The screen must
			// then draw another one: the name plus nine digits.
			while (!tasks.isEmpty()) {
				tasks.remove(0).run();
				AppBoot.idle(100);
			}
			assertNotEquals(taken, screen.profile.secret);
			assertTrue(screen.profile.secret.matches("Charlie[0-9]{9}"));
			// Not unique now because Charlie registered with it.
			assertFalse(unique(screen.profile.secret));
			// From here on, tasks run as usual.
			ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
			Profile charlie = ProfileManager.getFirstProfile();
			assertEquals("Charlie", charlie.agentName);
			assertTrue(charlie.online && charlie.profileId > 0);
			AppBoot.idle(1000);
			// After registering, the screen starts the city.
			assertEquals(MenuCityActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

			// The unpaid console saves no profiles: a restart is a first start again. With no server
			// the agent is kept offline and the game goes on.
			ProfileManager.loadProfiles(GameGlobals.appContext);
			ScoreServerStandIn.stop();
			MenuOuyaProfileActivity offline = console("Delta");
			waitFor("goes on offline", () -> shadowOf(offline).getNextStartedActivity() != null);
			Profile delta = ProfileManager.getFirstProfile();
			assertEquals("Delta", delta.agentName);
			// With no server, Delta is kept offline, yet the screen still moves on.
			assertFalse(delta.online);

			// Back at this screen with the server up (the list is still in memory): the offline agent
			// is registered.
			ScoreServerStandIn.serve();
			// No name is typed. The offline Delta still in memory is registered and gets an id and
			// a taken secret.
			MenuOuyaProfileActivity again = console(null);
			waitFor("registers and goes on", () -> shadowOf(again).getNextStartedActivity() != null);
			delta = ProfileManager.getFirstProfile();
			assertEquals("Delta", delta.agentName);
			assertTrue(delta.online && delta.profileId > 0);
			assertFalse(unique(delta.secret));
		} finally {
			// The server and GameGlobals.controls are put back, as are any settings changed at the
			// start, even if an assertion fails.
			ScoreServerStandIn.serve();
			tv.ouya.console.api.f.console = false;
			GameGlobals.controls = controls;
		}
	}
}
