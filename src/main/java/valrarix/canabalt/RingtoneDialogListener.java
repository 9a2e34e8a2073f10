package valrarix.canabalt;

import android.content.Context;
import android.content.DialogInterface;

import fishapp.canrunrun33.R;

import valrarix._engine20.Utility;

/**
 * Dialog button that installs the given ringtone file from its raw resource with its title, shows
 * options_ringtone_installed, then closes the dialog.
 */
class RingtoneDialogListener implements DialogInterface.OnClickListener {

	final MenuOptionsActivity activity;
	final private Context context;
	final private String ringtoneFile;
	final private int ringtoneRes;
	final private int titleRes;
	
	RingtoneDialogListener(MenuOptionsActivity activity, Context context, String ringtoneFile, int ringtoneRes, int titleRes) {
		this.activity = activity;
		this.context = context;
		this.ringtoneFile = ringtoneFile;
		this.ringtoneRes = ringtoneRes;
		this.titleRes = titleRes;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Install the ringtone.
		Utility.installRingtone(context, ringtoneFile, ringtoneRes, titleRes, R.string.options_ringtone_installed);
		
		// Dismiss.
		dialog.cancel();
	}
}
