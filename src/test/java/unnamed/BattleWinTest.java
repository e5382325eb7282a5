package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Maps;

/**
 * When the monster falls the round plays out, the battle closes and the map comes back with the
 * player where it met the monster; the fallen monster leaves the map.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleWinTest {

    @Test
    public void battleEndsWhenTheMonsterFalls() throws Exception {
        final Device d = BattlePlay.meetMonster();
        final BattleUnit p = Culler.player;
        final GameUnit m = BattlePlay.monster();
        BattlePlay.act(d, 1, m);
        BattlePlay.act(d, 0, m);
        BattlePlay.tapSlot(d, 0);
        d.waitFor(() -> Board.subPhase == 4, 3000);
        d.key(23);
        // The fallen monster's typeId becomes 61 while action 13 still holds; the battle closes
        // only after the round plays out.
        d.waitFor(() -> m.typeId == 61, 10000);
        assertTrue(GameView.peekAction() == 13);
        d.waitFor(() -> GameView.peekAction() == 8, 10000);
        assertFalse(GameView.hasAction((byte) 13));
        // Tiles are shown again once the battle is gone.
        assertFalse(Board.tilesHidden);
        assertTrue(BattlePlay.atMonster());
        // The monster leaves the map's units only after the map is back, so this waits for it.
        d.waitFor(() -> Culler.units.findNode(Maps.MONSTER) == null, 5000);
        assertNull(Culler.units.findNode(Maps.MONSTER));
        assertEquals(0, p.typeId);
        // the map goes on: the player walks again
        Play.tapTile(d, 20, 8);
        d.waitFor(() -> Play.playerAt(20, 8), 10000);
        assertEquals(8, GameView.peekAction());
    }
}
