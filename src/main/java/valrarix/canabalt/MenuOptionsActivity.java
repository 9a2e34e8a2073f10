/*
 * Options menu that loads volumes, the music track, HD graphics and vibration into its widgets on
 * creation, and hides rows the device can't use. Seek bars and check boxes pass changes to
 * listener objects built with this activity. The music button and the ringtone buttons are handled
 * here: the music button cycles and stores the track, and each ringtone button opens a
 * confirmation dialog whose OK listener receives the chosen file name and raw resource. Entry and
 * leave animation come from MenuTransitionActivity, and the option list is hidden and shown around
 * them.
 */
package valrarix.canabalt;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import fishapp.canrunrun33.R;

import valrarix.canabalt.engine.GameGlobals;
import valrarix.canabalt.ui.ChainedTask;
import valrarix.canabalt.ui.CheckBox;
import valrarix.canabalt.ui.TextView;

public class MenuOptionsActivity extends MenuTransitionActivity
{
	/**
	 * Maps a ringtone number from 0 to 2 to its display name, output file name, raw resource and
	 * title resource; any other number returns with no dialog. setCancelable(false) stops the back
	 * key from dismissing the dialog, so only OK or Cancel closes it.
	 */
	private void showRingtoneDialog(int id)
	{
		String ringtoneName, ringtoneFilename;
		int ringtoneRes, titleRes;

		switch (id)
		{
		case 0:
			ringtoneName = getString(R.string.ringtone_machrunner);
			ringtoneFilename = "canabalt-machrunner.mp3";
			ringtoneRes = R.raw.machrunner;
			titleRes = R.string.ringtone_machrunner_displayname;
			break;

		case 1:
			ringtoneName = "Canabalt - " + getString(R.string.ringtone_run);
			ringtoneFilename = "canabalt-run.mp3";
			ringtoneRes = R.raw.run;
			titleRes = R.string.ringtone_run_displayname;
			break;

		case 2:
			ringtoneName = getString(R.string.ringtone_daringescape);
			ringtoneFilename = "canabalt-daringescape.mp3";
			ringtoneRes = R.raw.daringescape;
			titleRes = R.string.ringtone_daringescape_displayname;
			break;

		default:
			return;
		}

		String message = getString(R.string.options_ringtone_install);
		// This is a plain replace rather than a format call, so every literal %s in the text gets
		// the name and no other format codes are parsed.
		message = message.replace("%s", ringtoneName);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false)
			.setPositiveButton("OK", new RingtoneDialogListener(this, this, ringtoneFilename, ringtoneRes, titleRes))
			.setNegativeButton("Cancel", new CancelDialogListener(this));

		builder.create().show();
	}

	private void refreshMusicText()
	{
		TextView text = (TextView)findViewById(R.id.menu_options_music_text);

		// A selectedTrack outside 0 to 2 leaves the label unchanged.
		if (0 == GameState.selectedTrack)
			text.setText(R.string.nowplaying_machrunner);
		else if (1 == GameState.selectedTrack)
			text.setText(R.string.nowplaying_run);
		else if (2 == GameState.selectedTrack)
			text.setText(R.string.nowplaying_daringescape);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.menu_options;
	}

	@Override
	protected void onEnterTransition(Class clazz)
	{
		// Shown again only once entry finishes, which undoes the hiding in prepareLeave.
		findViewById(R.id.menu_options_list).setVisibility(View.VISIBLE);

		super.onEnterTransition(clazz);
	}

	@Override
	protected void prepareLeave(Class clazz, ChainedTask task)
	{
		// The list is hidden while the leave animation runs.
		findViewById(R.id.menu_options_list).setVisibility(View.INVISIBLE);

		super.prepareLeave(clazz, task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences("ApplicationPrefs", MODE_PRIVATE);

		SeekBar seekbar = (SeekBar)findViewById(R.id.options_music_seekbar);
		// Each listener is attached before setProgress, so the saved value, or 100 when none is
		// stored, reaches it as a progress change whenever it differs from the bar's current
		// value.
		MusicVolumeListener mvl = new MusicVolumeListener(this);
		seekbar.setOnSeekBarChangeListener(mvl);
		seekbar.setOnKeyListener(mvl);
		seekbar.setProgress(prefs.getInt("music_volume", 100));

		seekbar = (SeekBar)findViewById(R.id.options_sound_seekbar);
		SoundVolumeListener svl = new SoundVolumeListener(this);
		seekbar.setOnSeekBarChangeListener(svl);
		seekbar.setOnKeyListener(svl);
		seekbar.setProgress(prefs.getInt("sound_volume", 100));

		refreshMusicText();

		CheckBox box = (CheckBox)findViewById(R.id.menu_options_hd_button);
		box.setChecked(GameGlobals.isPerspective());
		box.setOnCheckedChangeListener(new HdGraphicsListener(this));

		// Televisions and devices without telephony get no ringtone option.
		boolean noSound = GameState.isTelevision || !GameState.hasTelephony;
		Button back = (Button)findViewById(R.id.menu_sub_back);

		if (noSound)
		{
			findViewById(R.id.menu_options_ringtone_row).setVisibility(View.GONE);

			// The ringtone row is hidden, so the back button's focus goes
			// to the vibration option instead.
			back.setNextFocusUpId(R.id.menu_options_vibration_button);
			back.setNextFocusRightId(R.id.menu_options_vibration_button);
		}

		// Without a vibrator the vibration row is removed, and the back button's focus targets are
		// then moved past every hidden row.
		if (GameGlobals.hasVibrator())
		{
			box = (CheckBox)findViewById(R.id.menu_options_vibration_button);
			box.setChecked(GameGlobals.vibrationEnabled);
			box.setOnCheckedChangeListener(new HdGraphicsCheckListener(this));
		}
		else
		{
			findViewById(R.id.menu_options_vibration_row).setVisibility(View.GONE);

			if (noSound)
			{
				// Ringtone and vibration rows are both hidden. The focus will go
				// to hd graphics.
				back.setNextFocusUpId(R.id.menu_options_hd_button);
				back.setNextFocusRightId(R.id.menu_options_hd_button);
			}
		}
	}

	public void onMusicButtonClicked(View v)
	{
		// Cycles 0, 1, 2, 0. The value is committed to preferences before playTrack applies it.
		GameState.selectedTrack = (GameState.selectedTrack + 1) % 3;

		SharedPreferences prefs = getSharedPreferences("ApplicationPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pref_music", GameState.selectedTrack);
		editor.commit();

		GameState.playTrack(GameState.selectedTrack);
		refreshMusicText();
	}

	public void onRingtoneButtonClicked(View v)
	{
		int id = v.getId();

		// View ids map to ringtone numbers 1, 2 and 0, as the showRingtoneDialog switch expects;
		// an unknown id does nothing.
		if (R.id.options_ringtones_run == id)
			showRingtoneDialog(1);
		else if (R.id.options_ringtones_daringescape == id)
			showRingtoneDialog(2);
		else if (R.id.options_ringtones_machrunner == id)
			showRingtoneDialog(0);
	}
}
