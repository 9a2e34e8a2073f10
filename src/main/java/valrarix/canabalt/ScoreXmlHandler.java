/*
 * Rebuilds ScoreManager's static score maps while a SAX parser walks the stored XML. startDocument
 * replaces both maps, startElement adds each score element to the list for its mode and player
 * count, and endDocument sorts the one and two player lists. The three callbacks must run in
 * document order, because elements are added to lists that startDocument created.
 */
package valrarix.canabalt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that rebuilds ScoreManager's lists from the stored "score_list" XML. Every mode gets
 * a list, even with no scores stored.
 */
class ScoreXmlHandler extends DefaultHandler {
	@Override
	public void startDocument() {
		ScoreManager.scores1p = new HashMap();
		ScoreManager.scores2p = new HashMap();
		
		for(GameMode mode : GameMode.values()) {
			ScoreManager.scores1p.put(mode, new ArrayList());
			ScoreManager.scores2p.put(mode, new ArrayList());
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// Matched on localName, not on the qualified name.
		if (localName.equals("score")) {
			GameMode mode = GameMode.fromUuid(UUID.fromString(attributes.getValue("gametype")));
			
			// Unknown mode ids are skipped.
			if(mode != null) {
				ScoreEntry entry = new ScoreEntry();
				entry.agentName = attributes.getValue("agent_name");
				// A non-numeric distance, timestamp or players value throws NumberFormatException,
				// which ends the parse.
				entry.distance = Integer.parseInt(attributes.getValue("distance"));
				// The timestamp is read as milliseconds since the epoch.
				entry.timestamp = new Date(Long.parseLong(attributes.getValue("timestamp")));
				
				ScoreManager.getScoreList(mode, Integer.parseInt(attributes.getValue("players"))).add(entry);
			}
		}
	}

	@Override
	public void endDocument() {
		for(GameMode mode : GameMode.values()) {
			// Only the one and two player lists are sorted.
			Collections.sort(ScoreManager.getScoreList(mode, 1), new ScoreEntryComparator());
			Collections.sort(ScoreManager.getScoreList(mode, 2), new ScoreEntryComparator());
		}
	}
}
