/*
 * Drives units with server messages built by Play.message: 0x06 adds a unit, or for a known id
 * changes it in place, 0x07 walks it and 0x08 removes it. A second test reads one sprite entry
 * twice and compares every field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Units sent by the server appear, walk to new positions, change and disappear. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

    /**
     * Unit message for id 4001 at 168,172; sent twice with different labels to test updating.
     */
    static PacketBuffer monster(final String label) {
        return Play.message(0x06).writeLong(4001).writeByte(8).writeByte(2).writeString(label).writeShort(168)
                .writeShort(172).writeByte(0x10).writeByte(0);
    }

    @Test
    public void unitsAppearWalkChangeAndGo() throws Exception {
        final Device d = Play.enterWorld();
        Play.send(monster("新妖"));
        d.waitFor(() -> Culler.units.findNode(4001) != null, 3000);
        final GameUnit u = Culler.units.findNode(4001);
        assertEquals("新妖", u.label);
        Play.send(Play.message(0x07).writeLong(4001).writeShort(232).writeShort(172));
        // Walking takes frames, so this waits for the arrival instead of asserting at once.
        d.waitFor(() -> u.posX == 232, 5000);
        Play.send(monster("变身"));
        d.waitFor(() -> "变身".equals(u.label), 3000);
        // The second 0x06 for id 4001 must change the same node, not replace it.
        assertSame(u, Culler.units.findNode(4001));
        Play.send(Play.message(0x08).writeLong(4001));
        d.waitFor(() -> Culler.units.findNode(4001) == null, 3000);
        assertNull(Culler.units.findNode(4001));
        // a player whose label has no backtick keeps the whole label as its name
        Play.send(Play.message(0x06).writeLong(4002).writeByte(4).writeByte(2).writeString("沙僧").writeShort(168)
                .writeShort(172).writeByte(0x10).writeByte(0).writeByte(12).writeInt(0));
        d.waitFor(() -> Culler.units.findNode(4002) != null, 3000);
        assertEquals("沙僧", Culler.units.findNode(4002).label);
    }

    /** A sprite entry reads the same from a stream that hands over one byte a call. */
    @Test
    public void spritesReadFromAStreamInPieces() throws Exception {
        final byte[] all = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/sprite.bin"));
        // Bytes 2 to 5 hold the entry's size, big-endian; the entry itself starts at offset 6.
        final int size = (all[2] & 0xFF) << 24 | (all[3] & 0xFF) << 16 | (all[4] & 0xFF) << 8 | all[5] & 0xFF;
        final SpriteData whole = new SpriteData();
        whole.readFrom(new java.io.ByteArrayInputStream(all, 6, size));
        final SpriteData pieces = new SpriteData();
        // Capping each read at one byte makes readFrom cope with short reads.
        pieces.readFrom(new java.io.ByteArrayInputStream(all, 6, size) {
            @Override
            public synchronized int read(final byte[] b, final int off, final int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        // deepEquals compares arrays by content; static fields are shared by both objects, so they
        // are skipped.
        for (final java.lang.reflect.Field f : SpriteData.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                assertTrue(f.getName(), java.util.Objects.deepEquals(f.get(whole), f.get(pieces)));
            }
        }
    }
}
