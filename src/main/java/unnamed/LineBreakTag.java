package unnamed;

import java.io.IOException;

/**
 * Markup break tag (br). Forces a line break.<br>
 * 标记语言换行标签。强制换行。
 */
public final class LineBreakTag extends Widget {

    public LineBreakTag(Widget newParent) {
        this.parent = newParent;
    }

    /**
     * Moves the cursor to the start of the next line.
     */
    @Override
    public final TextMetrics layout(Painter paint, TextMetrics pos) {
        // The cursor's width field holds the current line height, so top moves down by it plus one
        // and the new line begins empty.
        pushOffsets();
        pos.left = this.parent.x;
        pos.top += (short) (pos.width + 1);
        pos.width = 0;
        popOffsets();
        return pos;
    }

    @Override
    public final void read(Element reader) throws IOException {
        // br has no content; reading only skips to its end tag.
        Widget.seekEnd(reader, "br");
    }
}
