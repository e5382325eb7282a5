package unnamed;

import stubs.Device;
import stubs.GameServer;

/** What the form and login tests do as a user: connect, find a page's widgets, tap them, log in. */
final class FormSteps {

    static Form top() {
        return GameLogic.clock.getTopForm();
    }

    /** The stand-in's server; a test class of another run may still hold the port for a moment. */
    static GameServer server() throws Exception {
        for (int i = 0;; i++) {
            try {
                return GameServer.start(GameServer.PORT);
            } catch (final java.net.BindException e) {
                if (i == 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Waits for the page with this title (tl) on top. */
    static Form page(final Device d, final String title) {
        d.waitFor(() -> top() != null && title.equals(top().text), 5000);
        d.pump(300);
        return top();
    }

    /** In the top form's shown page: the widget named nm, or else the link whose command starts with nm. */
    static Element2 find(final String nm) {
        final Form f = top();
        final Element2 e = f.root.findByName(nm);
        if (e != null) {
            return e;
        }
        final ObjectList all = ContainerWidget.collectSelectable(f.root, null);
        for (int i = 0; i < all.size; i++) {
            final Object o = all.get(i);
            if (o instanceof ButtonCell && ((ButtonCell) o).command.startsWith(nm)) {
                return (Element2) o;
            }
        }
        throw new AssertionError("no " + nm);
    }

    /** Taps the widget: once to focus it unless a tap already reaches it, once to use it. */
    static void use(final Device d, final String nm) {
        final Element2 e = find(nm);
        final Form f = top();
        // a tap on a form with nothing focused focuses its first item and uses it if hit
        if (f.root.focus != e && (f.root.focus != null || ContainerWidget.collectSelectable(f.root, null).first() != e)) {
            d.tap(e.baseX + 5, e.baseY + 5);
        }
        d.tap(e.baseX + 5, e.baseY + 5);
    }

    /** Opens the text field's editor and types the text. */
    static void type(final Device d, final String field, final String text) {
        use(d, field);
        d.text(text);
    }

    /** Connects from the title and logs in; returns on the server list. */
    static void login(final Device d, final String name, final String pwd) {
        d.tap(400, 240);
        page(d, "登陆界面");
        type(d, "name", name);
        type(d, "pwd", pwd);
        use(d, "send:login");
        page(d, "服务器列表");
    }
}
