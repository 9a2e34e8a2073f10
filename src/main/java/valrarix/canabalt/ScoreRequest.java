package valrarix.canabalt;

/**
 * One score upload: the board (mode and player count), the agent's server id, and the distances
 * to post.
 */
public class ScoreRequest {
    public final GameMode mode;
    public final int players;
    public final long id;
    public final String distances;

    public ScoreRequest(GameMode mode, int players, long id, String distances) {
        this.mode = mode;
        this.players = players;
        this.id = id;
        this.distances = distances;
    }
}
