package valrarix.canabalt;

/**
 * Receives a leaderboard. scores is only meaningful when result is 0.
 */
public interface ScoresCallback2 {
    void onScoresLoaded(int result, ScoreEntry2[] scores);
}
