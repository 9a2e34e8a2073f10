/*
 * Reports the outcome of agent server requests: each method gets an integer status, 0 when the
 * request and reply both worked, plus the answer.
 */
package valrarix.canabalt;

public interface ResultCallback {
    void onEmailLookup(int result, boolean exists);

    void onEmailLookupTimed(int result, boolean exists, long time);

    void onPasswordUnique(int result, boolean unique);

    void onAgentRegistered(int result, boolean success, long agentId);

    void onScoreSubmitted(int result, boolean success, GameMode mode, int players);
}
