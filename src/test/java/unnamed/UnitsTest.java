package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Units sent by the server appear, walk to new positions, change and disappear. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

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
        d.waitFor(() -> u.posX == 232, 5000);
        Play.send(monster("变身"));
        d.waitFor(() -> "变身".equals(u.label), 3000);
        assertSame(u, Culler.units.findNode(4001));
        Play.send(Play.message(0x08).writeLong(4001));
        d.waitFor(() -> Culler.units.findNode(4001) == null, 3000);
        assertNull(Culler.units.findNode(4001));
    }
}
