package valrarix.canabalt;

import android.view.View;
import android.widget.TextView;

import fishapp.canrunrun33.R;

import java.security.SecureRandom;

/**
 * Form for a new agent, opened from the profile picker's placeholder row. The agent is registered
 * online as on MenuOuyaProfileActivity (kept offline when the server cannot be reached), then
 * added, selected and saved. The e-mail field also asks the server for a lost secret.
 */
public class ProfileCreatorActivity extends BaseActivity implements ResultCallback
{
	Profile profile;

	private void setMessage(int id)
	{
		((TextView)findViewById(R.id.profilecreator_msg)).setText(id);
	}

	private String getField(int id)
	{
		return String.valueOf(((TextView)findViewById(id)).getText());
	}

	private void createProfile()
	{
		// Secret: agent name followed by nine random digits, as on MenuOuyaProfileActivity.
		SecureRandom random = new SecureRandom();
		StringBuilder secret = new StringBuilder(profile.agentName);

		for (int i = 0; i < 9; i++)
			secret.append(random.nextInt(10));

		profile.secret = secret.toString();

		AgentServerClient.startCheckAgent(this, this, profile.secret);
	}

	private void finishProfile()
	{
		ProfileManager.selectProfile(ProfileManager.addProfile(profile));
		ProfileManager.saveProfiles();
		finish();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.profile_creator;
	}

	public void onContinueClicked(View v)
	{
		String agentName = getField(R.id.profilecreator_name);

		if (agentName.matches("[a-zA-Z]{1}[\\w\\-]{2,15}"))
		{
			v.setEnabled(false);
			setMessage(R.string.outaprofile_registering);
			profile = new Profile();
			profile.agentName = agentName;
			profile.email = getField(R.id.profilecreator_email);
			createProfile();
		}
		else
			setMessage(R.string.profilecreator_error_blankagentname_text);
	}

	public void onLostSecretClicked(View v)
	{
		setMessage(R.string.loading);
		AgentServerClient.startLostSecret(this, this, getField(R.id.profilecreator_email));
	}

	@Override
	public void onEmailLookup(int result, boolean exists)
	{
		if (0 != result)
			setMessage(R.string.connection_error);
		else
			setMessage(exists ? R.string.profilecreator_lostsecret_sent : R.string.profilecreator_lostsecret_unknown);
	}

	@Override
	public void onEmailLookupTimed(int result, boolean exists, long time) { }

	@Override
	public void onPasswordUnique(int result, boolean unique)
	{
		// As OuyaProfileCallback: a unique secret registers the agent, a taken one draws a new
		// secret, and no reply keeps the agent offline.
		if (0 != result)
		{
			profile.online = false;
			finishProfile();
		}
		else if (unique)
			AgentServerClient.startCreateAgent(this, this, profile.email, profile.secret, profile.agentName, profile.marketing);
		else
			createProfile();
	}

	@Override
	public void onAgentRegistered(int result, boolean success, long id)
	{
		// The registration reply carries the new agent's id.
		if (0 == result && success)
			profile.profileId = id;
		else
			profile.online = false;
		finishProfile();
	}

	@Override
	public void onScoreSubmitted(int result, boolean success, GameMode mode, int players) { }
}
