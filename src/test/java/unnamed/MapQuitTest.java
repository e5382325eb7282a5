/*
 * Enters the world, presses key code 4 (Android's Back) on the map and checks that a quit
 * confirmation dialog appears with the expected title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Device;

/** Back on the map asks to quit, as on the title. */
@RunWith(RobolectricTestRunner.class)
public class MapQuitTest {

    @Test
    public void backOnMapAsksToQuit() throws Exception {
        final Device d = Play.enterWorld();
        d.key(4);
        // The dialog appears asynchronously, so it is polled for first.
        d.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        assertEquals("您确定要退出游戏吗?", org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
