package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Maps;

/** Portal: touching it sends its id, the loading screen waits for the other map, and the player stands in it. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    @Test
    public void portalLeadsToOtherMap() throws Exception {
        final Device d = Play.enterWorld();
        // The wait is long because both the walk and the map change take many frames.
        Play.tapTile(d, 26, 10);
        d.waitFor(() -> Culler.currentMap == 2, 20000);
        d.waitFor(() -> GameView.peekAction() == 8, 3000);
        assertTrue(Play.received().contains("id " + Maps.PORTAL));
        // 15,10 is where the player stands on map 2 after the switch.
        assertTrue(Play.playerAt(15, 10));
    }
}
