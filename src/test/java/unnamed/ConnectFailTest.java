/*
 * Starts the app with nothing listening on GameServer.PORT, taps the title's start entry and waits
 * for the failure toast and action 0. It then starts the stub server on that port and taps again,
 * expecting action 12 with exactly one form open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.GameServer;

/** Connect fails: with no server the toast shows and the title comes back; a later try connects. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFailTest {

    @Test
    public void failedConnectReturnsToTitle() throws Exception {
        final Device d = Device.start();
        d.tap(400, 240);
        d.waitFor(() -> "服务器连不通！".equals(ShadowToast.getTextOfLatestToast()), 5000);
        d.waitFor(() -> GameView.peekAction() == 0, 3000);
        final GameServer server = GameServer.start(GameServer.PORT);
        d.tap(400, 240);
        d.waitFor(() -> GameView.peekAction() == 12, 5000);
        assertEquals(1, GameLogic.clock.forms.size);
        // Closing the server frees the port for the other tests.
        server.close();
    }
}
