/*
 * SAX handler that rebuilds ProfileManager.profiles from the XML that saveProfiles writes. Each
 * profile element creates and appends a Profile. The gametype elements after it update that same
 * profile: as best scores outside a pending_scores element, and as decrypted pending strings
 * inside one. The inPendingScores flag, set on entering pending_scores and cleared on leaving, is
 * what tells the two kinds apart. ProfileManager.profileVersion must be set before parsing, since
 * it gates which attributes are read.
 */
package valrarix.canabalt;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ProfileParser extends DefaultHandler {
	/**
	 * Every version from 4 up enables all the optional attributes read below.
	 */
	static final int CURRENT_VERSION = 6;
	
	private Profile currentProfile;
	private boolean inPendingScores = false;
	
	/**
	 * Text content is ignored; all data comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endElement(String uri, String localName, String name)
			{
		if(localName.equals("pending_scores")) {
			inPendingScores = false;
		}
	}

	@Override
	public void startDocument() {
		// Starts from an empty list on every parse, dropping any profiles already in memory.
		ProfileManager.profiles = new ArrayList();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if (localName.equals("profile")) {
			currentProfile = new Profile();
			
			currentProfile.agentName = attributes.getValue("agent_name");
			currentProfile.online = Boolean.parseBoolean(attributes.getValue("online"));
			currentProfile.profileId = Integer.parseInt(attributes.getValue("id"));
			currentProfile.email = attributes.getValue("email");
			currentProfile.secret = attributes.getValue("secret");
			currentProfile.marketing = Boolean.parseBoolean(attributes.getValue("marketing"));
			long lastPlayedMillis = Long.parseLong(attributes.getValue("last_played"));
			currentProfile.lastPlayed = new Date(lastPlayedMillis);
			
			if(ProfileManager.profileVersion >= 3) { // local_id is only stored from version 3 on
				currentProfile.localId = UUID.fromString(attributes.getValue("local_id"));
			}
			
			// Older data keeps the constructor defaults: a random localId below version 3, and
			// zero obstacles below version 4.
			if(ProfileManager.profileVersion >= 4) {
				currentProfile.obstaclesHit = Long.parseLong(attributes.getValue("stats_obstacles_hit"));
			}
			
			ProfileManager.profiles.add(currentProfile);
		} else if(localName.equals("gametype")) {
			UUID gameType = UUID.fromString(attributes.getValue("id"));
			GameMode mode = null;
			
			// Linear search by uuid; an id that matches no GameMode leaves mode null, and the
			// element is skipped.
			for(GameMode possibleMode : GameMode.values()) {
				if(gameType.equals(possibleMode.uuid)) {
					mode = possibleMode;
					break;
				}
			}
			
			if(mode != null) {
				if(inPendingScores == false) {
					// updateBestScore only raises the constructor's 0, so a negative stored score
					// reads as 0.
					currentProfile.updateBestScore(mode, 1, Integer.valueOf(attributes.getValue("score1p")));
					currentProfile.updateBestScore(mode, 2, Integer.valueOf(attributes.getValue("score2p")));
				} else {				
					try {
						// The storage key is built from the name and id just read for this
						// profile, so it matches the one used to save only if both are unchanged.
						String distances1p = AesHelper.decryptString(currentProfile.getStorageKey(), attributes.getValue("score1p"));
						currentProfile.setPendingScore(mode, 1, distances1p);
						String distances2p = AesHelper.decryptString(currentProfile.getStorageKey(), attributes.getValue("score2p"));
						currentProfile.setPendingScore(mode, 2, distances2p);
					} catch (Exception e) {
						currentProfile.setPendingScore(mode, 1, "");
						currentProfile.setPendingScore(mode, 2, "");
					}
				}
			}
		} else if(localName.equals("pending_scores")) {
			inPendingScores = true;
		}
	}
}
