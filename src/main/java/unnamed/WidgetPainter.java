package unnamed;

/**
 * Sect-panel painter. Draws sect titles, frames, panels, and widget styles.<br>
 * 門派界面绘制。画门派标题、边框、面板、各种控件样式。
 */
public final class WidgetPainter {
    // ==================== 配色方案 / Color schemes ====================

    public static final int[][] PALETTE = {
            {0x392C2E, 0x98D7F0, 0x73A7BD, 0x392C2E}, // 0
            {0, 0x98D7F0, 0}, // 1
            {0, 0x6E6B6F, 0}, // 2
            {0, 0x98D7F0, 0, 0xD3D1CC}, // 3
            {0x98D7F0, 0x392C32}, // 4
            {0x392C32, 0x9C7C6F, 0x82675E}, // 5
            {0x6EB4DC, 0}, // 6
            {0x392C32, 0xC19C82}, // 7
            {0xC19C82, 0}, // 8
    };

    /** Draws the sect-selection screen title. */
    public static void drawSectTitle(Painter scr) {
        // The x position is the screen centre, and anchor 0x11 centres the text on it.
        ChatOverlay.drawOutlinedText(scr, GameView.screenWidth >> 1, 10, "\u9009\u62e9\u95e8\u6d3e", 0x98D7F0, 0x000000, 0x11);
    }

    /** Draws nested rectangles in the colours of palette 7. */
    public static void drawStripes(Painter scr, int x, int y, int height) {
        // Save current color.
        int savedClr = scr.getPaintColor().toArgb();
        // Palette row 7 has two colours, so two rectangles are drawn, the second inset by one
        // pixel on each side.
        final int stripe = 7;
        final int[] colors = WidgetPainter.PALETTE[stripe];
        if (colors != null) {
            int _height = height - 1;
            // The stripe width is fixed at 4 and ignores the caller.
            int _width = 4 - 1;
            for (int n = 0; n < colors.length; n++) {
                if (n > 0) {
                    x += 1;
                    _width -= 2;
                    y += 1;
                    _height -= 2;
                }
                scr.setColor(colors[n]);
                scr.drawRect(x, y, _width, _height);
            }
        }
        // Restore saved color.
        scr.setColor(savedClr);
    }

    /** Frame border. */
    public static void drawFrame(Painter scr, int x, int y, int width, int height) {
        // The outline is drawn first and a darker line one pixel below the bottom edge gives a
        // shadow.
        scr.setColor(0x8B, 0x92, 0x92);
        scr.fillRect(x, y, width, height);
        scr.setColor(0x51, 0x58, 0x58);
        scr.drawLine(x, y + height + 1, x + width, y + height + 1);
        TileMapRenderer.drawTileRegion(scr, Culler.getImage(7), x, y + 2, 0, 0, 0x22, 0x17, 0);
        // The right corner tile uses transform 2, mirroring the left one; 0x23 is the tile width
        // plus one pixel.
        TileMapRenderer.drawTileRegion(scr, Culler.getImage(7), x + width - 0x23, y + 2, 0, 0, 0x22, 0x17, 2);
        scr.setColor(0);
    }

    /** Draw titled panel. */
    public static void drawTitledPanel(Painter scr, int x, int y, int width, String title, boolean special) {
        if (special) {
            TileMapRenderer.drawTileRegion(scr, Culler.getImage(7), x + 0xC, y + 3, 0x29, 0, 0x1A, 0x12, 0);
            TileMapRenderer.drawTileRegion(scr, Culler.getImage(7), x + width - 0x23, y + 3, 0x29, 0, 0x1A, 0x12, 2);
        }
        // Left panel.
        TileMapRenderer.drawTileRegion(scr, Culler.getImage(7), x + 0x2A, y + 2, 0x22, 0, 7, 0x18, 0);
        // Right panel.
        TileMapRenderer.drawTileRegion(scr, Culler.getImage(7), x + width - 0x30, y + 2, 0x22, 0, 7, 0x18, 2);
        // Center divider.
        scr.setColor(0x435C76);
        int boxX = x + 0x31;
        // The box is vertically centred inside the row height Form.itemGap, minus 0x18 for the
        // side pieces.
        int boxY = (Form.itemGap - 0x18) / 2 + y + 1;
        // The box leaves 0x31 on the left and 0x2F on the right for the side pieces, so width - 96
        // is its inner span.
        scr.fillRect(boxX, boxY, width - 96, 0x14);
        scr.setColor(0x5B9AD7);
        scr.drawLine(boxX, boxY - 1, boxX + (width - 96), boxY - 1);
        scr.drawLine(boxX, boxY + 0x14, boxX + (width - 96), boxY + 0x14);
        scr.setColor(0);
        scr.drawLine(boxX, boxY - 2, boxX + (width - 96), boxY - 2);
        scr.drawLine(boxX, boxY + 0x15, boxX + (width - 96), boxY + 0x15);
        // Sect title text.
        if (TextMetrics.fontSize == 0) {
            ChatOverlay.drawOutlinedText(scr, x + width / 2 + 2, y, title, 0xFFC429, 0x000000, 0x11);
        } else {
            ChatOverlay.drawOutlinedText(scr, x + width / 2 + 2, y - 4, title, 0xFFC429, 0x000000, 0x11);
        }
        scr.setColor(0);
    }

