/*
 * Checks that GameChannel and the GameServer stub agree on frames in both directions with key
 * 0x5A. Outgoing, two packets queued through peekBuffer and advance come out of nextPacket as one
 * buffer that encodeFrame encodes and the server reads back as two frames. Incoming, xorFrame
 * restores the payload after the two length bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

import stubs.GameServer;

/** The frame codec both ways, with a non-zero channel key. */
public class CodecTest {

    @Test
    public void clientFramesDecodeOnTheServer() throws Exception {
        final GameChannel c = new GameChannel();
        c.setId(0x5A);
        c.peekBuffer().writeByte(0x21).writeShort(300).writeShort(-2);
        c.advance();
        c.peekBuffer().writeByte(0x3a).writeByte(7);
        c.advance();
        final PacketBuffer b = c.nextPacket();
        c.encodeFrame(b, b.getLimit());
        final ByteArrayInputStream in = new ByteArrayInputStream(Arrays.copyOf(b.data, b.getLimit()));
        // Big-endian: 300 is sent as 1 and 44 (256 + 44), and -2 as -1, -2, after the 0x21 type
        // byte.
        assertArrayEquals(new byte[] { 0x21, 1, 44, -1, -2 }, GameServer.readFrame(in, 0x5A));
        assertArrayEquals(new byte[] { 0x3a, 7 }, GameServer.readFrame(in, 0x5A));
        // counter is 2, one for each packet framed.
        assertEquals(2, c.counter);
    }

    @Test
    public void serverFramesDecodeOnTheClient() {
        final byte[] payload = { 0x0A, 0, 1, 0, 0x41 };
        final byte[] f = GameServer.frame(payload, 0x5A);
        // The first two bytes, each XORed with the key, give the big-endian payload length, here
        // 5.
        assertEquals(payload.length, ((f[0] ^ 0x5A) & 255) << 8 | ((f[1] ^ 0x5A) & 255));
        final PacketBuffer b = new PacketBuffer(f.length - 2);
        System.arraycopy(f, 2, b.data, 0, payload.length);
        final GameChannel c = new GameChannel();
        c.setId(0x5A);
        c.xorFrame(b, payload.length);
        assertArrayEquals(payload, b.data);
    }
}
