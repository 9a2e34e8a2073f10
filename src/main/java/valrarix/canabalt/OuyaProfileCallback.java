package valrarix.canabalt;

/**
 * Only password-uniqueness and registration results act. Result 0 (the server answered) drives
 * profile creation, and any other result continues after registration.
 */
class OuyaProfileCallback implements ResultCallback {
	
	final MenuOuyaProfileActivity activity;
	
	OuyaProfileCallback(MenuOuyaProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEmailLookup(int result, boolean success) { }

	@Override
	public void onEmailLookupTimed(int result, boolean success, long time) { }

	@Override
	public void onPasswordUnique(int result, boolean success) {
		if (result == 0) {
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
	public void onAgentRegistered(int result, boolean success, long agentId) {
		if (result == 0) {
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
	public void onScoreSubmitted(int result, boolean success, GameMode mode,	int players) { }
}
