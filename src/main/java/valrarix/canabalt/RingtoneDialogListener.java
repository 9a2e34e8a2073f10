package valrarix.canabalt;

import android.content.Context;
import android.content.DialogInterface;

import fishapp.canrunrun33.R;

import valrarix._engine20.Utility;

/**
 * Dialog button that installs the given ringtone file with its kind and flags, shows
 * options_ringtone_installed, then closes the dialog.
 */
class RingtoneDialogListener implements DialogInterface.OnClickListener {

	final MenuOptionsActivity activity;
	final private Context context;
	final private String ringtoneFile;
	final private int ringtoneKind;
	final private int ringtoneFlags;
	
	RingtoneDialogListener(MenuOptionsActivity activity, Context context, String ringtoneFile, int ringtoneKind, int ringtoneFlags) {
		this.activity = activity;
		this.context = context;
		this.ringtoneFile = ringtoneFile;
		this.ringtoneKind = ringtoneKind;
		this.ringtoneFlags = ringtoneFlags;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
		// Install the ringtone.
		Utility.installRingtone(context, ringtoneFile, ringtoneKind, ringtoneFlags, R.string.options_ringtone_installed);
		
		// Dismiss.
		arg0.cancel();
	}
}
