package unnamed;

/**
 * Listener of a form's ActionMenu: hands each command to the form, which passes it to its Clock.
 */
public final class MenuHandler {
    private final Form form;

    public MenuHandler(Form form) {
        this.form = form;
    }

    public final void handle(String cmd) {
        // The form, not this handler, decides what the command does.
        this.form.notifyListener(cmd);
    }
}
