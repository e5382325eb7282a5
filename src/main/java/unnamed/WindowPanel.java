/*
 * A panel loaded from a show element. read takes the size, position, color and blend attributes,
 * parses child elements until the show end tag at its own depth, then fixes its bounds. layout
 * clips drawing to the panel, paints its background and passes one shared cursor through every
 * child in order. When no height was given, layout takes the height from where the children ended.
 */
package unnamed;

import java.io.IOException;

public final class WindowPanel extends Form {
    public WindowPanel parentPanel = null;

    public TextMetrics bounds = null;

    public WindowPanel() {
        this.bounds = new TextMetrics();
        this.scrollOffset = -32768;
        this.height = 0;
    }

    /**
     * Any loading error is swallowed, leaving whatever was parsed before the failure.
     */
    public WindowPanel(String resId) {
        this.bounds = new TextMetrics();
        this.scrollOffset = -32768;
        this.height = 0;
        try {
            load(AssetLoader.openAsset(resId), "show");
        } catch (Exception e) {
        }
    }

    @Override
    public final void read(Element xml) throws IOException {
        // Records the element depth so that a nested show end tag does not stop the loop below.
        this.focusIndex = xml.depth;
        short x = 0;
        short y = 0;

        int count = xml.attrCount;

        for (int i = 0; i < count; i++) {
            String name = xml.attrName(i);
            String value = xml.attrValue(i);

            if (name.equals("w")) {
                if (value.indexOf('%') >= 0) {
                    value = value.trim();
                    // A percentage is taken of GameView.screenWidth, e.g. "50%" with a base of 240 gives
                    // 120.
                    this.width = (short) (Short.parseShort(value.substring(0, value.length() - 1)) * GameView.screenWidth / 100);
                } else {
                    // Plain numbers are taken as pixels.
                    this.width = Short.parseShort(value);
                }
            }
            if (name.equals("h")) {
                if (value.indexOf('%') >= 0) {
                    value = value.trim();
                    this.height = (short) (Short.parseShort(value.substring(0, value.length() - 1)) * GameView.screenWidth / 100);
                } else {
                    this.height = Short.parseShort(value);
                }
            }

            if (name.equals("x")) {
                x = Short.parseShort(value);
            }

            if (name.equals("y")) {
                y = Short.parseShort(value);
            }

            if (name.equals("c")) {
                this.color = Integer.parseInt(value, 0x10);
            }

            if (name.equals("bt")) {
                this.blend = Byte.parseByte(value);
            }

        }

        do {
            xml.next();

            String tag = xml.tagName;

            // Text is handled on every event. Start tags (event 2) become children and must be
            // closed by a matching end tag (event 3).
            parseText(xml);

            if (xml.eventType == 2) {
                parseChild(xml);
                xml.expect(3, tag);
            }
        } while ((xml.eventType != 3) || (!xml.tagName.equals("show"))
                || (this.focusIndex != xml.depth));

        // Bounds are set only after all attributes are read, since setBounds needs the width and
        // height.
        setBounds(x, y);
    }

    @Override
    public final void setBounds(int x, int y) {
        this.baseX = (this.x = (short) x);
        this.fullWidth = this.width;
        this.baseY = (this.y = (short) y);
        this.fullHeight = this.height;
        // The content area is inset 3 pixels on the left and made 2 pixels narrower, e.g. x 10 and
        // width 200 give content x 13 and fullWidth 198; scrolling starts at the panel's top.
        this.x += 3;
        this.fullWidth -= 2;
        this.scrollOffset = this.maxScroll = (short) this.y;
    }

    @Override
    public final TextMetrics layout(Painter g, TextMetrics tm) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // The clip starts at the later of the two origins and takes the smaller width and height
        // of the current clip and the panel.
        g.clipRectTo(Math.max(clipX, this.baseX), Math.max(clipY,
                this.baseY), Math.min(clipWidth, this.width), Math.min(clipHeight,
                this.height));

        WidgetPainter.paintWidget(g, this, this.blend, this.color, this.baseX,
                this.baseY, this.width, this.height);

        // Resets the row height; each child gets the cursor returned by the one before it.
        tm.width = 0;

        TextMetrics tm2 = tm;

        int count = this.childCount;

        for (int i = 0; i < count; i++) {
            Widget child = childAt(i);

            tm2 = child.layout(g, tm2);
        }

        g.clipRectTo(clipX, clipY, clipWidth, clipHeight);

        // A height of 0 means auto, measured from the scroll offset to the bottom of the last row
        // plus 2. For example, scrollOffset 50, top 150 and row height 20 give 122.
        if (this.height == 0) {
            this.height = ((short) (tm2.top + tm2.width - this.scrollOffset + 2));
            this.fullHeight = this.height;
        }

        return tm2;
    }
}
