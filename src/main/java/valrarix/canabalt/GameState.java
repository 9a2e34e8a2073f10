/*
 * Static state shared across the game: the two runner slots and how many are in use, the paired
 * hero, the mode, the music track and the daily credits. Runner queries look only at the first
 * runnerCount slots. Credits live in the "credits" SharedPreferences, under an int "credits" and a
 * long "date". Each read of credits first checks whether the stored next reset time has passed; if
 * it has, credits are set back to five.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;

import valrarix.canabalt.engine.GameGlobals;

import java.util.Calendar;

public class GameState {

	public static boolean isTelevision = false;
	public static boolean hasTelephony = true;
	
	public static int runnerCount = 1;
	public static final RunnerPlayer[] runners = {new RunnerPlayer(), new RunnerPlayer()};
	public static final PairedRunnerPlayer hero = new PairedRunnerPlayer();
	
	public static int epitaphId;
	public static boolean frameSmoothing = true; 
	
	private static final String[] trackNames = {"machrunner", "run", "daringescape"};

	/**
	 * Returns the runner with the largest x. On a tie the lower index wins, because the comparison
	 * is strict.
	 */
	public static RunnerPlayer bestRunner () {
		RunnerPlayer best = runners[0];
		for (int i = 1; i < runnerCount; ++i) {
			RunnerPlayer candidate = runners[i];
			if (candidate.position.x > best.position.x) {
				best = candidate;
			}
		}
		return best;
	}
	
	public static GameMode mode = GameMode.ORIGIN;
	public static int selectedTrack = 1;
	/**
	 * Only indices below trackNames.length are played. Larger values change nothing.
	 */
	public static void playTrack (int value) {
		if (value < trackNames.length) {
			selectedTrack = value;
			String resourceName = trackNames[selectedTrack];
			
			// decorate the title screen
			if (!GamePlayActivity.isRunning()) {
				// The "_title" suffix is added only when gameplay is not running.
				resourceName += "_title";
			}
			
			GameGlobals.music.play(resourceName);
		}
	}
	
	public static int totalScore () {
		int result = 0;
		for (int i = 0; i < runnerCount; ++i) {
			result += runners[i].getDistance();
		}
		return result;
	}
	
	public static boolean allFlagged () {
		boolean result = true;
		for (int i = 0; i < runnerCount; ++i) {
			result = result && runners[i].reachedEnd;
		}
		return result;
	}

	public static boolean anyFlagged () {
		boolean result = false;
		// With more than one runner, only the two array slots are checked.
		if (1 == runnerCount) {
			result = runners[0].reachedEnd;
		} else {
			result = runners[0].reachedEnd || runners[1].reachedEnd;
		}
		return result;
	}
	
	/** credits refill to five once a day */
	private static final int DAILY_CREDITS = 5;
	public static int getCredits() {
		resetDailyCredits();
		SharedPreferences preferences = getPreferences();
		// The daily refresh runs first, then the stored value is capped at 5. A missing key reads
		// as 0.
		return Math.min(preferences.getInt("credits", 0), 5);
	}

	private static SharedPreferences getPreferences () {
		Context appContext = GameGlobals.appContext;
		SharedPreferences preferences = appContext.getSharedPreferences("credits", Context.MODE_PRIVATE);
		return preferences;
	}

	private static void resetDailyCredits() {
		SharedPreferences preferences = getPreferences();
		long currentTime = System.currentTimeMillis();
		long lastReset = preferences.getLong("date", 0 /* forces first reset */);
		// "date" holds the next local midnight. A first call at 15:00 sees 0, stores the coming
		// midnight and saves 5. Calls later that day find the current time below it and do
		// nothing.
		if (currentTime > lastReset) {
			Calendar calendar = Calendar.getInstance();
			calendar.add(5 /* DATE */, 1 /* add 1 day */);
			calendar.set(Calendar.AM_PM, Calendar.AM);
			// HOUR_OF_DAY and HOUR are both zeroed with AM set, so the time lands on midnight at
			// the start of the next day.
			calendar.set(Calendar.HOUR_OF_DAY, 0 /* zero sets to 12 midnight */);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			SharedPreferences.Editor editor = getPreferences().edit();
			editor.putLong("date", calendar.getTimeInMillis());
			editor.commit();
			// Overwrites the count rather than adding to it, so unused credits do not carry over.
			saveCredits(DAILY_CREDITS);
		}
	}

	public static void spendCredit() {
		// Both spend and add go through getCredits, so the cap of 5 applies before the change. An
		// add at 5 stores 6, which the next read still shows as 5.
		int currentCredits = getCredits();
		saveCredits(currentCredits - 1);
	}

	public static void addCredit() {
		int currentCredits = getCredits();
		saveCredits(currentCredits + 1);
	}
	
	private static void saveCredits(int updatedCredits) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putInt("credits", updatedCredits);
		editor.commit();
	}

}
