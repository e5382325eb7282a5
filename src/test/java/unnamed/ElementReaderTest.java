package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The markup reader on truncated and bad markup: it stops at the end of the document instead of
 * reading on forever, a form keeps what was read before the fault, and nothing is thrown out of
 * loading.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementReaderTest {

    static ByteArrayInputStream in(final String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    static Form form(final String xml) {
        // Form layout reads the static screen size, so it is set before every load.
        GameView.screenWidth = 800;
        GameView.screenHeight = 480;
        final Form f = new Form(new Clock());
        f.load(in(xml), "form");
        return f;
    }

    @Test
    public void readerRefusesToPassTheEnd() throws IOException {
        final Element e = new Element();
        e.open(in("<a x=\"1\">t</a>"), "UTF-8");
        // Event values match XmlPullParser: 2 start tag, 3 end tag, 1 end of document.
        assertEquals(2, e.next());
        assertEquals("1", e.attr("x"));
        assertNull(e.attr("y"));
        assertEquals("t", e.nextText());
        assertEquals(3, e.eventType);
        assertEquals(1, e.next());
        try {
            // A read past the end of the document throws instead of returning 1 again.
            e.next();
            fail();
        } catch (final IOException expected) {
            assertTrue(expected instanceof NestedException);
        }
    }

    /**
     * The timeout fails the test if a reading loop never meets the end.
     */
    @Test(timeout = 20000)
    public void truncatedMarkupEnds() {
        // each reading loop (form, table, row, cell, tabs, expander) meets the end of the document
        final String[] cut = { "<form><a cmd=\"g:1\">one</a><br/>two", "<form><tb><tr><td>cell", "<form><tag><a val=\"x\">t</a>",
            "<form><exp tl=\"e\">in", "<form><win><fra><l>line</l>", "<form><frameset><frame>f" };
        for (final String xml : cut) {
            form(xml);
        }
        final Form f = form(cut[0]);
        // The cut first form keeps its button, the break and the text "two" read before the end.
        assertEquals(3, f.childCount);
        assertEquals("g:1", ((ButtonCell) f.childAt(0)).command);
        assertEquals("two", f.childAt(2).title);
    }

    @Test(timeout = 20000)
    public void badMarkupKeepsWhatWasRead() {
        // a wrong end tag, an unknown tag, a second root: the form keeps the children before it
        assertEquals(1, form("<form>a<a cmd=\"g:1\">one</b>c</form>").childCount);
        assertEquals(1, form("<form>a<zz/>b</form>").childCount);
        // A second root is not read into the form.
        assertEquals(2, form("<form>a<br/></form><form>b</form>").childCount);
        assertEquals(0, form("not markup").childCount);
        // a single widget read by its tag
        assertEquals("g:2", ((ButtonCell) Widget.parse(in("<a cmd=\"g:2\">x</a>"), null)).command);
        // An unknown tag gives no widget.
        assertNull(Widget.parse(in("<zz/>"), null));
        // a drop-down whose list has no items: selecting it opens nothing
        final Form f = form("<form><ddl nm=\"c\" list=\"\"/></form>");
        // Key 23 on a drop-down with an empty list opens nothing; the form still has one child.
        f.root.findByName("c").onChange(23);
        assertEquals(1, f.childCount);
    }
}
