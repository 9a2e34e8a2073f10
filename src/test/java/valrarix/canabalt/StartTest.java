package valrarix.canabalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Platform;
import valrarix.canabalt.engine.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLoadsAssetsThenOpensTitle() throws Exception {
		MenuSplashActivity.loaded = false; // a fresh start, whichever tests ran before in this JVM
		Intent next = AppBoot.boot();
		assertNotNull("the splash started no screen", next);
		assertEquals(MenuTitleActivity.class.getName(), next.getComponent().getClassName());

		// Plain Android is the full version.
		assertTrue(GameGlobals.controls instanceof Platform);
		assertTrue(!(GameGlobals.controls instanceof PurchaseManager));
		// Both atlases and the default tile sets are in the sprite manager.
		assertEquals(38, GameGlobals.sprites.getSpriteSet("player_male").getMeshCount());
		assertNotNull(GameGlobals.sprites.getSpriteSet("roof1_middle_cracked"));
		assertNotNull(GameGlobals.sprites.getSpriteSet("dome_city"));
		// The sound effects are loaded.
		assertNotEquals(-1, GameGlobals.soundEffects.getSoundId("jump1"));
		assertNotNull(ProfileManager.getFirstProfile());
	}
}
