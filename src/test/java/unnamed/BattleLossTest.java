package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.Maps;

/**
 * When the player falls the server ends the battle with its message; the map comes back with the
 * player standing where it met the monster, and the monster stays.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleLossTest {

    @Test
    public void battleEndsWhenThePlayerFalls() throws Exception {
        final Device d = BattlePlay.meetMonster();
        final BattleUnit p = Culler.player;
        final GameUnit m = BattlePlay.monster();
        BattlePlay.act(d, 0, m);
        BattlePlay.act(d, 0, m);
        // The third attack is confirmed with key 23 on the preselected monster; its round ends
        // with the player down.
        BattlePlay.tapSlot(d, 0);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        d.key(23);
        // Bit 0x40 of the player's flags is set when it falls; it is clear again once the map is
        // back.
        d.waitFor(() -> (p.flags & 0x40) != 0, 10000);
        d.waitFor(() -> "你被小妖打败了".equals(ShadowToast.getTextOfLatestToast()), 5000);
        d.waitFor(() -> GameView.peekAction() == 8, 10000);
        assertTrue(BattlePlay.atMonster());
        assertEquals(0, p.flags & 0x40);
        assertEquals(0, p.typeId);
        assertNotNull(Culler.units.findNode(Maps.MONSTER));
        // Two more seconds standing on the monster's spot start no new battle: the action stays 8.
        d.pump(2000);
        assertEquals(8, GameView.peekAction());
    }
}
