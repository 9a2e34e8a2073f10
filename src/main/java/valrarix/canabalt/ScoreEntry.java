/*
 * One local score record: agent name, distance and time recorded. The constructor leaves timestamp
 * null, so toString needs it set first.
 */
package valrarix.canabalt;

import java.util.Date;

public class ScoreEntry {
	public String agentName;
	public int distance;
	public Date timestamp;
	
	public ScoreEntry() {
		agentName = "";
		distance = 0;
		timestamp = null;
	}
	
	public String toString() {
		return "{ Agent Name: " + agentName + ", Distance: " + distance + ", Timestamp: " + timestamp.toString() + " }";
	}
}
