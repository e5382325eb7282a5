package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.FormSteps.find;
import static unnamed.FormSteps.page;
import static unnamed.FormSteps.pixel;
import static unnamed.FormSteps.top;
import static unnamed.FormSteps.type;
import static unnamed.FormSteps.use;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.Device;
import stubs.GameServer;
import xc.yi.XiyouActivity;

/**
 * The demo page's widgets: text fields through the editor (OK stores, Back leaves, a password
 * shows masked), the drop-down list under its field, the expander (its hidden link runs an o:
 * command through the form's menu), and a link sending the fields' values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormWidgetsTest {

    @Test
    public void widgetsOfTheDemoPage() throws Exception {
        final GameServer server = FormSteps.server();
        final Device d = Device.start();
        FormSteps.login(d, "guest", "123456");
        use(d, "send:demo");
        final Form demo = page(d, "控件演示");
        final List<String> sent = server.last().received;

        type(d, "nick", "悟空");
        final EditableTextItem nick = (EditableTextItem) find("nick");
        assertEquals("悟空", nick.value);
        assertEquals("悟空", nick.content);

        // Back closes the editor and keeps the old text
        final EditableTextItem secret = (EditableTextItem) find("secret");
        use(d, "secret");
        // inputBlocked stays true while the editor is open.
        d.waitFor(() -> XiyouActivity.inputBlocked, 3000);
        // The text goes straight into the editor, without the typing helper, which would also
        // press OK.
        secret.editText.setText("xyz");
        ((ViewGroup) ((ViewGroup) secret.getRootLayout()).getChildAt(1)).getChildAt(1).performClick();
        d.waitFor(() -> !XiyouActivity.inputBlocked, 3000);
        // The value stays empty: "xyz" is dropped.
        assertEquals("", secret.value);
        type(d, "secret", "abc");
        assertEquals("abc", secret.value);
        // The password shows one star per character.
        assertEquals("***", secret.content);

        // the list pops up under the field; a choice shows its text and goes to the server
        final DropdownWidget color = (DropdownWidget) find("color");
        // The colour under the field is read before the list opens.
        final int under = pixel(d, color.baseX + 60, color.baseY + color.height + 30);
        use(d, "color");
        d.waitFor(() -> top() != demo, 3000);
        assertEquals("color_ddl", top().name);
        // The list form's top sits on the field's bottom edge.
        assertEquals(color.baseY + color.height, top().baseY);
        d.pump(300);
        assertNotEquals(under, pixel(d, color.baseX + 60, color.baseY + color.height + 30));
        use(d, "g:ddl:demo:color:绿色");
        assertSame(demo, top());
        assertEquals("绿色", color.title);
        assertEquals(2, color.order);
        // The choice's order, 2, is sent after its text.
        d.waitFor(() -> sent.contains("text g:ddl:demo:color:绿色:2"), 3000);

        // the expander opens on a tap and shows its link, and closes on the next
        final Expander exp = (Expander) find("exp:").parent;
        assertFalse(exp.expanded);
        use(d, "exp:");
        assertTrue(exp.expanded);
        // The hidden link can be tapped only while the expander is open.
        use(d, "o:send:demo:more");
        use(d, "exp:");
        assertFalse(exp.expanded);

        use(d, "send:demo:say");
        // The line carries the nick, the password and the colour's order, joined by colons.
        d.waitFor(() -> sent.contains("text send:demo:say:悟空:abc:2"), 3000);
        assertTrue(sent.contains("text send:demo:more"));
        server.close();
    }
}
