package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Arrow keys step the player; with drag steering on, a drag moves it the dragged way. */
@RunWith(RobolectricTestRunner.class)
public class KeysDragTest {

    @Test
    public void keysAndDragMove() throws Exception {
        final Device d = Play.enterWorld();
        final int y = Culler.player.posY;
        // 20 is Android's down key; it makes posY grow.
        d.key(20);
        d.waitFor(() -> Culler.player.posY > y, 3000);
        // With autoMode on, a drag steers the player.
        Culler.autoMode = true;
        final int x = Culler.player.posX;
        // The drag goes 200 pixels to the right, so posX must grow.
        d.drag(400, 300, 600, 300);
        d.waitFor(() -> Culler.player.posX > x, 3000);
        assertTrue(Culler.player.posX > x);
    }
}
