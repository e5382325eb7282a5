package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a form's attributes place and size it on the 800x480 screen and what its type does. */
@RunWith(RobolectricTestRunner.class)
public class FormAttributesTest {

    /**
     * Every expected box below follows from this 800x480 screen. The fields are static, so each
     * test sets them again before a form is built.
     */
    @Before
    public void screen() {
        GameView.screenWidth = 800;
        GameView.screenHeight = 480;
        // Forms are built on GameLogic.clock and shown on it, so a new Clock keeps forms and state
        // from an earlier test out of this one.
        GameLogic.clock = new Clock();
    }

    static Form form(final String xml) {
        final Form f = new Form(GameLogic.clock);
        f.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "form");
        return f;
    }

    static void assertBox(final Form f, final int kind, final int x, final int y, final int w, final int h) {
        assertEquals(kind, f.kind);
        // The box is compared as one string, so a failure shows all four numbers at once.
        assertEquals(x + "," + y + " " + w + "x" + h, f.baseX + "," + f.baseY + " " + f.width + "x" + f.height);
    }

    @Test
    public void sizeAndPosition() {
        // no size: the 630x444 box at y 21; a title and the button strip take off the content
        final Form plain = form("<form tl=\"t\"/>");
        // The box is centred: (800 - 630) / 2 = 85.
        assertBox(plain, 0, 85, 21, 630, 444);
        // y is where the content starts: the box top at 21 plus 53 for the title.
        assertEquals(21 + 53, plain.y);
        // 444 - 53 - 40 = 351: the title takes 53 and the button strip 40.
        assertEquals(444 - 53 - 40, plain.fullHeight);
        // percentages: width of 605, height and position of the screen
        assertBox(form("<form w=\"50%\" h=\"25%\" x=\"10%\" y=\"5%\"/>"), 4, 80, 24, 302, 120);
        // small plain numbers are scaled (w x4, h x2), the box is centred; widths stop at 605
        assertBox(form("<form w=\"100\" h=\"100\"/>"), 4, 200, 140, 400, 200);
        // 700 is clamped to 605, and (800 - 605) / 2 = 97.5 gives x 97. The height 480 is kept
        // unscaled, so the box sits at y 0.
        assertBox(form("<form w=\"700\" h=\"480\"/>"), 4, 97, 0, 605, 480);
    }

    @Test
    public void kindsFromMtlAndFs() {
        // mtl before w: the masked-title panel, 358 wide and at least 226 high
        final Form panel = form("<form mtl=\"任务\" w=\"50\" h=\"50\"/>");
        // This is centred too: (800 - 358) / 2 = 221 and (480 - 226) / 2 = 127.
        assertBox(panel, 1, 221, 127, 358, 226);
        assertEquals("任务", panel.maskedText);
        // fs sets the kind unless a later w or h changes it again
        assertEquals(3, form("<form w=\"50%\" fs=\"3\"/>").kind);
        // Attribute order decides the kind: the w after fs wins.
        assertEquals(4, form("<form fs=\"3\" w=\"50%\"/>").kind);
        // a full-screen list without size fills the screen
        assertBox(form("<form fs=\"3\"/>"), 3, 0, 0, 800, 480);
    }

    @Test
    public void types() {
        // nobut: no button strip at the bottom
        assertEquals(444 - 53, form("<form tl=\"t\" type=\"nobut\"/>").fullHeight);

        // any: an info box that any tap closes, and with it the forms screen
        final Form any = form("<form type=\"any\">hi</form>");
        assertEquals(2, any.kind);
        GameLogic.clock.showPopup(any);
        assertEquals(12, GameView.peekAction());
        // Any point closes the info box. Once it is closed, no form is left and the action falls
        // to -1.
        any.onResize(5, 5);
        assertNull(GameLogic.clock.getTopForm());
        assertEquals(-1, GameView.peekAction());

        // sm: taps and keys do nothing (for every form) until the form is taken away
        final Form sm = form("<form type=\"sm\"><a cmd=\"g:x\">x</a></form>");
        // clickable is static and shared by all forms. Building sm is enough to clear it, before
        // it is even shown.
        assertFalse(Form.clickable);
        GameLogic.clock.showPopup(sm);
        sm.onResize(100, 100);
        // 23 is Android's centre/Enter key code. Here it must neither focus nor use the link.
        sm.onChange(23);
        assertNull(sm.root.focus);
        assertEquals(sm, GameLogic.clock.getTopForm());
        // Taking the form away is the only thing that sets clickable again.
        GameLogic.clock.popScreen();
        assertTrue(Form.clickable);
    }
}
