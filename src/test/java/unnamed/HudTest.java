package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The seven HUD buttons each send their command, and the stand-in answers with a page or a notice. */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

    @Test
    public void eachButtonSendsItsCommand() throws Exception {
        final Device d = Play.enterWorld();
        final List<String> sent = Arrays.asList("setTeamStatus", "vm:memo", "vm:bags", "vm:taskList", "QuickItem",
                "vm:allAroundPlayer", "pk:1");
        for (int i = 1; i <= 7; i++) {
            final String command = "text " + sent.get(i - 1);
            // Slots 1 to 6 come first; the seventh tap goes to 7 % 7 = 0, which sends pk:1.
            Play.tapSlot(d, i % 7);
            d.waitFor(() -> Play.received().contains(command), 3000);
            d.pump(300);
            // When the answer is a page, it is closed, and the test waits for action 8 before the
            // next slot.
            if (GameView.peekAction() == 12) {
                // the answer is a page: it shows, and its bottom-right corner closes it
                d.tap(770, 460);
                d.waitFor(() -> GameView.peekAction() == 8, 3000);
            }
        }
        // substring(5) drops "text ". Each command must have been sent exactly once.
        assertEquals(7, Play.received().stream().filter(l -> sent.contains(l.substring(5))).count());
    }
}
