package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.Maps;

/** Trigger: touching it sends its id once per contact, and the stand-in answers with a notice. */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {

    @Test
    public void triggerFiresOncePerContact() throws Exception {
        final Device d = Play.enterWorld();
        Play.tapTile(d, 16, 15);
        d.waitFor(() -> "你触动了机关!".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Two more seconds of frames pass with the player on the trigger. A second id line would
        // mean it fired again.
        d.pump(2000);
        assertEquals(1, Play.received().stream().filter(l -> l.equals("id " + Maps.TRIGGER)).count());
    }
}
