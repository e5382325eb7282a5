package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The menu key on the map opens the local system menu; its entries reach the server. */
@RunWith(RobolectricTestRunner.class)
public class SysMenuTest {

    @Test
    public void menuKeyOpensSystemMenu() throws Exception {
        final Device d = Play.enterWorld();
        d.key(82);
        d.waitFor(() -> GameLogic.clock.getTopForm() instanceof WindowPanel, 3000);
        // Lets the panel finish drawing before its entries are chosen.
        d.pump(300);
        d.key(23);
        d.key(23);
        d.waitFor(() -> GameLogic.clock.getTopForm() != null && "help".equals(GameLogic.clock.getTopForm().name), 3000);
        assertTrue(Play.received().contains("text send:help"));
        assertEquals(12, GameView.peekAction());
    }
}
