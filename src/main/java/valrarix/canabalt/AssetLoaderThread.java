package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.engine.Material;
import valrarix.canabalt.engine.SoundManager;
import valrarix.canabalt.engine.TextureAtlasLoader;

/**
 * <p>
 * Thread used by the splash screen to load resources in the background.
 * </p>
 * 
 */
class AssetLoaderThread extends Thread {
	final MenuSplashActivity activity;
	
	AssetLoaderThread(MenuSplashActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs off the UI thread. The next screen is scheduled only once both the loaded and launched
	 * flags are set.
	 */
	@Override
	public void run() {
		// Track the start time
		long startTime = System.currentTimeMillis();
	
		// Request a sync prior to reading in other data		
		Achievement.syncAll();
		
		// Load the textures for all of our tiles
		TextureAtlasLoader assetLoader = new TextureAtlasLoader(GameGlobals.appContext);
		// Both atlases are parsed into GameGlobals.sprites. Runner and obstacle code later fetches
		// meshes such as "player_male" and "obstacles" from it by name.
		assetLoader.parseAtlas("tiles", GameGlobals.sprites);
		assetLoader.parseAtlas("tiles_new", GameGlobals.sprites);
		GameGlobals.sprites.loadDefaults();

		// Build the material for the windows
		Material materialWindow = GameGlobals.materials.getOrCreate("window_hd");
		materialWindow.setTransparent(true);
		materialWindow.setTechniqueName("window");
		materialWindow.setTextureName("window");
		materialWindow.setClampTexture(false);
		
		// Build the materials for the runners
		Material materialBPM = GameGlobals.materials.getOrCreate("player_male_black");
		materialBPM.setTransparent(true);
		materialBPM.setTextureName("player_male_black");
		Material materialBPMHD = GameGlobals.materials.getOrCreate("player_male_black_hd");
		// The HD runner variants are opaque and use the "morph" technique. The plain ones stay
		// transparent.
		materialBPMHD.setTransparent(false);
		materialBPMHD.setTextureName("player_male_black_hd");
		materialBPMHD.setTechniqueName("morph");
		
		Material materialWPM = GameGlobals.materials.getOrCreate("player_male_white");
		materialWPM.setTransparent(true);
		materialWPM.setTextureName("player_male_white");
		Material materialWPMHD = GameGlobals.materials.getOrCreate("player_male_white_hd");
		materialWPMHD.setTransparent(false);
		materialWPMHD.setTextureName("player_male_white_hd");
		materialWPMHD.setTechniqueName("morph");

		Material materialBPF = GameGlobals.materials.getOrCreate("player_female_black");
		materialBPF.setTransparent(true);
		materialBPF.setTextureName("player_female_black");
		Material materialBPFHD = GameGlobals.materials.getOrCreate("player_female_black_hd");
		materialBPFHD.setTransparent(false);
		materialBPFHD.setTextureName("player_female_black_hd");
		materialBPFHD.setTechniqueName("morph");
		
		Material materialWPF = GameGlobals.materials.getOrCreate("player_female_white");
		materialWPF.setTransparent(true);
		materialWPF.setTextureName("player_female_white");
		Material materialWPFHD = GameGlobals.materials.getOrCreate("player_female_white_hd");
		materialWPFHD.setTransparent(false);
		materialWPFHD.setTextureName("player_female_white_hd");
		materialWPFHD.setTechniqueName("morph");
		
		// Read the sound volume from the user settings
		SharedPreferences prefs = activity.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
		// The setting is stored as a percentage: the default of 100 gives 1.0 and 75 gives 0.75.
		float volume = prefs.getInt("sound_volume", 100) / 100.0f;
		
		// Load sound settings and effects
		final int SIMULTANEOUS_SOUND_EFFECTS = 8;
		GameGlobals.soundEffects = new SoundManager(SIMULTANEOUS_SOUND_EFFECTS, volume);

		// Every name later passed to getSoundId must appear here. Examples are "obstacle1" to
		// "obstacle3", "foot1" to "foot4", "footc1" to "footc4", "tumble" and "wall".
		String[] sounds = new String[] {
				"bomb_explode",
				"bomb_hit",
				"bomb_launch",
				"bomb_pre",
				"crumble",
				"flyby",
				"foot1",
				"foot2",
				"foot3",
				"foot4",
				"footc1",
				"footc2",
				"footc3",
				"footc4",
				"giant_leg",
				"giant_leg_release",
				"glass1",
				"glass2",
				"jump1",
				"jump2",
				"jump3",
				"obstacle1",
				"obstacle2",
				"obstacle3",
				"tumble",
				"wall",
				"window1",
				"window2"
		};
		
		for (String sound : sounds) {
			GameGlobals.soundEffects.loadSound(sound);			
		}
		
		// Load user profile data
		ProfileManager.loadProfiles(GameGlobals.appContext);
		
		// Load score data
		ScoreManager.loadScores(GameGlobals.appContext);

		// Hand the vibrator service to the game
		GameGlobals.setVibrator((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
		
		// Finally, invoke GC
		System.gc();
		
		// Once ready, go on to the next screen
		MenuSplashActivity.loaded = true;
		// The time spent loading is taken off splashDelay. For example, a delay of 3000 with 1200
		// spent loading schedules the next screen after 1800.
		if (MenuSplashActivity.loaded && MenuSplashActivity.launched) {
			// Subtract the load time from the splash delay
			long duration = System.currentTimeMillis() - startTime;
			
			activity.scheduleNextScreen(MenuSplashActivity.splashDelay - (int) duration);
		}				
	}
}
