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
        // There are up to 61 tries, one second apart; after that the bind failure is rethrown.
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
        // The page is matched by its title text, not by name.
        d.waitFor(() -> top() != null && title.equals(top().text), 10000);
        // The page is drawn once, so its widgets have positions before anyone taps or reads them.
        d.pump(300);
        return top();
    }

    /** In the top form's shown page: the widget named nm, or else the link with command nm or nm:…. */
    static Widget find(final String nm) {
        final Form f = top();
        final Widget e = f.root.findByName(nm);
        if (e != null) {
            return e;
        }
        final ObjectList all = ContainerWidget.collectSelectable(f.root, null);
        Widget prefixed = null;
        // The list is walked from the end, so an exact match returns at once. Of the prefixed
        // matches, the one kept is the earliest in the list.
        for (int i = all.size - 1; i >= 0; i--) {
            final Object o = all.get(i);
            // Items that are not ButtonCells count as having an empty command.
            final String cmd = o instanceof ButtonCell ? ((ButtonCell) o).command : "";
            if (cmd.equals(nm)) {
                return (Widget) o;
            } else if (cmd.startsWith(nm + ":")) {
                prefixed = (Widget) o;
            }
        }
        if (prefixed == null) {
            throw new AssertionError("no " + nm);
        }
        return prefixed;
    }

    /** Taps the widget: once to focus it unless a tap already reaches it, once to use it. */
    static void use(final Device d, final String nm) {
        // positions are those of the last frame drawn; let one be drawn since the last change
        d.pump(300);
        d.frame();
        final Widget e = find(nm);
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

    /** The screen's colour at a point, 0xRRGGBB, as most of a few reads over some frames give it. */
    static int pixel(final Device d, final int x, final int y) {
        // Seven reads are taken 30 ms apart. The most frequent value wins, and a tie goes to the
        // one read first.
        final int[] v = new int[7];
        for (int i = 0; i < v.length; i++) {
            v[i] = d.pixel(x, y);
            d.pump(30);
        }
        int best = v[0];
        int most = 0;
        for (final int a : v) {
            int n = 0;
            for (final int b : v) {
                n += a == b ? 1 : 0;
            }
            if (n > most) {
                most = n;
                best = a;
            }
        }
        return best;
    }

    /** Same colour, up to the screen's 16-bit rounding. */
    static boolean near(final int rgb, final int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Each of the three 8-bit channels may differ by at most 8.
            if (Math.abs((rgb >> shift & 255) - (expected >> shift & 255)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** How many pixels of the screen area have about this colour, best of a few frames. */
    static int count(final Device d, final int x, final int y, final int w, final int h, final int rgb) {
        // The area is counted over three frames, 70 ms apart. The highest count is kept, so one
        // frame caught mid-redraw does not fail the test.
        int best = 0;
        for (int k = 0; k < 3; k++) {
            int n = 0;
            for (int i = x; i < x + w; i++) {
                for (int j = y; j < y + h; j++) {
                    n += near(d.pixel(i, j), rgb) ? 1 : 0;
                }
            }
            best = Math.max(best, n);
            d.pump(70);
        }
        return best;
    }

    /** Connects from the title and logs in; returns on the server list. */
    static void login(final Device d, final String name, final String pwd) {
        // A tap in the centre of the title screen connects.
        d.tap(400, 240);
        page(d, "登陆界面");
        type(d, "name", name);
        type(d, "pwd", pwd);
        use(d, "send:login");
        page(d, "服务器列表");
    }
}
