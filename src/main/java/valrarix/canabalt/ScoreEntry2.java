package valrarix.canabalt;

/**
 * One leaderboard row: a player name and its score.
 */
public class ScoreEntry2 {
    public String name;
    public int score;

    public ScoreEntry2() {
    }

    public ScoreEntry2(String name, int score) {
        this.name = name;
        this.score = score;
    }
}
