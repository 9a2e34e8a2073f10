/*
 * Keeps achievement definitions and per-user achievement state in static maps shared by the whole
 * process, restores that state from an encrypted XML string in SharedPreferences, and passes save
 * requests to an AchievementSaver thread started when the class initializes. All register calls
 * must come first: any call that goes through getUser, including unlock, isComplete and
 * getUnlockTime, adds a user entry, and after that register throws. Looking up an achievement the
 * user has no entry for gives false or 0 rather than an exception.
 */
package valrarix.canabalt.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import valrarix.canabalt.AesHelper;

import java.util.HashMap;
import java.util.UUID;

import org.xml.sax.SAXException;

public class AchievementManager {
    static final HashMap<UUID, AchievementDefinition> achievementsById;
    static final HashMap<UUID, UserAchievements> usersById;
    static AchievementListener listener;
    private static final AchievementSaver worker;

    /**
     * A missing or empty stored value leaves the maps untouched. A decryption failure is logged
     * and returns before parsing, and a parse failure is logged rather than thrown.
     */
    public static void load() {
        SharedPreferences storage = GameGlobals.appContext.getSharedPreferences("achievements", Context.MODE_PRIVATE);

        String encryptedString = storage.getString("achievements", "");
        if (!isNullOrEmpty(encryptedString)) {
            final String xmlPacket;
            try {
                xmlPacket = AesHelper.decryptString("android.intent.action.VIEWandroid.intent.category.DEFAULT", encryptedString);
            } catch (Exception e) {
                Log.w("CanabaltEngine", "AchievementManager: Error decrypting achievements");
                return;
            }

            try {
                Xml.parse(xmlPacket, new AchievementXmlHandler());
            } catch (SAXException e) {
                Log.w("CanabaltEngine", "AchievementManager: Error parsing achievements");
            }
        }
    }

    public static void setListener(AchievementListener value) {
        listener = value;
    }

    /**
     * Throws once any user entry exists. A duplicate id is logged and ignored, so the first name
     * resource is kept.
     */
    public static void register(UUID uuid, int nameRes) {
        if (usersById.isEmpty() == false)
            throw new RuntimeException("Can't add Achievements after users are registered");

        if (achievementsById.containsKey(uuid)) {
            Log.w("CanabaltEngine", "AchievementManager: Redundant achievement: " + uuid);
            return;
        }

        AchievementDefinition definition = new AchievementDefinition(uuid, nameRes);
        achievementsById.put(uuid, definition);
    }

    public static boolean isNullOrEmpty(final String value)	{
        // contentEquals("") is true only for a zero-length string, so whitespace counts as
        // content.
        return null==value || value.contentEquals("");
    }

    public static boolean unlock(UUID userId, UUID achievementId) {
        UserAchievements userAchievements = getUser(userId);
        Achievement achievementState = userAchievements.achievements.get(achievementId);

        // Two cases reach here: the id was registered but the user's map has no entry for it, or
        // the id was never registered, which logs a second warning; both return false.
        if (null == achievementState) {
            Log.w("CanabaltEngine", String.format("AchievementManager: Undefined achievement %s for user %s", achievementId, userId));
            if (achievementsById.containsKey(achievementId) == false)
                Log.w("CanabaltEngine", String.format("AchievementManager: Undefined achievement %s", achievementId));
            return false;
        }

        return achievementState.unlock();
    }

    static UserAchievements getUser(final UUID userId) {
        // An unknown id gets a fresh UserAchievements stored under it, so later calls for that id
        // see the same object.
        UserAchievements userAchievements = usersById.get(userId);
        if (null == userAchievements) {
            userAchievements = new UserAchievements(userId);

            synchronized (usersById) {
                usersById.put(userId, userAchievements);
            }
        }

        return userAchievements;
    }

    static {
        // Started once, on first use of the class; requestSave only forwards to this worker.
        worker = new AchievementSaver();
        worker.start();

        achievementsById = new HashMap<UUID, AchievementDefinition>();
        usersById = new HashMap<UUID, UserAchievements>();
        listener = null;
    }

    public static void requestSave() {
        worker.requestSave();
    }

    static boolean equalStrings(String a, String b) {
        // Two nulls count as equal and a single null as unequal; otherwise characters are
        // compared, so two distinct String objects holding "a" are equal.
        return a == null && b == null
            || a != null && b != null && a.contentEquals(b);
    }

    public static boolean isComplete(UUID userId, UUID achievementId) {
        UserAchievements userAchievements = getUser(userId);
        Achievement achievementState = userAchievements.achievements.get(achievementId);

        // A missing entry leaves achievementState null, and the caught NullPointerException turns
        // that into false.
        try { return achievementState.isUnlocked(); } catch (NullPointerException nullPointer) { return false; }
    }

    public static long getUnlockTime(UUID userId, UUID achievementId) {
        UserAchievements userAchievements = getUser(userId);
        Achievement achievementState = userAchievements.achievements.get(achievementId);

        // Same pattern as isComplete: no entry gives an unlock time of 0.
        try { return achievementState.getUnlockTime(); } catch (NullPointerException nullPointer) { return 0; }
    }
}
