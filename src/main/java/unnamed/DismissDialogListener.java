/*
 * Dialog button handler that clears XiyouActivity.exitDialogShown and then dismisses the clicked
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

import xc.yi.XiyouActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		XiyouActivity.exitDialogShown = false;
		dialog.dismiss();
	}

}
