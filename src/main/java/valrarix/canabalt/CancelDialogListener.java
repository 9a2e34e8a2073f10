/*
 * Dialog button handler that cancels the dialog it was clicked in.
 */
package valrarix.canabalt;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final MenuOptionsActivity activity;
	
	CancelDialogListener(MenuOptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
