/*
 * Holds one player's account details, plus best scores and pending score strings for each game
 * mode, kept separately for one and two players. The constructor fills every map for all GameMode
 * values, so the getters can unbox or cast without checking for a missing mode. Best-score maps
 * are keyed by the mode's uuid, while pending-score maps are keyed by the GameMode itself.
 * ProfileManager and ProfileParser persist and restore both through the public accessors.
 */
package valrarix.canabalt;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class Profile {
	public String agentName;
	public boolean online;
	public long profileId;
	public String email;
	public String secret;
	public boolean marketing;
	public Date lastPlayed;
	public UUID localId;
	public long obstaclesHit;
	
	private final HashMap bestScores1p;
	private final HashMap bestScores2p;
	private final HashMap pendingScores1p;
	private final HashMap pendingScores2p;
	
	/**
	 * Marks the placeholder entry: ProfileComparator sorts it last, and ProfileAdapter leaves its
	 * row's texts unset.
	 */
	public static final long SPECIAL_LOCAL_PROFILE = -1;
	
	public Profile() {
		agentName = "";
		online = true; 
		profileId = 0;
		email = "";
		secret = "";
		marketing = false;
		lastPlayed = null;
		
		// Random here; ProfileParser overwrites it for stored data from version 3 on.
		localId = UUID.randomUUID();
		obstaclesHit = 0;
		
		bestScores1p = new HashMap();
		bestScores2p = new HashMap();
		pendingScores1p = new HashMap();
		pendingScores2p = new HashMap();
		
		for(GameMode mode : GameMode.values()) {
			bestScores1p.put(mode.uuid, new Integer(0));
			bestScores2p.put(mode.uuid, new Integer(0));
			pendingScores1p.put(mode, "");
			pendingScores2p.put(mode, "");
		}	
	}
	
	public int getBestScore(GameMode gameType, int numPlayers) {
		// Any count above 1 picks the two-player map; 1, 0 or a negative count picks the
		// one-player map.
		HashMap list = numPlayers > 1 ? bestScores2p : bestScores1p;

		return (Integer) list.get(gameType.uuid);
	}
	
	public String getStorageKey() {
		// Agent "Ann" with id 42 gives "Ann42". This is the password for pending-score encryption,
		// so changing either field makes saved pending scores undecryptable.
		return agentName+String.valueOf(profileId);
	}
	
	public void updateBestScore(GameMode gameType, int numPlayers, int distance) {
		HashMap list = numPlayers > 1 ? bestScores2p : bestScores1p;
		
		int oldScore = (Integer)list.get(gameType.uuid);
		
		// Only a strictly higher distance replaces the stored best: a best of 300 and a distance
		// of 250 leave 300.
		if(oldScore < distance)
			list.put(gameType.uuid, distance);
	}
	
	public void setPendingScore(GameMode gameType, int numPlayers, String distances) {
		HashMap list = numPlayers > 1 ? pendingScores2p : pendingScores1p;
		
		// Replaces the whole pending string for the mode rather than appending to it.
		list.put(gameType, distances);
	}
	
	public String getPendingScore(GameMode gameType, int numPlayers) {
		HashMap list = numPlayers > 1 ? pendingScores2p : pendingScores1p;
		
		return (String)list.get(gameType);
	}
	
	public String toString() {
		return "{ Agent Name: " + agentName + ", Online: " + online + ", ID: " + profileId + "UUID: " + localId + ", Email: " + email + ", Secret: " + secret + ", Marketing: " + marketing + ", Last Played: " + lastPlayed.toString();
	}
}
