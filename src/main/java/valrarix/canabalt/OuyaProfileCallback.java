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
						activity.profile.email, activity.profile.password, activity.profile.agentName, activity.profile.ouyaId);
			else
				activity.createProfile();
		} else {
			activity.continueAfterRegister();
		}
	}

	@Override
	public void onPasswordUniqueTimed(int reqId, boolean success, long startTime) {
		// Logic varies depending on what the check was for.
		if (reqId == 0) {
			if (success) {
				// The timed check stores its start time as the profile's creation time before
				// finishing.
				activity.profile.createdTime = startTime;
				activity.finishProfile();
			} else
				activity.continueAfterRegister();
		} else
			activity.continueAfterRegister();
	}

	@Override
	public void onScoreSubmitted(int reqId, boolean success, GameMode mode,	int score) { }
}
