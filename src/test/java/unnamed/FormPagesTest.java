/*
 * Walks through the demo's pages on the stub server, driving the view with keys and taps and
 * checking results through form fields and rendered pixels. The last connection's received command
 * list is captured once and checked later for commands sent by page actions, such as the panel's
 * open and close commands. Each section returns to the demo page before using its next link, and
 * comparing top() with the demo form is how the test waits for a new form to appear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.FormSteps.count;
import static unnamed.FormSteps.find;
import static unnamed.FormSteps.page;
import static unnamed.FormSteps.pixel;
import static unnamed.FormSteps.top;
import static unnamed.FormSteps.use;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.Device;
import stubs.GameServer;

/**
 * The demo's other pages, opened from the links of its table: tabs switched by arrow keys and
 * taps, a frameset and a window above the page's text, and the form kinds (info box, message box,
 * masked-title panel with open/close commands, full-screen list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormPagesTest {

    @Test
    public void pagesAndFormKinds() throws Exception {
        final GameServer server = FormSteps.server();
        final Device d = Device.start();
        FormSteps.login(d, "guest", "123456");
        use(d, "send:demo");
        page(d, "控件演示");
        final List<String> sent = server.last().received;

        use(d, "send:demo:tabs");
        final Form tabs = page(d, "标签页");
        // A point inside the second tab's first hit rectangle; its pixel now is the colour of an
        // unselected tab.
        final short[] second = tabs.tagPanel.childAt(1).hitRects[0];
        final int unselected = pixel(d, second[0] + 30, second[1] + 10);
        // Key 22 (right arrow) moves to the second tab, whose root is named skills, and the
        // sampled pixel changes once it is selected.
        d.key(22);
        assertEquals("skills", tabs.root.name);
        assertNotEquals(unselected, pixel(d, second[0] + 30, second[1] + 10));
        use(d, "send:demo:tab:2");
        final short[] first = tabs.tagPanel.childAt(0).hitRects[0];
        // Tapping the first tab switches back within the same form, so root is the form itself
        // again and the second tab returns to its unselected colour.
        d.tap(first[0] + 30, first[1] + 10);
        assertSame(tabs, tabs.root);
        d.waitFor(() -> pixel(d, second[0] + 30, second[1] + 10) == unselected, 3000);
        use(d, "send:demo");

        page(d, "控件演示");
        use(d, "send:demo:frames");
        final Form frames = page(d, "框架");
        assertEquals(2, frames.frameset.childCount);
        // White pixels in the frameset's top strip and red pixels just below the frameset show
        // that both the frames and the window were drawn.
        assertTrue(count(d, frames.frameset.baseX, frames.frameset.baseY, 200, 25, 0xFFFFFF) > 20);
        assertNotNull(frames.window);
        assertTrue(count(d, frames.baseX, frames.frameset.baseY + frames.frameset.height, 400, 40, 0xFF4040) > 20);
        assertTrue(find("send:demo").baseY >= frames.y);
        // the bottom-right corner activates: the page's "or" command brings the demo page back
        d.tap(770, 460);
        final Form demo = page(d, "控件演示");

        use(d, "send:demo:info");
        d.waitFor(() -> top() != demo, 3000);
        assertEquals(2, top().kind);
        d.tap(400, 240);
        assertSame(demo, top());

        use(d, "send:demo:msg");
        d.waitFor(() -> top() != demo, 3000);
        assertEquals(4, top().kind);
        final Form msg = top();
        // The ok button lies inside the message box's content area, which ends at y plus
        // fullHeight.
        assertTrue(find("send:demo:ok").baseY < msg.y + msg.fullHeight);
        d.key(4);
        assertSame(demo, top());

        use(d, "send:demo:panel");
        d.waitFor(() -> top() != demo, 3000);
        assertEquals(1, top().kind);
        assertEquals("任务面板", top().maskedText);
        assertEquals(358, top().width);
        // a drop-down past the panel's right edge goes to the next line, and is found there
        final Widget level = find("level");
        // The drop-down starts a new line, so its x equals its parent's left content edge.
        assertEquals(level.parent.x, level.baseX);
        d.key(4);
        assertSame(demo, top());
        // Back closes the panel and sends its close command, while the open command went out when
        // it appeared.
        d.waitFor(() -> sent.contains("text send:demo:closed"), 3000);
        assertTrue(sent.contains("text send:demo:opened"));

        // Centre pixel before the list opens, compared afterwards to show that the full-screen
        // list covers it.
        final int plain = pixel(d, 400, 300);
        use(d, "send:demo:list");
        d.waitFor(() -> top() != demo, 3000);
        assertEquals(3, top().kind);
        assertEquals(800, top().width);
        d.pump(300);
        assertNotEquals(plain, pixel(d, 400, 300));
        // A link inside the list still sends its own command to the server.
        use(d, "send:demo:player:2");
        d.waitFor(() -> sent.contains("text send:demo:player:2"), 3000);
        server.close();
    }
}
