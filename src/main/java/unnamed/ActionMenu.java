package unnamed;

/**
 * A form's command outlet: passes each non-empty command to its listener. The title is kept but
 * not drawn.
 */
public final class ActionMenu {
    private String title = null;

    private MenuHandler listener = null;

    public ActionMenu() {
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setListener(MenuHandler listener) {
        this.listener = listener;
    }

    /**
     * Null or empty commands and commands sent before a listener is set are dropped silently, so a
     * form can call this at any time.
     */
    public final void show(String cmd) {
        if (this.listener != null && cmd != null && cmd.length() > 0) {
            this.listener.handle(cmd);
        }
    }
}
