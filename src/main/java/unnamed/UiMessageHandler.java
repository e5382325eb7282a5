/*
 * Switches the activity's screen by message.what: 0 restores gameView and unblocks input, 1 builds
 * and shows an EditableTextItem's layout and blocks input, 2 opens the exit dialog, and 3 shows a
 * long centred toast of the String in obj. Returning false lets the Handler's own handleMessage
 * run as well.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import xc.yi.XiyouActivity;

public final class UiMessageHandler implements Handler.Callback {

	@Override
	public final boolean handleMessage(Message message) {
		switch(message.what) {
		case 0:
			XiyouActivity.getInstance().setContentView(XiyouActivity.gameView);
			XiyouActivity.inputBlocked = false;
			break;
		case 1:
			EditableTextItem item = (EditableTextItem)message.obj;
			item.buildViews(XiyouActivity.getInstance());
			XiyouActivity.getInstance().setContentView(item.getRootLayout());
			XiyouActivity.inputBlocked = true;
			break;
		case 2:
			XiyouActivity.getInstance().showExitDialog();
			break;
		case 3:
			String text = (String)message.obj;
			Toast toast = Toast.makeText(XiyouActivity.getInstance().getApplicationContext(), text, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		default:
			break;
		}

		return false;
	}

}
