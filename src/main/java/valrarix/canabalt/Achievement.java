/*
 * Defines each achievement as an enum constant tied to a fixed UUID and, optionally, a secret
 * flag. The constructor runs during enum class initialization. It derives string resource IDs from
 * the lowercased constant name and registers each UUID with AchievementManager, so
 * GameGlobals.appContext must already be set when the enum is first touched. Unlocking, completion
 * checks and unlock times all go through AchievementManager, keyed by the local ID of
 * ProfileManager's first profile. Static helpers map a game mode and coop flag, or a UUID, back to
 * a constant.
 */
package valrarix.canabalt;

import android.content.res.Resources;

import valrarix.canabalt.engine.AchievementManager;
import valrarix.canabalt.engine.GameGlobals;

import java.util.Locale;
import java.util.UUID;

/**
 * Each Achievement has a name and a description. These are stored as string resources and
 * obtained using Android's resource loading system.
 */
public enum Achievement {
    
    FIND_MOTHERSHIP("2B84BA00-667D-11E2-BCFD-0800200C9A66"),
    
    FIND_DARKTOWER("2B84BA01-667D-11E2-BCFD-0800200C9A66"),
    
    FIND_VOLCANO("2B84BA02-667D-11E2-BCFD-0800200C9A66"),
    
    FIND_FORTRESS("2B84BA03-667D-11E2-BCFD-0800200C9A66"),
    
    FIND_DOMECITY("2B84BA04-667D-11E2-BCFD-0800200C9A66"),
    
    ENTERHALLWAY("2B84BA05-667D-11E2-BCFD-0800200C9A66"),
    
    WALKER("2B84BA06-667D-11E2-BCFD-0800200C9A66"),
    
    JUMPBUILDING("2B84BA07-667D-11E2-BCFD-0800200C9A66"),
    
    OBSTACLES("2B84BA08-667D-11E2-BCFD-0800200C9A66"),
    
    RUN_HALFMARATHON("2B84BA0A-667D-11E2-BCFD-0800200C9A66", true),
    
    RUN_MARATHON("2B84BA0B-667D-11E2-BCFD-0800200C9A66", true),
    
    RUN_HALFMARATHON_2P("32B4AC80-A224-11E2-9E96-0800200C9A66", true),
    RUN_MARATHON_2P("32B4AC81-A224-11E2-9E96-0800200C9A66", true),
    
