package valrarix.canabalt;

/**
 * Only password-uniqueness results act. Request id 0 drives profile creation, and any other id
 * continues after registration.
 */
class OuyaProfileCallback implements ResultCallback {
	
	final MenuOuyaProfileActivity activity;
	
	OuyaProfileCallback(MenuOuyaProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEmailLookup(int reqId, boolean success) { }

	@Override
	public void onEmailLookupTimed(int reqId, boolean success, long startTime) { }

	@Override
	public void onPasswordUnique(int reqId, boolean success) {
		if (reqId == 0) {
			// A unique password starts agent creation with the profile details. Otherwise
			// createProfile is called.
			if (success)
				AgentServerClient.startCreateAgent(activity.callback, activity,
						activity.profile.email, activity.profile.secret, activity.profile.agentName, activity.profile.marketing);
			else
				activity.createProfile();
		} else {
			activity.continueAfterRegister();
		}
	}

	@Override
	public void onPasswordUniqueTimed(int reqId, boolean success, long agentId) {
		// Logic varies depending on what the check was for.
		if (reqId == 0) {
			if (success) {
				// The registration's reply carries the new agent's server id, stored before
				// finishing.
				activity.profile.profileId = agentId;
				activity.finishProfile();
			} else
				activity.continueAfterRegister();
		} else
			activity.continueAfterRegister();
	}

	@Override
	public void onScoreSubmitted(int reqId, boolean success, GameMode mode,	int score) { }
}
