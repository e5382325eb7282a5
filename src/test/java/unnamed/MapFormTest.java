package unnamed;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** A form with a map element shows the map view inside it. */
@RunWith(RobolectricTestRunner.class)
public class MapFormTest {

    @Test
    public void mapElementDrawsTheMap() throws Exception {
        final Device d = Play.enterWorld();
        final byte[] xml = "<form nm=\"m\" tl=\"地图\"><map/></form>".getBytes(StandardCharsets.UTF_8);
        // The length written is the UTF-8 byte count of the XML. It is larger than the string's
        // length because the title is not ASCII.
        final PacketBuffer page = Play.message(0x02).writeByte(0).writeInt(xml.length);
        // The XML is copied in by hand and the position moved past it. Play.send sends only up to
        // the position, so without this the bytes would be left out.
        System.arraycopy(xml, 0, page.data, page.getPosition(), xml.length);
        page.setPosition(page.getPosition() + xml.length);
        Play.send(page);
        d.waitFor(() -> GameView.peekAction() == 12, 3000);
        final Form f = GameLogic.clock.getTopForm();
        assertTrue(f.childAt(0) instanceof MapItem);
        // the player's sprite shows inside the form, over the form's own background
        final int x = Culler.player.posX - TileMapRenderer.cameraX;
        final int y = Culler.player.posY - TileMapRenderer.cameraY - 12;
        // This is the same blue-sprite test as WorldTest. It is waited for because the form draws
        // only after the message arrives.
        d.waitFor(() -> (d.pixel(x, y) & 0xFF) > 0xA0 && (d.pixel(x, y) >> 16) < 0x60, 3000);
    }
}
