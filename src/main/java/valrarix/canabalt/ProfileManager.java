/*
 * Keeps the app-wide static profile list and persists it as XML in shared preferences.
 * loadProfiles must run first. It stores the context that saveProfiles needs, has ProfileParser
 * rebuild the list, adds a placeholder when nothing loaded, sorts, and selects index 0. Selecting
 * a profile stamps it with the current time, re-sorts, saves, and starts uploading its pending
 * scores. The comparator keeps the placeholder last, which addProfile relies on when inserting.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import fishapp.canrunrun33.R;
import valrarix.canabalt.engine.GameGlobals;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ProfileManager {
	/**
	 * Version of the stored data being read; ProfileParser uses it to skip attributes that older
	 * data lacks.
	 */
	static int profileVersion = 1;
	/**
	 * Replaced with a new list by ProfileParser.startDocument on every parse.
	 */
	static ArrayList profiles;
	
	private static Context context;
	
	public static int addProfile(Profile p) {
		int result = -1;
		
		if(p != null) {
			p.lastPlayed = new Date();
			// Inserts just before the last entry, which sorting keeps as the placeholder. The list
			// must hold at least one entry, or size() - 1 is -1 and add throws.
			profiles.add(profiles.size() - 1, p);
			// This is the index at insertion time; a later selectProfile re-sorts the list and can
			// move the profile.
			result = profiles.indexOf(p);
		}
		
		return result;
	}
	
	public static Profile getProfile(int index) {
		Profile result = null;
		
		// Indices at or past the end give null instead of throwing.
		if(index < profiles.size())
			result = (Profile)profiles.get(index);
		
		return result;
	}
	
	public static void saveProfiles() {
		boolean isLicensed = GameGlobals.controls.isFreeVersion();
		
		// Profiles are written only when isFreeVersion() returns false; otherwise the call does
		// nothing.
		if(!isLicensed) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			int profileCount = profiles.size();
			
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "profiles");
				
				for(int i = 0; i < profileCount; i++) {
					Profile p = (Profile)profiles.get(i);
					
					serializer.startTag("", "profile");
					serializer.attribute("", "agent_name", p.agentName);
					serializer.attribute("", "online", String.valueOf(p.online));
					serializer.attribute("", "id", String.valueOf(p.profileId));
					serializer.attribute("", "email", p.email);
					serializer.attribute("", "secret", p.secret);
					serializer.attribute("", "marketing", String.valueOf(p.marketing));
					// Every profile needs lastPlayed set, since getTime is called on it.
					serializer.attribute("", "last_played", String.valueOf(p.lastPlayed.getTime()));
					serializer.attribute("", "local_id", p.localId.toString());
					serializer.attribute("", "stats_obstacles_hit", String.valueOf(p.obstaclesHit));
					
					for(GameMode mode : GameMode.values()) {
						serializer.startTag("", "gametype");
						serializer.attribute("", "id", String.valueOf(mode.uuid));
						serializer.attribute("", "score1p", String.valueOf(p.getBestScore(mode, 1)));
						serializer.attribute("", "score2p", String.valueOf(p.getBestScore(mode, 2)));
						serializer.endTag("", "gametype");
					}
					
					serializer.startTag("", "pending_scores");
					for(GameMode mode : GameMode.values()) {
						serializer.startTag("", "gametype");
						serializer.attribute("", "id", String.valueOf(mode.uuid));
						
						// The key depends on agentName and profileId as they are at save time,
						// which ProfileParser must reproduce to decrypt.
						serializer.attribute("", "score1p", AesHelper.encryptString(p.getStorageKey(), String.valueOf(p.getPendingScore(mode, 1))));
						serializer.attribute("", "score2p", AesHelper.encryptString(p.getStorageKey(), String.valueOf(p.getPendingScore(mode, 2))));
						serializer.endTag("", "gametype");
					}
					serializer.endTag("", "pending_scores");
					
					serializer.endTag("", "profile");
				}
				serializer.endTag("", "profiles");
				serializer.endDocument();
							
				SharedPreferences prefs = context.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				
				ed.putString("profile_list", writer.toString());
				// Records ProfileParser.CURRENT_VERSION (6), not profileVersion, so the next load
				// reads all the version-gated attributes.
				ed.putInt("profile_version", ProfileParser.CURRENT_VERSION);
				// Reached only after the whole document is serialized; an exception above skips
				// the commit and leaves the previous stored list.
				ed.commit();
			} catch (Exception ex) {
				Log.e("Canabalt", "Error writing profile data.");
				ex.printStackTrace();
			}
		}
	}
	
	public static void loadProfiles(Context ctx) {
		context = ctx;
		
		SharedPreferences prefs = context.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
		// With nothing stored, the empty profiles element parses to an empty list, which triggers
		// the placeholder below.
		String profileListXml = prefs.getString("profile_list", "<profiles></profiles>");
		// An absent version counts as 1, so ProfileParser skips local_id and stats_obstacles_hit.
		profileVersion = prefs.getInt("profile_version", 1);
		
		try {
			Xml.parse(profileListXml, new ProfileParser());
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
		if(getProfileCount() == 0) {
			Log.d("Canabalt", "Creating default profile.");
			
			Profile defaultProfile = new Profile();
			defaultProfile.agentName = context.getString(R.string.profiles_newprofile);
			defaultProfile.online = false;
			defaultProfile.profileId = Profile.SPECIAL_LOCAL_PROFILE;
			defaultProfile.email = "";
			defaultProfile.secret = "";
			defaultProfile.marketing = false;
			defaultProfile.lastPlayed = new Date();
			// A fixed UUID, so every placeholder created here gets the same localId.
			defaultProfile.localId = UUID.fromString("824CD5A0-6670-11E2-BCFD-0800200C9A66");
			
			profiles.add(defaultProfile);
		}
		
		Collections.sort(profiles, new ProfileComparator());
		
		// Selecting also saves, so a newly created placeholder is persisted at once.
		selectProfile(0);
	}
	
	public static int getProfileCount() {
		return profiles.size();
	}
	
	public static void selectProfile(int index) {
		if(index >= 0 && index < profiles.size()) {
			Profile p = (Profile)profiles.get(index);
			
			p.lastPlayed = new Date();
			// Stamping the current time makes this profile the most recently played, so the sort
			// moves it to index 0; the placeholder stays last whatever its time.
			Collections.sort(profiles, new ProfileComparator());
			saveProfiles();
			
			// Runs after saving, using the pending strings that were just written.
			ScoreManager.uploadPendingScores(p);
		}
	}
	
	public static ArrayList getProfiles() {
		// Returns the live list, so callers' changes alter the shared state.
		return profiles;
	}
	
	public static Profile getFirstProfile() {
		Profile p = null;
		
		// Index 0 holds the most recently played non-placeholder profile, or the placeholder when
		// it is the only entry.
		if(profiles.size() > 0)
			p = (Profile)profiles.get(0);
		
		return p;
	}
}
