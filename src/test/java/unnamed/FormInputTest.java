package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.FormSteps.find;
import static unnamed.FormSteps.near;
import static unnamed.FormSteps.page;
import static unnamed.FormSteps.pixel;
import static unnamed.FormSteps.top;
import static unnamed.FormSteps.use;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.Device;
import stubs.GameServer;

/**
 * A server page driven by taps, drags and keys: arrow keys move the focus and its tooltip shows,
 * Enter uses the focused link, a digit key jumps to its link, a long page scrolls with its
 * scrollbar, the menu key and the bottom-left corner go back (the page's "ol" command), and the
 * bottom-right corner activates (closes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormInputTest {

    @Test
    public void keysTapsAndDragsDriveAPage() throws Exception {
        final GameServer server = FormSteps.server();
        final Device d = Device.start();
        FormSteps.login(d, "guest", "123456");
        use(d, "send:demo");
        final Form demo = page(d, "控件演示");

        // down then up: the focus moves through the table's column and the tooltip shows
        d.key(20);
        assertSame(find("send:demo:msg"), demo.root.focus);
        d.key(19);
        final Widget info = find("send:demo:info");
        assertSame(info, demo.root.focus);
        // Frames must pass before the tooltip is drawn and its pixel can be read.
        d.pump(300);
        // The point lies one hint character plus a small margin inside the tooltip. near allows
        // for 16-bit colour rounding.
        assertTrue(near(pixel(d, info.baseX + TextMetrics.hintCharWidth + 3, info.baseY + TextMetrics.hintCharHeight + 2), 0x726963));

        // Enter uses the focused link: the info box, which any tap closes
        d.key(23);
        d.waitFor(() -> top() != demo, 5000);
        assertEquals(2, top().kind);
        d.tap(400, 240);
        assertSame(demo, top());

        // digit 2 jumps to the link with hk="2" and uses it: the message box; Back closes it
        final Widget msg = find("send:demo:msg");
        // Android key code 9 is the digit 2.
        d.key(9);
        d.waitFor(() -> top() != demo, 5000);
        assertEquals(4, top().kind);
        assertSame(msg, demo.root.focus);
        // 4 is Back.
        d.key(4);
        assertSame(demo, top());

        // a drag scrolls the long page, and its scrollbar moves down
        use(d, "send:demo:long");
        final Form page = page(d, "长页面");
        final Widget first = page.root.childAt(0);
        assertEquals(page.y, first.baseY);
        // The colour at x 712 is read before scrolling and compared afterwards.
        final int bar = pixel(d, 712, 100);
        // a drag moves the page no further than its own length, however many moves it came in
        d.drag(400, 400, 400, 320);
        d.pump(300);
        // An 80-pixel drag moves the page by at most 80.
        assertTrue(first.baseY < page.y && first.baseY >= page.y - 80);
        d.drag(400, 400, 400, 100);
        d.drag(400, 400, 400, 100);
        d.pump(300);
        // Two 300-pixel drags together move it by more than 100.
        assertTrue(first.baseY < page.y - 100);
        assertNotEquals(bar, pixel(d, 712, 100));
        // Lower down, the scrollbar's colour stays the same.
        assertEquals(bar, pixel(d, 712, 400));

        // the menu key goes back: the page's ol command brings the demo page again
        d.key(82);
        page(d, "控件演示");
        // The last line sent is the page's ol command.
        assertEquals("text send:demo", server.last().received().get(server.last().received().size() - 1));

        // the bottom-left corner goes back (ol: the server list); the bottom-right one activates:
        // with no "or" command the page closes, and with it the forms screen
        d.tap(30, 460);
        page(d, "服务器列表");
        d.tap(770, 460);
        // Both must hold: no form is left, and the action is 0.
        d.waitFor(() -> GameLogic.clock.forms.size == 0 && GameView.peekAction() == 0, 3000);
        server.close();
    }
}
