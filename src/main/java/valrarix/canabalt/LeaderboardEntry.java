/*
 * One leaderboard row: a player name and an integer score, both public and mutable.
 */
package valrarix.canabalt;

public class LeaderboardEntry {
    public String name;
    public int score;

    public LeaderboardEntry() {
    }

    public LeaderboardEntry(String name, int score) {
        this.name = name;
        this.score = score;
    }
}
