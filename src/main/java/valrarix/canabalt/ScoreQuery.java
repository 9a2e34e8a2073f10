/*
 * Fixed request for one leaderboard: period, game mode and player count, where any count above one
 * picks the two-player boards.
 */
package valrarix.canabalt;

public class ScoreQuery {
    public final ScorePeriod period;
    public final GameMode mode;
    public final int players;

    public ScoreQuery(ScorePeriod period, GameMode mode, int players) {
        this.period = period;
        this.mode = mode;
        this.players = players;
    }
}