    // ==================== Widget Rendering helpers ====================

    /**
     * Draws a widget background by kind.
     */
    public static void paintWidget(Painter scr, Element2 widget, int kind, int color, int x, int y, int width, int height) {
        if (kind == 4) {
            scr.setColor(0x4C, 0x4D, 0x4E);
            scr.fillRect(x, y, width, height);
            scr.setColor(color);
            scr.drawRect(x, y, width - 1, height - 1);
        } else if (kind == 5) {
            scr.setColor(0xB0000000);
            scr.setAlpha(200f);
            scr.fillRect(x + 3, y, width - 6, height - 4);
        } else if (kind == 0x12) {
            scr.setColor(color);
            scr.setAlpha(200f);
            scr.fillRoundRect(x, y, width, height, 10, 10);
            if (color != 0xFFFFFFFF) {
                scr.setColor(Color.YELLOW);
                scr.drawRoundRect(x, y, width, height, 10, 10);
            }
        } else if (kind == 0x16) {
            scr.setColor(0x403A31);
            scr.setColor(0x9C6D51);
            scr.fillRect(x, y - 4, width, height + 9);
        } else if (kind == 0x17) {
            scr.setColor(color);
            scr.fillRoundRect(x + 3, y + 2, width - 4, height - 4, 10, 10);
        } else if (kind == 0x18) {
            Image icon = Culler.getImage(35);
            int iconWidth = icon.bitmap.getWidth();
            int iconHeight = icon.bitmap.getHeight();
            // Number of repeated icons needed to cover the screen width.
            int n = (GameView.screenWidth / iconWidth) + 1;
            scr.clipRectTo(6, y - 7, GameView.screenWidth - 12, 250);
            // Tile icons from right to left, mirroring every other one.
            while ((n--) >= 0) {
                // Even indices are drawn as is and odd ones mirrored, so the strip alternates.
                TileMapRenderer.drawTileRegion(scr, icon, n * iconWidth + 6, y - 7, 0, 0, iconWidth, iconHeight,
                        (n % 2) == 0 ? 0 : 2);
            }
        } else if (kind == 0x1b) {
            scr.setColor(0);
            scr.setAlpha(100f);
            scr.fillRoundRect(x, y, width, height, 6, 6);
            scr.setColor(0xFFE952);
            scr.drawRoundRect(x + 2, y + 2, width - 4, height - 4, 6, 6);
        } else if (kind == 0x1c) {
            scr.setColor(0);
            scr.setAlpha(100f);
            scr.fillRoundRect(x, y, width, height, 6, 6);
            scr.setColor(0xA6A6A6);
            scr.drawRoundRect(x + 2, y + 2, width - 4, height - 4, 6, 6);
        } else if (kind == 0x32) {
            // This kind draws only when the widget's great-grandparent is a PanelLayout whose
            // language starts with "l".
            if (widget != null) {
                if (widget.parent != null) {
                    if (widget.parent.parent != null) {
                        if (widget.parent.parent.parent != null) {
                            if (widget.parent.parent.parent instanceof PanelLayout
                                    && ((PanelLayout) widget.parent.parent.parent).language.startsWith("l")) {
                                scr.setColor(-1);
                                scr.setAlpha(200f);
                                // The 595-wide arc sits at x 102 of an 800-wide centred area; on a
                                // 1000-pixel screen it starts at 202.
                                scr.fillRoundRect((GameView.screenWidth - 800) / 2 + 102, y, 595, height, 20, 20);
                            }
                        }
                    }
                }
            }
        } else if (kind == 0x33) {
            // Without three ancestors this falls back to the widget's own bounds.
            if (widget == null || widget.parent == null || widget.parent.parent == null
                    || widget.parent.parent.parent == null) {
                scr.setColor(-1);
                scr.setAlpha(200f);
                scr.fillRoundRect(x, y, width, height, 10, 10);
                return;
            }
            Element2 outer = widget.parent.parent.parent;
            if (outer instanceof PanelLayout) {
                if (((PanelLayout) outer).language.startsWith("l")) {
                    scr.setColor(-1);
                    scr.setAlpha(200f);
                    scr.fillRoundRect((GameView.screenWidth - 800) / 2 + 102, y, 595, height, 20, 20);
                }
            } else {
                scr.setColor(-1);
                scr.setAlpha(200f);
                scr.fillRoundRect(x, y, width, height, 10, 10);
            }
        }
    }
}
