/*
 * Full-size widget that copies its parent's position and size on every layout pass and lets the
 * current Culler draw the map. It accepts every hit, and a change asks the Culler to update.
 */
package unnamed;

import java.io.IOException;

public final class MapItem extends Widget {
    public MapItem(Widget parent) {
        this.parent = parent;
    }

    @Override
    public final void onResize(int w, int h) {
    }

    @Override
    public final TextMetrics layout(Painter g, TextMetrics tm) {
        this.fullWidth = (this.width = this.parent.fullWidth);
        this.fullHeight = (this.height = this.parent.fullHeight);
        this.baseX = (this.x = this.parent.x);
        this.baseY = (this.y = this.parent.y);

        if (Culler.current != null) {
            Culler.current.draw(g);
        }
        return tm;
    }

    @Override
    public final void read(Element xml) throws IOException {
        // Skips the element body up to its closing map tag.
        seekEnd(xml, "map");
    }

    @Override
    public final boolean hitTest(int vx, int vy) {
        return true;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final void onChange(int op) {
        Culler.current.update();
    }
}
