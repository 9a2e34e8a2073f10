/*
 * Callback that a score fetch hands its status code and leaderboard entries to.
 */
package valrarix.canabalt;

public interface LeaderboardCallback {
    void onScoresLoaded(int result, LeaderboardEntry[] scores);
}
