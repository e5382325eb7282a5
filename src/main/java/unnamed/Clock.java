package unnamed;

/**
 * Host of the shown forms (screen 12) and the outlet of their commands; also holds the shared UI
 * statics: the ms clock, the repaint request and the pending number key.
 */
public final class Clock {
    /**
     * ms clock; GameLogic.tick sets it every tick.
     */
    public static long currentTime = 0L;

    /**
     * Shown forms, bottom to top.
     */
    ObjectList forms;

    public Clock() {
        this.forms = new ObjectList();
        // Sets TextMetrics.hintFont, which GameView uses right after this.
        new TextMetrics();
    }

    /**
     * Repaint request; nothing to do, GameView redraws every frame.
     */
    public static void markDirty() {
    }

    public static void reportError() {
        System.err.println("ui error");
    }

    /**
     * The number key pressed this tick: 1 to 9, 10 for '0', 17 for '*', 18 for '#'; -1 for none.
     */
    public static int pendingKey() {
        int a = GameView.findPressedKey();
        // Codes 8 to 16 map to digits 1 to 9 (8 gives 1, 16 gives 9), and code 7 is the '0' key.
        if (a >= 8 && a <= 16) {
            return a - 7;
        } else if (a == 7) {
            return 10;
        } else if (a == 17 || a == 18) {
            return a;
        }
        return -1;
    }

    /**
     * The i-th ':'-separated field of s (field 0 is the mode letter); null if absent.
     */
    public static String field(String s, int i) {
        if (s == null) {
            return null;
        }
        int start = 0;
        // Each pass moves start just past the next ':'. When indexOf returns -1, start becomes 0,
        // which marks a missing field. field("g:ddl:a", 2) is "a"; field("g:ddl", 2) is null.
        for (; i > 0; --i) {
            start = s.indexOf(':', start) + 1;
            if (start == 0) {
                return null;
            }
        }
        int end = s.indexOf(':', start);
        return end < 0 ? s.substring(start) : s.substring(start, end);
    }

    public final Form getTopForm() {
        return this.forms.size > 0 ? (Form) this.forms.last() : null;
    }

    /**
     * Pushes the form and brings up screen 12 if it is not on the stack.
     */
    public final void showPopup(Form f) {
        this.forms.add(f);
        // Only one screen 12 is pushed, however many forms are stacked.
        if (!GameView.hasAction((byte) 12)) {
            GameView.pushAction((byte) 12, 0);
        }
    }

    /**
     * Removes the top form; with none left, screen 12 is closed.
     */
    public final void popScreen() {
        if (this.forms.size > 0) {
            this.forms.removeAt(this.forms.size - 1);
        }
        // Screen 12 is closed only while it is the top screen; under another screen it stays.
        if (this.forms.size == 0 && GameView.peekAction() == 12) {
            GameView.popAction();
        }
        // A type "sm" form blocks taps until the state is reset.
        Form.resetState();
    }

    /**
     * Outlet of every form command. "g:ddl:<form>:<ddl>:<text>:<value>" first picks a drop-down
     * entry and closes the list; every command has each {name} replaced by the value of the widget
     * of that name in the top form and is sent to the server.
     */
    public final void setStatus(String cmd) {
        Form top = this.getTopForm();
        if (cmd.startsWith("g:ddl:")) {
            // An entry written without "|value" has no value field and changes nothing.
            if (top != null && top.parentForm != null && field(cmd, 5) != null) {
                Widget w = top.parentForm.findByName(field(cmd, 3));
                if (w instanceof DropdownWidget) {
                    ((DropdownWidget) w).selectOrder(Integer.parseInt(cmd.substring(cmd.lastIndexOf(':') + 1)));
                }
            }
            // The list closes even when nothing was picked, and the braces below are then filled
            // from the form under it.
            this.popScreen();
            top = this.getTopForm();
        }
        if (top != null) {
            StringBuffer out = new StringBuffer();
            int pos = 0;
            int open;
            while ((open = cmd.indexOf('{', pos)) >= 0) {
                int close = cmd.indexOf('}', open);
                // An unclosed '{' ends the scan, and the rest is copied as is.
                if (close < 0) {
                    break;
                }
                out.append(cmd.substring(pos, open));
                Widget w = top.root.findByName(cmd.substring(open + 1, close));
                if (w instanceof EditableTextItem) {
                    out.append(((EditableTextItem) w).value);
                } else if (w instanceof DropdownWidget) {
                    out.append(((DropdownWidget) w).order);
                } else {
                    // Unknown names and other widget kinds keep their braces, so "{x}" stays
                    // "{x}".
                    out.append(cmd.substring(open, close + 1));
                }
                pos = close + 1;
            }
            out.append(cmd.substring(pos));
            cmd = out.toString();
        }
        // With no form shown, the command is sent unchanged.
        CommandWriter.send(cmd);
    }
}
