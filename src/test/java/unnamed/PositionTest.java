package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.GameServer;

/**
 * Position reports (0x21 x y) reach the server while the player walks, and a second client on
 * the same map sees the player's unit walk there.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    @Test
    public void positionReportsMoveTheUnitForOthers() throws Exception {
        final Device d = Play.enterWorld();
        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), GameServer.PORT)) {
            // a second client logs in with frames in the client's own encoding
            final GameChannel c = new GameChannel();
            c.setId(0);
            for (final String cmd : new String[] { "send:login:bob:1", "send:server:1", "send:role:bob" }) {
                // Each command goes in as byte 1 followed by the string.
                c.peekBuffer().writeByte(1).writeString(cmd);
                c.advance();
            }
            final PacketBuffer b = c.nextPacket();
            // Only the first getLimit() bytes of the encoded frame are written to the socket.
            c.encodeFrame(b, b.getLimit());
            other.getOutputStream().write(b.data, 0, b.getLimit());
            // The pump gives the server time to log the second client in before the app's player
            // moves.
            d.pump(1000);
            Play.tapTile(d, 5, 9);
            d.waitFor(() -> Play.playerAt(5, 9), 10000);
            d.pump(1500);
            // Only the last move report must match the final position, not every report.
            final String last = Play.received().stream().filter(l -> l.startsWith("move ")).reduce((x, y) -> y).get();
            assertEquals("move " + Culler.player.posX + " " + Culler.player.posY, last);
            // the other client's view: the unit of the app's player walks to the last report
            final DataInputStream in = new DataInputStream(other.getInputStream());
            other.setSoTimeout(5000);
            int x = 0, y = 0;
            while (x != Culler.player.posX || y != Culler.player.posY) {
                // Each server message is a two-byte unsigned length followed by that many bytes.
                final byte[] p = new byte[in.readUnsignedShort()];
                in.readFully(p);
                final ByteBuffer m = ByteBuffer.wrap(p);
                // 0x07 carries an 8-byte id and then x and y as shorts, as UnitsTest sends it.
                // Other messages and units are skipped. If the position never comes, the 5-second
                // read timeout ends the loop with an exception.
                if (m.get() == 0x07 && m.getLong() == Culler.player.id) {
                    x = m.getShort();
                    y = m.getShort();
                }
            }
        }
    }
}
