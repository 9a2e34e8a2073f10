/*
 * Tests the game's free version on the console. Setting the console flag and calling Platform.init
 * puts a PurchaseManager in GameGlobals.controls, which reports isFreeVersion; the after-step
 * clears the flag and calls init again. Each test boots the app once through AppBoot, then opens
 * screens with Robolectric and checks credits, which live in the "credits" shared preferences as a
 * count and a refill date. The free title, the free game-over screen and the upsell screen are
 * driven by clicks and looper idling, and the started intents are checked by class name.
 */
package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrarix.canabalt.MenusTest.from;
import static valrarix.canabalt.MenusTest.open;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Platform;
import valrarix.canabalt.engine.PurchaseManager;
import valrarix.canabalt.ui.TextView;

/** The free version on the console, with the stand-in store set to answer as the console (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class FreeVersionTest {

	@Before
	public void console() throws Exception {
		AppBoot.boot();
		// The flag is set before Platform.init, and the first test then expects controls to be a
		// PurchaseManager in free mode.
		tv.ouya.console.api.f.console = true;
		Platform.init(null);
		GameState.runnerCount = 1;
	}

	@After
	public void offConsole() {
		// Both the flag and the platform are reset, so later tests start with the console off.
		tv.ouya.console.api.f.console = false;
		Platform.init(null);
	}

	/**
	 * A fresh splash is built each call; after 3000 ms of looper time its next started screen is
	 * returned, or null if it started none.
	 */
	static Intent startSplash() throws Exception {
		MenuSplashActivity splash = Robolectric.buildActivity(MenuSplashActivity.class).setup().get();
		AppBoot.idle(3000);
		return shadowOf(splash).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The expected credits label: for 5 it is the free_credits_remaining string, a space, then
	 * "5".
	 */
	static String credits(Activity activity, int n) {
		return activity.getString(R.string.free_credits_remaining) + " " + n;
	}

	static void setCredits(int credits, long refill) {
		// commit writes synchronously, so a screen opened next reads these values.
		GameGlobals.appContext.getSharedPreferences("credits", 0).edit().putInt("credits", credits).putLong("date", refill).commit();
	}

	@Test
	public void consoleStartsTheFreeTitleWhosePlaySpendsACredit() throws Exception {
		Intent next = startSplash();
		assertEquals(MenuTitleFreeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(GameGlobals.controls instanceof PurchaseManager);
		assertTrue(GameGlobals.controls.isFreeVersion());

		MenuTitleFreeActivity title = open(MenuTitleFreeActivity.class, next);
		assertEquals(credits(title, 5), text(title, R.id.menu_title_free_credits));
		assertEquals(View.VISIBLE, title.findViewById(R.id.menu_title_free_play).getVisibility());
		// FAST is set first, so that the check after Play shows the free Play changed the mode to
		// ORIGIN.
		GameState.mode = GameMode.FAST;
		title.findViewById(R.id.menu_title_free_play).performClick();
		AppBoot.idle(3000);
		assertEquals(GamePlayActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		// The Play click spent one credit: the five a new player has became four.
		assertEquals(credits(title, 4), text(title, R.id.menu_title_free_credits));
		assertEquals(GameMode.ORIGIN, GameState.mode);

		// Off the console the same start opens the full title.
		tv.ouya.console.api.f.console = false;
		// No Platform.init follows the flag change here, yet the splash start alone leads to the
		// full title and to controls that are not free.
		assertEquals(MenuTitleActivity.class.getName(), startSplash().getComponent().getClassName());
		assertFalse(GameGlobals.controls.isFreeVersion());
	}

	@Test
	public void noPlayAtZeroCreditsUntilTheRefillDatePasses() throws Exception {
		// Zero credits with the refill date an hour (3600000 ms) ahead: Play is hidden as
		// INVISIBLE, the upgrade button shows, and the daily text says tomorrow.
		setCredits(0, System.currentTimeMillis() + 3600000);
		MenuTitleFreeActivity title = open(MenuTitleFreeActivity.class, from(MenuSplashActivity.class));
		assertEquals(credits(title, 0), text(title, R.id.menu_title_free_credits));
		assertEquals(title.getString(R.string.free_credits_tomorrow), text(title, R.id.menu_title_free_credits_daily));
		assertEquals(View.INVISIBLE, title.findViewById(R.id.menu_title_free_play).getVisibility());
		assertEquals(View.VISIBLE, title.findViewById(R.id.menu_title_free_upgrade).getVisibility());

		// A refill date one second past refills to five credits and stores a new date in the
		// future.
		setCredits(0, System.currentTimeMillis() - 1000);
		title = open(MenuTitleFreeActivity.class, from(MenuSplashActivity.class));
		assertEquals(credits(title, 5), text(title, R.id.menu_title_free_credits));
		assertEquals(View.VISIBLE, title.findViewById(R.id.menu_title_free_play).getVisibility());
		assertTrue(GameGlobals.appContext.getSharedPreferences("credits", 0).getLong("date", 0) > System.currentTimeMillis());
	}

	/** The run ends at the given distance; returns the free game-over screen it opens. */
	static MenuGameOverFreeActivity runEndsAt(GamePlayActivity game, int metres) {
		// The distance is written as x = metres * 10, so 5001 m puts the runner at x = 50010.
		GameState.runners[0].position.x = metres * 10;
		GameState.runners[0].animState = "bomb";
		GameState.epitaphId = R.string.epitaph_bomb;
		// An empty building array is passed; the game must then start the free game-over screen.
		game.onPlayerDied(new Building[0]);
		Intent over = shadowOf(game).getNextStartedActivity();
		assertEquals(MenuGameOverFreeActivity.class.getName(), over.getComponent().getClassName());
		return open(MenuGameOverFreeActivity.class, over);
	}

	@Test
	public void aRunPast5000mGivesACreditBackAndSaysSo() throws Exception {
		setCredits(3, System.currentTimeMillis() + 3600000);
		GamePlayActivity game = Robolectric.buildActivity(GamePlayActivity.class, from(MenuTitleFreeActivity.class)).get();
		// Exactly 5000 m gives nothing back (credits stay 3, the daily message shows); one more
		// metre gives a credit (3 becomes 4).
		MenuGameOverFreeActivity over = runEndsAt(game, 5000);
		assertEquals(3, GameState.getCredits());
		assertEquals(over.getString(R.string.free_credits_daily), text(over, R.id.menu_gameover_free_credits_msg));

		over = runEndsAt(game, 5001);
		assertEquals(4, GameState.getCredits());
		assertEquals(over.getString(R.string.free_credits_unlocked), text(over, R.id.menu_gameover_free_credits_msg));
		assertEquals(credits(over, 4), text(over, R.id.menu_gameover_free_credits));

		// Retry spends one; Quit goes to the upgrade screen.
		over.findViewById(R.id.menu_gameover_free_button_retry).performClick();
		AppBoot.idle(1000);
		assertEquals(3, GameState.getCredits());
		// Retry spends a credit (4 becomes 3) and closes with result code 2.
		assertEquals(2, shadowOf(over).getResultCode());
		over = runEndsAt(game, 10);
		over.findViewById(R.id.menu_gameover_free_button_quit).performClick();
		AppBoot.idle(1000);
		assertEquals(1, shadowOf(over).getResultCode());
		// Quit closes with result code 1; handed to the game, that result opens the upsell screen.
		game.onActivityResult(1, shadowOf(over).getResultCode(), shadowOf(over).getResultIntent());
		assertEquals(MenuUpsellActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void purchaseWithNoStoreKeyStaysFreeAndCancelReturnsToTheFreeTitle() throws Exception {
		MenuUpsellActivity upsell = open(MenuUpsellActivity.class, from(MenuTitleFreeActivity.class));
		String quote = text(upsell, R.id.menu_upsell_praise);
		// 11000 ms of looper time is enough for the praise quote to change.
		AppBoot.idle(11000);
		assertNotEquals(quote, text(upsell, R.id.menu_upsell_praise));
		// No store key ships (and none is made): Purchase asks nothing and the game stays free.
		upsell.findViewById(R.id.menu_upsell_button_purchase).performClick();
		// No dialog appears, and three seconds later the game is still free and no screen has
		// started.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AppBoot.idle(3000);
		assertTrue(GameGlobals.controls.isFreeVersion());
		assertNull(shadowOf(upsell).getNextStartedActivity());

		upsell.findViewById(R.id.menu_upsell_button_cancel).performClick();
		AppBoot.idle(3000);
		assertEquals(MenuTitleFreeActivity.class.getName(), shadowOf(upsell).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void controllerSelectLeavesTheTitleAndTheConsoleMenuStopsTheRun() throws Exception {
		MenuTitleActivity title = open(MenuTitleActivity.class, from(MenuUpsellActivity.class));
		// A full press of controller button A on the full title opens the profile screen.
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		AppBoot.idle(3000);
		assertEquals(MenuOuyaProfileActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());

		GamePlayActivity game = Robolectric.buildActivity(GamePlayActivity.class, from(MenuTitleFreeActivity.class)).get();
		// The game is registered on the receiver first, so the console-menu broadcast has a run to
		// end; the receiver then finishes it and clears the field.
		OuyaMenuReceiver.gamePlayActivity = game;
		GameGlobals.appContext.sendBroadcast(new Intent("tv.ouya.intent.action.OUYA_MENU_APPEARING"));
		AppBoot.idle(100);
		assertTrue(game.isFinishing());
		assertNull(OuyaMenuReceiver.gamePlayActivity);
	}
}
