package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Start: the title screen shows with its cursor bar. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

    @Test
    public void startShowsTitle() {
        final Device d = Device.start();
        d.pump(1500);
        // on a loaded machine the first frame may come later than that
        d.waitFor(() -> d.pixel(400, 300) != 0, 5000);
        // The title screen has action value 0.
        assertEquals(0, GameView.peekAction());
        assertNotNull(GameLogic.title);
        // the title head fills the screen, the cursor bar sits centred at TitleScreen's y
        assertNotEquals(0, d.pixel(400, 300));
        // The bar is sampled 3 pixels below titleY at x 310. It must differ from both the head's
        // colour and black.
        final int bar = d.pixel(310, GameLogic.title.titleY + 3);
        assertNotEquals(d.pixel(400, 300), bar);
        assertNotEquals(0, bar);
    }
}
