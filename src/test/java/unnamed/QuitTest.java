package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Device;

/** Quit: Back on the title asks before leaving; 返回 dismisses, and the dialog can open again. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {

    @Test
    public void backAsksToQuit() {
        final Device d = Device.start();
        d.key(4);
        // The dialog is posted through the main looper, so it only appears after pumping.
        d.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        final AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the looper so the dismissal has taken effect before the check.
        d.idle();
        assertFalse(first.isShowing());
        d.key(4);
        // The closed dialog stays the latest one until another is built, so this waits for a
        // different instance rather than for non-null.
        d.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first, 3000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }
}
