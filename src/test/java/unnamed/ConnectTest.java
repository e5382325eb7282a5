package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.GameServer;

/**
 * Connect: the title's start entry connects; the waiting icon shows until the first answer, a
 * malformed frame does not stop the loop, and a notice shows as a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectWaitsForFirstAnswer() throws Exception {
        // The socket accepts but stays silent, so the client waits for its first answer.
        try (ServerSocket server = new ServerSocket(GameServer.PORT, 1, InetAddress.getLoopbackAddress())) {
            final Device d = Device.start();
            d.tap(400, 240);
            try (Socket client = server.accept()) {
                d.pump(300);
                // While no answer has come, the action is 1 and the waiting icon shows.
                assertEquals(1, GameView.peekAction());
                assertTrue(GameLogic.levelIconVisible);
                final OutputStream out = client.getOutputStream();
                // a map message cut short: its reader runs past the data
                out.write(GameServer.frame(new byte[] { 0x05, 0x00 }, 0));
                d.pump(300);
                // Even a malformed frame counts as the first answer: the icon goes and the title
                // (action 0) comes back.
                assertEquals(0, GameView.peekAction());
                assertFalse(GameLogic.levelIconVisible);
                // A rising frame count shows the loop kept running after the bad frame.
                final int frames = GameView.frameCount;
                // Frames with key 0 are sent as they are; this one is a notice (0x0A), which the
                // client shows as a toast.
                out.write(GameServer.frame(new byte[] { 0x0A, 0, 2, 0x4F, 0x60, 0x59, 0x7D }, 0));
                d.waitFor(() -> "你好".equals(ShadowToast.getTextOfLatestToast()), 3000);
                assertTrue(GameView.frameCount > frames);
            }
        }
    }
}
