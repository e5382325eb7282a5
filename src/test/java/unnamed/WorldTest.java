package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.Maps;

/** Choosing a character shows the map with the player centred, its units, the minimap and the HUD. */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

    @Test
    public void enterShowsMap() throws Exception {
        final Device d = Play.enterWorld();
        assertEquals("guest", Culler.playerName);
        // Maps.px gives the pixel of tile 5 where the player stands.
        assertEquals(Maps.px(5), Culler.player.posX);
        assertNotNull(Culler.units.findNode(Maps.NPC));
        assertNotNull(Culler.units.findNode(Maps.MONSTER));
        assertEquals(8, Culler.units.findNode(Maps.MONSTER).flags & 8);
        assertNotNull(Minimap.findMarker(Maps.NPC));
        // the player's sprite (blue) stands where the camera puts it
        final int x = Culler.player.posX - TileMapRenderer.cameraX;
        final int y = Culler.player.posY - TileMapRenderer.cameraY - 12;
        // Blue must be above 0xA0 and red below 0x60. The pixel in hex becomes the failure
        // message.
        assertTrue(Integer.toHexString(d.pixel(x, y)), (d.pixel(x, y) & 0xFF) > 0xA0 && (d.pixel(x, y) >> 16) < 0x60);
        // a grass tile, and the HUD's first menu slot
        assertTrue(((d.pixel(x + 16 * 2, y + 4) >> 8) & 0xFF) > 0x80);
        assertTrue(BattleUnit.slotsA[0].posX > 0);
        // Pixel 2,2 serves as the background to compare against. The slot is waited for because
        // the HUD may draw after the map.
        d.waitFor(() -> d.pixel(BattleUnit.slotsA[0].posX + 20, BattleUnit.slotsA[0].posY + 20) != d.pixel(2, 2), 5000);
        assertTrue(d.pixel(BattleUnit.slotsA[0].posX + 20, BattleUnit.slotsA[0].posY + 20) != d.pixel(2, 2));
    }
}
