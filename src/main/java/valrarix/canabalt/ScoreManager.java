/*
 * Keeps the local high-score tables, one ScoreEntry list per GameMode for one player and one for
 * two, and persists them as XML in shared preferences. addScore appends an entry, re-sorts that
 * list best first and saves. It then raises the profile's best score and, for online profiles,
 * submits the pending distances through AgentServerClient. uploadPendingScores resends each
 * non-empty pending string for both player counts. loadScores must run first, since it stores the
 * context that saving and uploads use.
 */
package valrarix.canabalt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import valrarix.canabalt.engine.GameGlobals;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ScoreManager {
	/**
	 * Keyed by GameMode; readers cast each value to ArrayList.
	 */
	static HashMap scores1p;
	static HashMap scores2p;
	
	private static Context context;
	
	public static void saveScores() {
		boolean isLicensed = GameGlobals.controls.isFreeVersion();
		
		// Scores are written only when isFreeVersion() returns false.
		if(!isLicensed) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			
			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "scores");
				serializer.attribute("", "version", "1");
				
				for(GameMode mode : GameMode.values()) {
					writeScoreList(serializer, mode, 1, (ArrayList)scores1p.get(mode));
					writeScoreList(serializer, mode, 2, (ArrayList)scores2p.get(mode));
				}
	
				serializer.endTag("", "scores");
				serializer.endDocument();
							
				SharedPreferences prefs = context.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				
				ed.putString("score_list", writer.toString());
				// Reached only after serialization finishes; on an exception the previously stored
				// list stays.
				ed.commit();
			} catch (Exception ex) {
				Log.e("Canabalt", "Error writing score data to XML");
				ex.printStackTrace();
			}
		}
	}
	
	public static void loadScores(Context ctx) {		
		context = ctx;

		SharedPreferences prefs = context.getSharedPreferences("ApplicationPrefs", Context.MODE_PRIVATE);
		// With nothing stored, an empty scores element is parsed.
		String scoreListXml = prefs.getString("score_list", "<scores></scores>");
		
		try {
			Xml.parse(scoreListXml, new ScoreXmlHandler());
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	static public void uploadPendingScores(Profile p) {
		if(p.online) {
			// i takes 1 and then 2, covering the one-player and two-player pending strings.
			for(int i = 1; i < 3; ++i) {
				for(GameMode mode : GameMode.values()) {
					String distanceString = p.getPendingScore(mode, i);
					
					// An empty pending string means nothing is waiting to upload for that mode and
					// player count.
					if(!distanceString.contentEquals("")) {
						ScoreRequest serverRequest = new ScoreRequest(mode, i, p.profileId, distanceString);
						// Passes -1 where addScore passes the new distance, since these requests
						// carry no new run.
						ScoreReportCallback callback = new ScoreReportCallback(p, -1);
						AgentServerClient.startScoreSubmit(callback, context, serverRequest);
					}
				}
			}
		}
	}
	
	static public void addScore(Profile p, int distance, GameMode mode, int players) {
		boolean isLicensed = GameGlobals.controls.isFreeVersion();
		
		// Same gate as saveScores: when isFreeVersion() is true, nothing is recorded, submitted or
		// counted toward the best score.
		if(!isLicensed) {
			// Add the score
			ScoreEntry entry = new ScoreEntry();
			entry.agentName = p.agentName;
			entry.distance = distance;
	
			entry.timestamp = new Date();
			
			ArrayList list = getScoreList(mode, players);
			list.add(entry);
			// Sorting after every add keeps each list highest distance first, with ties newest
			// first, so the 100-entry caps keep the top scores.
			Collections.sort(list, new ScoreEntryComparator());
	
			saveScores();
			// The best score lives in the profile, so saveScores doesn't persist it.
			p.updateBestScore(mode, players, distance);
			
			if(p.online) {
				// The distance is appended to the pending text: "" and 500 give "500". The
				// profile's pending string itself isn't changed here.
				String pendingScore = p.getPendingScore(mode, players) + String.valueOf(distance);
				ScoreRequest serverRequest = new ScoreRequest(mode, players, p.profileId, pendingScore);
				ScoreReportCallback callback = new ScoreReportCallback(p, distance);
				AgentServerClient.startScoreSubmit(callback, context, serverRequest);
			}
		}
	}
	
	static private void writeScoreList(XmlSerializer serializer, GameMode mode, int players, ArrayList list) throws IOException {
		int listCount = list.size();
		// Only the first 100 entries are written, so lower scores are gone after the next load.
		if(listCount > 100) {
			listCount = 100;
		}
		
		for(int i = 0; i < listCount; i++) {
			serializer.startTag("", "score");
			serializer.attribute("", "agent_name", ((ScoreEntry)list.get(i)).agentName);
			serializer.attribute("", "distance", String.valueOf(((ScoreEntry)list.get(i)).distance));
			serializer.attribute("", "timestamp", String.valueOf(((ScoreEntry)list.get(i)).timestamp.getTime()));
			serializer.attribute("", "players", String.valueOf(players));
			serializer.attribute("", "gametype", mode.uuid.toString());
			serializer.endTag("", "score");
		}
	}
	
	static public LeaderboardEntry[] getTopScores(GameMode mode, int players) {			
		ArrayList list = getScoreList(mode, players);
		int count = list.size();
		// 150 entries give an array of 100; an empty list gives a zero-length array.
		if(count > 100) {
			count = 100;
		}
		
		LeaderboardEntry[] result = new LeaderboardEntry[count];
		
		for(int i = 0; i < count; ++i) {
			result[i] = new LeaderboardEntry(((ScoreEntry)list.get(i)).agentName, ((ScoreEntry)list.get(i)).distance);
		}
		
		return result;
	}
	
	static ArrayList getScoreList(GameMode mode, int players) {		
		// Returns the live list, so addScore's add and sort change the table in place; players > 1
		// picks the two-player map.
		return (players > 1 ? (ArrayList)scores2p.get(mode) : (ArrayList)scores1p.get(mode));
	}
}
