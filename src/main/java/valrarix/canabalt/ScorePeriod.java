/*
 * Leaderboard time spans. LOCAL reads stored scores and ALL_TIME reads the on-earth board.
 */
package valrarix.canabalt;

public enum ScorePeriod {
    LOCAL,
    DAILY,
    WEEKLY,
    MONTHLY,
    ALL_TIME
}
