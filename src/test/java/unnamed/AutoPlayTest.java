package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.Maps;

/**
 * Auto play: refused below level 10; at level 10 or more it switches on, shows its notice and walks
 * to the nearest monster by itself; switching off sends pk:2 and walks back.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPlayTest {

    static PacketBuffer player(final int level) {
        // Repeats the player's own id and position, so this message changes only the level that
        // the test reads from attrs[0].
        return Play.message(0x04).writeLong(Culler.player.id).writeByte(0).writeString("0```guest")
                .writeShort(Culler.player.posX).writeShort(Culler.player.posY).writeByte(0x80).writeByte(0)
                .writeByte(level).writeInt(0);
    }

    @Test
    public void autoPlayWalksToMonsterAndBack() throws Exception {
        final Device d = Play.enterWorld();
        Play.send(player(5));
        // Waiting for the level makes sure it has arrived before the tap.
        d.waitFor(() -> Culler.player.attrs[0] == 5, 3000);
        Play.tapSlot(d, 0);
        d.waitFor(() -> "角色等级需达到10级方可使用挂机功能".equals(ShadowToast.getTextOfLatestToast()), 3000);
        // Below level 10 the tap only shows the toast and leaves auto play off.
        assertFalse(Culler.player.autoPlay);
        Play.send(player(12));
        d.waitFor(() -> Culler.player.attrs[0] == 12, 3000);
        // the monster comes near enough to be found
        Play.send(Play.message(0x07).writeLong(Maps.MONSTER).writeShort(Maps.px(9)).writeShort(Maps.py(5)));
        // The start position is saved to check the walk back.
        final int x = Culler.player.posX, y = Culler.player.posY;
        Play.tapSlot(d, 0);
        d.waitFor(() -> Play.received().contains("text pk:1"), 3000);
        assertTrue(Culler.player.autoPlay);
        final GameUnit monster = Culler.units.findNode(Maps.MONSTER);
        // Within 24 px of the monster counts as arrived; the walk back checks 16 px on each axis.
        d.waitFor(() -> Math.abs(Culler.player.posX - monster.posX) < 24, 10000);
        Play.tapSlot(d, 0);
        d.waitFor(() -> Play.received().contains("text pk:2"), 3000);
        d.waitFor(() -> Math.abs(Culler.player.posX - x) < 16 && Math.abs(Culler.player.posY - y) < 16, 10000);
    }
}
