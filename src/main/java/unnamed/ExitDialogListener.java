/*
 * Dialog button handler that clears XiyouActivity.exitDialogShown and then ends the process with
 * System.exit(0).
 */
package unnamed;

import android.content.DialogInterface;

import xc.yi.XiyouActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		XiyouActivity.exitDialogShown = false;
		System.exit(0);
	}

}
