package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Maps;

/** The map blob, its terrain types and embedded objects, and the sprite archive behind the units. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

    @Test
    public void mapBlobTerrainAndSprites() throws Exception {
        Play.enterWorld();
        // Sizes are in tiles. Play.tapTile turns tiles into pixels at 16 per tile.
        assertEquals(30, TileMapRenderer.mapWidthTiles);
        assertEquals(20, TileMapRenderer.mapHeightTiles);
        // terrain type 0 blocks: the outer wall, the inner wall, water, and anything off the map
        assertTrue(Culler.isWalkable(1, 1));
        assertFalse(Culler.isWalkable(0, 0));
        assertFalse(Culler.isWalkable(12, 5));
        assertFalse(Culler.isWalkable(23, 15));
        // x 30 is one past the last column and -1 one before the first. Both must read as blocked
        // rather than throw.
        assertFalse(Culler.isWalkable(30, 5));
        assertFalse(Culler.isWalkable(-1, 3));
        // embedded records: sub-kind 1 makes a portal, 3 a trigger, 0 a plain NPC with its hint
        assertEquals(0x80, Culler.units.findNode(Maps.PORTAL).flags & 0x80);
        assertEquals(0x200, Culler.units.findNode(Maps.TRIGGER).flags & 0x200);
        assertEquals(0x10, Culler.units.findNode(Maps.NPC).flags & 0x10);
        assertEquals("土地公", Culler.units.findNode(Maps.NPC).label);
        // each unit type got its own entry of the sprite archive, and nothing else was read
        assertNotNull(Culler.spriteCache.frames[Maps.T_MONSTER]);
        assertNotNull(Culler.spriteCache.frames[Maps.T_PORTAL]);
        // frames must be at least 201 long, or this line throws instead of asserting.
        assertNull(Culler.spriteCache.frames[200]);
    }
}
