package valrarix.canabalt;

/**
 * Settles a profile's pending scores after an upload. distance is the new score the upload carried,
 * or -1 when only the pending scores were sent again.
 */
class ScoreReportCallback implements ResultCallback {
	private final Profile profile;
	private final int distance;
	
	ScoreReportCallback(Profile p, int distance) {
		this.profile = p;
		this.distance = distance;
	}

	@Override
	public void onEmailLookup(int result, boolean exists) { }

	@Override
	public void onEmailLookupTimed(int result, boolean exists, long time) { }

	@Override
	public void onPasswordUnique(int result, boolean unique) { }

	@Override
	public void onAgentRegistered(int result, boolean success, long agentId) { }

	/**
	 * Accepted: nothing is pending any more. Otherwise a new distance joins the pending string,
	 * which always ends in ",", since the next upload appends a distance to it.
	 */
	@Override
	public void onScoreSubmitted(int result, boolean success, GameMode mode, int players) {
		if(result == 0 && success) {
			profile.setPendingScore(mode, players, "");
		} else if(distance >= 0) {
			profile.setPendingScore(mode, players, profile.getPendingScore(mode, players) + distance + ",");
		}
		
		// The game saved the profiles before this reply arrived.
		ProfileManager.saveProfiles();
	}
}
