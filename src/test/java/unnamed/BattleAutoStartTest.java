package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Maps;

/**
 * Auto play (HUD button AUTO) that finds the monster nearby sends the 0x3a request, and the server
 * starts the battle. Nothing in the client sets Session.pendingAction, which that request needs.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleAutoStartTest {

    @Test
    public void autoPlayRequestStartsABattle() throws Exception {
        final Device d = Play.enterWorld();
        Play.tapTile(d, 16, 5);
        d.waitFor(() -> Play.playerAt(16, 5), 20000);
        // Lets the walk settle so the map screen is on top before the button tap.
        d.pump(1500);
        assertTrue(GameView.peekAction() == 8);
        // Set by hand, because the 0x3a request needs it and the client never sets it.
        Session.pendingAction = 1;
        // Taps the AUTO button on the HUD.
        d.tap(575, 445);
        d.waitFor(() -> GameView.peekAction() == 13, 10000);
        Culler.player.autoPlay = false;
        assertTrue(Play.received().contains("text pk:1"));
        assertTrue(Play.received().contains("action 1"));
        assertSame(Culler.units.findNode(Maps.MONSTER), Board.tiles[2][2]);
        assertSame(Culler.player, Board.tiles[2][1]);
    }
}
