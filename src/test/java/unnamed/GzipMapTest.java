package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Maps;

/** A gzipped map loads like a raw one: its size, terrain and embedded objects. */
@RunWith(RobolectricTestRunner.class)
public class GzipMapTest {

    @Test
    public void gzippedMapLoads() throws Exception {
        final Device d = Play.enterWorld();
        Maps.goTo(Play.server.last(), 2);
        d.waitFor(() -> Culler.currentMap == 2, 5000);
        d.pump(300);
        // 8 is the state Play.enterWorld also waits for once the map shows.
        assertEquals(8, GameView.peekAction());
        assertEquals(20, TileMapRenderer.mapWidthTiles);
        assertNotNull(Culler.units.findNode(Maps.PORTAL_BACK));
        assertTrue(Culler.isWalkable(2, 2));
        assertFalse(Culler.isWalkable(9, 7));
    }
}
