/*
 * Profile setup screen that either asks for an agent name or registers one taken from the first
 * stored profile. A valid typed name, or an offline first profile other than the special local
 * one, goes to registerProfile. registerProfile builds the profile field, and createProfile starts
 * an agent check through AgentServerClient with the shared callback. finishProfile and
 * continueAfterRegister then store the profile or move on to MenuCityActivity.
 */
package valrarix.canabalt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import fishapp.canrunrun33.R;

import valrarix.canabalt.ui.AnimationTask;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.ViewUtils;

import java.security.SecureRandom;

public class MenuOuyaProfileActivity extends BaseActivity
{
	/**
	 * Profile under construction: set by registerProfile and read by createProfile,
	 * continueAfterRegister and finishProfile.
	 */
	Profile profile;
	final ResultCallback callback = new OuyaProfileCallback(this);

	/**
	 * Writes to the register message while it isn't INVISIBLE, and otherwise to the form message.
	 * An id of 0 clears the text instead of loading a resource.
	 */
	private void setMessage(int id)
	{
		TextView view = (TextView)findViewById(R.id.menu_ouyaprofile_register_msg);

		if (View.INVISIBLE == view.getVisibility())
			view = (TextView)findViewById(R.id.menu_ouyaprofile_msg);

		if (0 != id)
			view.setText(id);
		else
			view.setText("");
	}

	private void animateTransition(ChainedTask tasks, Direction direction)
	{
		boolean in = Direction.IN == direction;
		int visible = in ? View.VISIBLE : View.INVISIBLE;

		Animation anim = new AlphaAnimation(in ? 0.f : 1.f, in ? 1.f : 0.f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());

		AnimationTask task = new AnimationTask(visible, anim);
		task.addView(findViewById(R.id.menu_ouyaprofile_bg));
		task.addView(findViewById(R.id.menu_ouyaprofile));

		tasks.addChild(task);

		View v = findViewById(R.id.menu_ouyaprofile_continue);
		anim = ViewUtils.createSlideAnimation(v, in ? 1f : 0f, in ? 0f : 1f, 0f, 0f);
		anim.setDuration(250);
		anim.setInterpolator(new DecelerateInterpolator());

		task = new AnimationTask(visible, anim);
		task.addView(v);

		tasks.addChild(task);
	}

	private void registerProfile(String agentName)
	{
		setMessage(R.string.outaprofile_registering);
		profile = new Profile();
		profile.agentName = agentName;
		profile.online = true;

		createProfile();
	}

	private void animateRegisterMessage(ChainedTask tasks, Direction direction)
	{
		boolean in = Direction.IN == direction;
		int visible = in ? View.VISIBLE : View.INVISIBLE;

		Animation anim = new AlphaAnimation(in ? 0.f : 1.f, in ? 1.f : 0.f);
		anim.setDuration(500);

		AnimationTask task = new AnimationTask(visible, anim);
		task.addView(findViewById(R.id.menu_ouyaprofile_bg));
		task.addView(findViewById(R.id.menu_ouyaprofile_register_msg));

		tasks.addChild(task);
	}

	final void finishProfile()
	{
		// Adds the profile, selects what addProfile returns, and saves before leaving for the city
		// menu.
		ProfileManager.selectProfile(ProfileManager.addProfile(profile));
		ProfileManager.saveProfiles();

		transitionTo(MenuCityActivity.class);
	}

	final void continueAfterRegister()
	{
		Profile defaultProfile = ProfileManager.getFirstProfile();

		// A first profile with an id other than SPECIAL_LOCAL_PROFILE goes straight on. Otherwise
		// the new profile is stored offline.
		if (Profile.SPECIAL_LOCAL_PROFILE != defaultProfile.profileId)
		{
			transitionTo(MenuCityActivity.class);
		}
		else
		{
			profile.online = false;
			finishProfile();
		}
	}

	final void createProfile()
	{
		// Secret: agent name followed by nine random digits
		SecureRandom random = new SecureRandom();
		// Each of the nine appended digits is 0 to 9, so a four-letter name gives a 13-character
		// secret.
		StringBuilder secret = new StringBuilder(String.valueOf(profile.agentName));

		for (int i = 0; i < 9; i++)
			secret.append(random.nextInt(10));

		profile.secret = secret.toString();

		AgentServerClient.startCheckAgent(callback, this, profile.secret);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_ouyaprofile;
	}

	@Override
	protected void onEnterTransition(Class clazz)
	{
		Profile defaultProfile = ProfileManager.getFirstProfile();

		// An online first profile hands off to OuyaProfileRunnable after 300 ms. An offline one
		// other than SPECIAL_LOCAL_PROFILE registers at once under its stored name. The special
		// local profile does nothing here and leaves the name form to onContinueClicked.
		if (defaultProfile.online)
			new Handler().postDelayed(new OuyaProfileRunnable(this), 300);
		else if (Profile.SPECIAL_LOCAL_PROFILE != defaultProfile.profileId)
			registerProfile(defaultProfile.agentName);
	}

	@Override
	protected void prepareLeave(Class clazz, ChainedTask task)
	{
		// Only the group that is VISIBLE now fades out; if neither is visible, no task is added.
		if (View.VISIBLE == findViewById(R.id.menu_ouyaprofile).getVisibility())
			animateTransition(task, Direction.OUT);
		else if (View.VISIBLE == findViewById(R.id.menu_ouyaprofile_register_msg).getVisibility())
			animateRegisterMessage(task, Direction.OUT);
	}

	@Override
	protected void prepareEnter(Class clazz, ChainedTask task)
	{
		// The SPECIAL_LOCAL_PROFILE id shows the name form; an offline profile shows only the
		// register message.
		if (Profile.SPECIAL_LOCAL_PROFILE == ProfileManager.getFirstProfile().profileId)
			animateTransition(task, Direction.IN);
		else if (!ProfileManager.getFirstProfile().online)
			animateRegisterMessage(task, Direction.IN);
	}

	public void onContinueClicked(View v)
	{
		TextView view = (TextView)findViewById(R.id.menu_ouyaprofile_edit);
		String agentName = String.valueOf(view.getText());

		// matches needs the whole text to fit: a letter, then 2 to 15 letters, digits, underscores
		// or hyphens, for 3 to 16 characters in all. For example, ab fails and a-1 passes. On
		// success the button and field are disabled and made unfocusable before registering, so
		// the name can't be changed or sent again.
		if (agentName.matches("[a-zA-Z]{1}[\\w\\-]{2,15}"))
		{
			v.setEnabled(false);
			v.setFocusable(false);
			view.setEnabled(false);
			view.setFocusable(false);
			registerProfile(agentName);
		}
		else
			setMessage(R.string.profilecreator_error_blankagentname_text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		OuyaEditorActionListener listener = new OuyaEditorActionListener(this);

		EditText nameEdit = (EditText)findViewById(R.id.menu_ouyaprofile_edit);
		nameEdit.setOnEditorActionListener(listener);

		Typeface typeface = ViewUtils.loadTypeface(this, "Flixel");
		nameEdit.setTypeface(typeface);
		// getTextSize returns pixels, so COMPLEX_UNIT_PX gives the field the same size as the
		// message text.
		nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)findViewById(R.id.menu_ouyaprofile_msg)).getTextSize());
	}
}
