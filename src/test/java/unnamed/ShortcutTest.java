package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Key 2 on the map (the left soft key) sends vm:memo, and the stand-in's memo page opens. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Test
    public void softKeyOpensMemo() throws Exception {
        final Device d = Play.enterWorld();
        d.key(-7);
        d.waitFor(() -> GameLogic.clock.getTopForm() != null, 3000);
        assertEquals("memo", GameLogic.clock.getTopForm().name);
    }
}
