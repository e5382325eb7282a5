package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** News flagged by the server makes the memo, task and bag buttons blink; opening one clears its blink. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /** The highlight's outline, drawn anti-aliased on the pixel edge. */
    static boolean yellow(final int rgb) {
        // This accepts a range rather than one colour because of the anti-aliasing: red and green
        // at least 0xC0, blue under 0x40.
        return (rgb >> 16 & 255) >= 0xC0 && (rgb >> 8 & 255) >= 0xC0 && (rgb & 255) < 0x40;
    }

    @Test
    public void newsBlinksUntilOpened() throws Exception {
        final Device d = Play.enterWorld();
        // Bit 1 belongs to the memo slot. Opening slot 2 clears it alone, as the steps below show.
        assertTrue(Culler.hasNews(1) && Culler.hasNews(2) && Culler.hasNews(4));
        // the memo slot's highlight shows on four frames of five
        final int x = BattleUnit.slotsA[2].posX - 1, y = BattleUnit.slotsA[2].posY + 20;
        // This is waited for rather than read at once, because the highlight is off on one frame
        // of five.
        d.waitFor(() -> yellow(d.pixel(x, y)), 3000);
        Play.tapSlot(d, 2);
        d.waitFor(() -> !Culler.hasNews(1), 3000);
        assertTrue(Culler.hasNews(2) && Culler.hasNews(4));
        d.tap(770, 460);
        // 8 is the action value enterWorld waits for on reaching the map.
        d.waitFor(() -> GameView.peekAction() == 8, 3000);
        assertFalse(yellow(FormSteps.pixel(d, x, y)));
    }
}