    CHALLENGE_WINDOWS("2B84BA0C-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_WINDOWS_2P("2B84BA0D-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_BOMBS("2B84BA0E-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_BOMBS_2P("2B84BA0F-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_PURE("2B84BA10-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_PURE_2P("2B84BA11-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_LEGS("2B84E110-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_LEGS_2P("2B84E111-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_COLLAPSE("2B84E112-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_COLLAPSE_2P("2B84E113-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_INVISIBLE("2B84E114-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_INVISIBLE_2P("2B84E115-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_FAST("2B84E116-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_FAST_2P("2B84E117-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_OBSTACLES("2B84E118-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_OBSTACLES_2P("2B84E119-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_ALL("2B84E11A-667D-11E2-BCFD-0800200C9A66"),
    
    CHALLENGE_ALL_2P("2B84E11B-667D-11E2-BCFD-0800200C9A66");
    
    /**
     * Parsed once from the constant's string; it is the key for every AchievementManager call and
     * the suffix of the logged event name.
     */
    private final UUID uuid;
    
    /**
     * Android's getIdentifier yields 0 when no string resource of the derived name exists, so a
     * missing resource leaves 0 here rather than throwing.
     */
    public final int nameRes;
    public final int descRes;
    
    /**
     * Passed as true only by the four RUN_ constants; every other constant goes through the
     * one-argument constructor, which passes false.
     */
    public final boolean secret;
    
    private Achievement(String guid) {
        this(guid, false);
    }
    
    private Achievement(String guid, boolean secret) {
        this.uuid = UUID.fromString(guid);
        // Locale.ENGLISH keeps the lowercasing independent of the device language; FIND_MOTHERSHIP
        // gives achievement_find_mothership, to which _name and _desc are appended.
        String prefix = "achievement_" + this.toString().toLowerCase(Locale.ENGLISH);
        Resources res = GameGlobals.appContext.getResources();
        String pkg = GameGlobals.appContext.getPackageName();
        nameRes = res.getIdentifier(prefix + "_name", "string", pkg);
        descRes = res.getIdentifier(prefix + "_desc", "string", pkg);
        // Registration uses the name resource ID and happens once per constant while the enum is
        // initialized.
        AchievementManager.register(uuid, nameRes);
        this.secret = secret;
    }
    
    /**
     * Returns the challenge achievement for the given mode, or null if the mode has none.
     */
    public static Achievement forChallenge(GameMode mode, boolean coopMode) {
        Achievement result = null;
        // The switch has no default; each listed mode picks its _2P constant when coopMode is
        // true.
        switch (mode) {
        case WINDOWS:
            result = coopMode ? Achievement.CHALLENGE_WINDOWS_2P : Achievement.CHALLENGE_WINDOWS;
            break;
        case BOMBS:
            result = coopMode ? Achievement.CHALLENGE_BOMBS_2P : Achievement.CHALLENGE_BOMBS;
            break;
        case PURE:
            result = coopMode ? Achievement.CHALLENGE_PURE_2P : Achievement.CHALLENGE_PURE;
            break;
        case LEGS:
            result = coopMode ? Achievement.CHALLENGE_LEGS_2P : Achievement.CHALLENGE_LEGS;
            break;
        case COLLAPSE:
            result = coopMode ? Achievement.CHALLENGE_COLLAPSE_2P : Achievement.CHALLENGE_COLLAPSE;
            break;
        case INVISIBLE:
            result = coopMode ? Achievement.CHALLENGE_INVISIBLE_2P : Achievement.CHALLENGE_INVISIBLE;
            break;
        case FAST:
            result = coopMode ? Achievement.CHALLENGE_FAST_2P : Achievement.CHALLENGE_FAST;
            break;
        case OBSTACLES:
            result = coopMode ? Achievement.CHALLENGE_OBSTACLES_2P : Achievement.CHALLENGE_OBSTACLES;
            break;
        }
        return result;
    }
    
    public static Achievement fromUuid(UUID uuid) {
        // Linear scan over all constants; a null argument throws NullPointerException because
        // equals is called on it.
        for (Achievement a : values()) {
            if (uuid.equals(a.uuid)) return a;
        }
        return null;
    }
    
    public static void syncAll() {
        AchievementManager.load();
    }
    
    /**
     * Increments the profile's obstacle counter and unlocks OBSTACLES once it reaches 50.
     */
    public static void recordObstacleHit() {
        // The counter keeps rising past 50, so unlock is called again on every later hit.
        Profile profile = ProfileManager.getFirstProfile();
        profile.obstaclesHit++;
        if (profile.obstaclesHit >= 50) {
            Achievement.OBSTACLES.unlock();
        }
    }
    
    /**
     * Unlocks this achievement for the current profile and logs the event when the unlock succeeds.
     */
    public void unlock() {
        // Nothing is unlocked or logged in the free version.
        if (!GameGlobals.controls.isFreeVersion()) {
            // The event is logged only when AchievementManager.unlock returns true.
            if (AchievementManager.unlock(
                    ProfileManager.getFirstProfile().localId, uuid)) {
                GameGlobals.logEvent("Achievements/" + uuid);
            }
        }
    }
    
    /**
     * Like unlock and getUnlockTime, this only ever consults the first profile.
     */
    public boolean isUnlocked() {
        return AchievementManager.isComplete(ProfileManager.getFirstProfile().localId, uuid);
    }
    
    public long getUnlockTime() {
        return AchievementManager.getUnlockTime(
                ProfileManager.getFirstProfile().localId, uuid);
    }

}
