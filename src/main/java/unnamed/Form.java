/*
 * Describes a form: a container widget that builds itself from a markup parser, draws one of
 * several frame styles, and turns touches and key presses into focus moves, scrolling and
 * commands. read applies the attributes, reads nested forms and elements, and then calls
 * setBounds, which works out the inner content area, maxScroll and the starting scrollOffset, and
 * positions any frameset and window. Each frame, updateScroll applies the scroll velocity, fires a
 * pending open command and calls layout. layout picks a drawing routine from kind; every routine
 * places this.root's children with a shared TextMetrics cursor and records contentHeight, which
 * the scrollbar and the scroll clamps read. onResize handles touches and onChange handles keys;
 * both move root.focus, adjust scrollOffset and reach goBack, activate or close, which send
 * commands through the status bar that getStatusBar creates on first use.
 */
package unnamed;

import java.io.IOException;

public class Form extends ContainerWidget {

    /**
     * Height of the title strip: topOffset returns it for a text title other than "BITMAP", and
     * setBounds adds it to maxScroll. updateScroll also uses it as the threshold above which
     * upward inertial scrolling stops.
     */
    public static byte itemGap = 53;
    /**
     * Height of the bottom band that setBounds takes off fullHeight when hasButtons is true.
     * bottomButtonAt uses the same band for its corner zones, and updateScroll adds it when
     * deciding whether more content lies below.
     */
    public static byte buttonHeight = 40;
    /**
     * Base for percentage widths in read ("50%" is 50 * 605 / 100 = 302) and the cap on any width
     * set by a "w" attribute when no "mtl" came first.
     */
    public static int maxWidth = 605;

    public String marginLeft = null;
    public String marginRight = null;
    /**
     * Set by addChild. findFromRoot climbs this chain to the topmost form, and rootForm looks one
     * level up it.
     */
    public Form parentForm = null;
    /**
     * Chooses the drawing routine in layout: 1 is the masked-title style, 2 the info box, 3 the
     * player list, 4 the message box, 5 the 200-pixel dialog, 6 children only, and 0 or any other
     * value the default. read sets it from "mtl", "w", "h", "type" and "fs", and a form still at 0
     * there gets a forced size.
     */
    public byte kind = 0;
    public String placement = null;
    public String type = null;
    /**
     * Screen object that close pops, addPopup shows popups on, onChange asks for the top form, and
     * notifyListener sends status text to.
     */
    public Clock screen = null;
    /**
     * Nested forms registered by addChild, in document order. findChild searches only this list,
     * while findForm searches it recursively.
     */
    private ObjectList childForms = null;
    public String text = null;
    public String maskedText = null;
    public int picture = -1;
    /**
     * Only the value on this.root is read by the input and drawing code, so the form whose root
     * field points here owns the focus of the whole tree.
     */
    public Widget focus = null;
    /**
     * Metrics object that updateScroll refills each frame and passes to layout as the starting
     * cursor. onChange reads its top and width to recompute the content span.
     */
    public TextMetrics layout = null;
    /**
     * Screen y of the content's top edge. It equals y when scrolled to the top and decreases as
     * content scrolls up; the touch and key paths keep it at or above y - (contentHeight -
     * fullHeight). It stays at -32768 until setBounds sets it to y.
     */
    int scrollOffset = 0;
    /**
     * Set by a "run" attribute. While it is true on the root, updateScroll shows runTarget after
     * every layout, and close clears it.
     */
    public boolean running = false;
    private String label2 = null;
    /**
     * Action menu that receives every command string this form sends. getStatusBar creates it on
     * first use, and an "s" element replaces it with one titled from the element text.
     */
    private ActionMenu statusBar = null;
    /**
     * Collects the values of every "ob" attribute in the order they appear.
     */
    private StringBuffer script = null;
    private String runTarget = null;
    /**
     * Offset of the scrollbar thumb below y. It stays -1 until drawScrollbar runs, and onResize
     * skips scrollbar hit testing while it is -1.
     */
    private int thumbHeight = 0;
    /**
     * Length of the scrollbar thumb, computed together with thumbHeight in drawScrollbar.
     */
    private int trackHeight = 0;
    /**
     * Height of all placed content, independent of scroll: each layout routine sets it to
     * cursor.top + cursor.width - scrollOffset. drawScrollbar, needsScroll, scrollBy and the touch
     * clamps read it.
     */
    private int contentHeight = 0;
    /**
     * Last touch y. -1 means no touch has started, and scrollBy ignores drags until onResize
     * records a position here.
     */
    private int lastY = 0;
    /**
     * One-shot flag: updateScroll clears it on the root and shows openTarget once. The "open"
     * attribute, setRoot and addPopup set it.
     */
    public boolean openRequested = false;
    private String openTarget = null;
    private String closeTarget = null;
    public long focusTime = 0L;
    /**
     * Form whose children are laid out and whose focus, type, links and commands the handlers use.
     * It defaults to this, and setRoot points it at another form.
     */
    public Form root = this;
    /**
     * Tab bar from a "tag" element. It can hold root.focus, in which case onChange passes keys to
     * it. Its side arrows are drawn and hit tested at x - 69 and x + 623.
     */
    public TabBar tagPanel = null;
    public String leftLink = null;
    public String rightLink = null;
    public String overLink = null;
    public String overRef = null;
    /**
     * When 0, scrollBy ignores drags. Scrollbar taps, keys and inertia still scroll.
     */
    public int scrollbar = 1;
    public FrameSet frameset = null;
    public WindowLayout window = null;
    public short anchor = 0;
    /**
     * Scroll speed that updateScroll applies and decays each frame. Positive values move content
     * up. Being volatile, a value written by another thread is seen on the next frame.
     */
    public volatile short velocity = 0;
    /**
     * Amount updateScroll moves scrollOffset in one frame, derived from velocity.
     */
    public int step = TextMetrics.charHeight;
    /**
     * Computed each frame in updateScroll. When false, positive velocity no longer moves
     * scrollOffset and is left undecayed.
     */
    public boolean canScrollDown = true;
    /**
     * Computed each frame in updateScroll from scrollOffset against itemGap. When false, negative
     * velocity is not applied.
     */
    public boolean canScrollUp = true;
    /**
     * Upper clamp for scrollOffset in updateScroll, set in setBounds.
     */
    short maxScroll;
    /**
     * Shared by all forms. A form of type "sm" sets it false in read, after which onResize ignores
     * touches on every form until resetState runs.
     */
    public static boolean clickable = true;
    /**
     * Shared by all forms. resetState sets it back to 0.
     */
    public static int clickDepth = 0;

    /**
     * scrollOffset -32768 and the -1 values of thumbHeight, trackHeight and lastY mark "not
     * computed yet" until setBounds, drawScrollbar and onResize fill them. setBounds uses padY as
     * the horizontal inset, so with padY 0, x equals baseX.
     */
    public Form() {
        this.type = "";
        this.childForms = new ObjectList(0);
        this.layout = new TextMetrics();
        this.scrollOffset = -32768;
        this.label2 = null;
        this.script = new StringBuffer();
        this.blend = -1;
        this.thumbHeight = -1;
        this.trackHeight = -1;
        this.lastY = -1;
        this.focusTime = 0L;
        this.marginRight = null;
        this.marginLeft = null;
        this.padX = 2;
        this.padY = 0;
    }

    /**
     * The screen passed here is reused for every nested form that read creates.
     */
    public Form(Clock screen) {
        this();
        this.screen = screen;
    }

    /**
     * Returns 0 for the bottom-left corner zone, 1 for the bottom-right zone, and -1 elsewhere.
     * Both zones span the last buttonHeight rows of the box and are two character widths wide plus
     * a few pixels, with strict bounds that exclude the edges. Example: baseX 0 and charWidth 10
     * make the left zone px 2 to 25.
     */
    private byte bottomButtonAt(int px, int py) {
        return (byte) (px > this.baseX + 1 &&
                px < this.baseX + 6 + TextMetrics.charWidth * 2 &&
                py > this.baseY + this.height - buttonHeight &&
                py < this.baseY + this.height ? 0 :
                (px > this.baseX + this.width - 1 - TextMetrics.charWidth * 2 &&
                        py > this.baseY + this.height - buttonHeight &&
                        px < this.baseX + this.width - 6 &&
                        py < this.baseY + this.height ? 1 : -1));
    }

    /**
     * Hit tests the rightmost 23 pixels of the form. It returns 0 on the thumb (from y + 4 +
     * thumbHeight for trackHeight pixels), 1 above the thumb, 2 below it down to y + fullHeight,
     * and -1 elsewhere. onResize acts only on 1 and 2.
     */
    private int scrollbarAt(int px, int py) {
        return px > this.baseX + this.width - 3 - 20 && py > this.y + 4 + this.thumbHeight
                && px < this.baseX + this.width && py < this.y + 4 + this.thumbHeight + this.trackHeight ? 0 :
                (px > this.baseX + this.width - 3 - 20 && px < this.baseX + this.width &&
                        py > this.y + 4 && py < this.y + 4 + this.thumbHeight ? 1 :
                        (px > this.baseX + this.width - 3 - 20 && px < this.baseX + this.width &&
                                py > this.y + 4 + this.thumbHeight + this.trackHeight &&
                                py < this.y + this.fullHeight ? 2 : -1));
    }

    /**
     * Returns this when this form has a tab bar, otherwise its direct parent if it has one,
     * otherwise this. It looks at most one level up.
     */
    private Form rootForm() {
        return this.tagPanel != null ? this :
                (this.parentForm != null ? this.parentForm : this);
    }

    /**
     * Gives itemGap for a text title other than "BITMAP", and 0 for "BITMAP", a masked title or no
     * title. setBounds calls it only when hasContent is true.
     */
    private int topOffset() {
        if (this.text != null) {
            if (this.text.equals("BITMAP"))
                ;
            else
                return itemGap;
        } else if (this.maskedText != null) {
            return 0;
        }
        return 0;
    }

    /**
     * Layout for kind 6. It places children under a full-screen clip and then clips to the form
     * box, and it draws no frame, scrollbar, tip, title or buttons.
     */
    private TextMetrics layoutChildren(Painter g, TextMetrics metrics) {
        TextMetrics result = metrics;
        if (!this.enabled) {
            return result;
        } else {
            g.clipRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            // With the cursor's width zeroed, after the loop cursor.top + cursor.width is the
            // bottom of the placed content. Subtracting the starting top, scrollOffset, gives
            // contentHeight. Example: scrollOffset 100, final top 380 and width 20 give 300.
            metrics.width = 0;
            TextMetrics cursor = metrics;

            for (int i = 0; i < this.root.childCount; ++i) {
                cursor = this.root.childAt(i).place(g, cursor);
            }

            g.clipRectTo(this.baseX, this.baseY, this.width, this.height);
            // Children are placed using this.root's child list, so a form whose root was replaced
            // by setRoot lays out the new root's children.
            this.contentHeight = cursor.top + cursor.width - this.scrollOffset;
            // Zero content in a form with no visible height is reported through Clock, and layout
            // still returns the cursor.
            if (this.contentHeight == 0 && this.fullHeight <= 0) {
                Clock.reportError();
            }

            return cursor;
        }
    }

    /**
     * Draws the focused widget's tooltip in a box above it. Tooltips that are null, empty or start
     * with a backtick are skipped. The box starts hintCharWidth right of the focus, and its width
     * is the rest of the screen capped at half the screen. Example: screen 800, focus x 100 and
     * hint width 8 give x 108 and width 692, capped to 400.
     */
    private void drawTip(Painter g) {
        if (this.root.focus != null) {
            String tip = this.root.focus.tooltip;
            if (tip != null && !"".equals(tip) && tip.charAt(0) != '`' && tip.length() > 0) {
                int i = this.root.focus.baseX + TextMetrics.hintCharWidth;
                int boxWidth = GameView.screenWidth - i;
                if (boxWidth > GameView.screenWidth >> 1) {
                    boxWidth = GameView.screenWidth >> 1;
                }

                String[] lines = Widget.wrapText(tip, boxWidth - 4, TextMetrics.hintFont);
                int boxHeight = lines.length * TextMetrics.hintCharHeight + 2;
                int top = this.root.focus.baseY - boxHeight + TextMetrics.hintCharHeight / 2;
                // The right-edge shift uses the wrapped width. A single-line tip is narrowed to
                // its character count times charWidth + 4 only afterwards, so the shift is based
                // on the wider box.
                i = (i + boxWidth > GameView.screenWidth) ? GameView.screenWidth - boxWidth - 2 : i;
                boxWidth = (lines.length == 1) ? lines[0].length() * TextMetrics.charWidth + 4 : boxWidth;
                // A box that would start above the content area is moved below the focused widget.
                top = (top < this.y) ? this.root.focus.baseY + TextMetrics.hintCharHeight : top;
                g.setFont(TextMetrics.hintFont);
                ChatOverlay.drawWrappedBox(g, i, top, tip, boxWidth);
                // Restores the main font rather than whatever font was set before.
                g.setFont(TextMetrics.mainFont);
            }
        }
    }

    /**
     * Computes the thumb's offset as (y - scrollOffset) * view / content and its length as view *
     * view / content. Example: y 50, fullHeight 300, contentHeight 900 and scrollOffset -250 give
     * offset 100 and length 100. Callers reach here only when contentHeight > fullHeight after the
     * zero-content early return, so the divisor is not 0.
     */
    private void drawScrollbar(Painter g) {
        int top = this.y;
        int viewHeight = this.fullHeight;
        this.thumbHeight = (top - this.scrollOffset) * viewHeight / this.contentHeight;
        this.trackHeight = (viewHeight * viewHeight / this.contentHeight);
        int x = this.baseX + this.width - 4;
        int y = top + this.thumbHeight;
        WidgetPainter.paintWidget(g, this, 34, 0, x, y, 4, this.trackHeight);
        WidgetPainter.drawStripes(g, x, y, this.trackHeight);
    }

    /**
     * Layout for kind 5. It paints the box with WidgetPainter using blend and color, places
     * children, then draws the scrollbar if needed and the corner arrows unless the type is
     * "nobut". It draws no tip or title.
     */
    private TextMetrics layoutDialog(Painter g, TextMetrics metrics) {
        TextMetrics result = metrics;
        if (!this.enabled) {
            return result;
        } else {
            g.clipRect(this.x, this.y, this.fullWidth, this.fullHeight);
            // The paint clip extends 10 pixels past the box on the right and bottom.
            g.clipRectTo(this.baseX, this.baseY, this.width + 10, this.height + 10);
            WidgetPainter.paintWidget(g, this, this.blend, this.color, this.baseX, this.baseY, this.width, this.height);
            g.clipRect(0, 0, GameView.screenWidth, GameView.screenHeight);
            metrics.width = 0;
            TextMetrics cursor = metrics;

            for (int i = 0; i < this.root.childCount; ++i) {
                cursor = this.root.childAt(i).place(g, cursor);
            }

            g.clipRectTo(this.baseX, this.baseY, this.width, this.height);
            this.contentHeight = cursor.top + cursor.width - this.scrollOffset;
            if (this.contentHeight == 0 && this.fullHeight <= 0) {
                Clock.reportError();
                return cursor;
            } else {
                if (this.needsScroll()) {
                    this.drawScrollbar(g);
                }

                g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
                if (this.hasButtons()) {
                    drawBottomArrows(g);
                }

                return cursor;
            }
        }
    }

    /**
     * Splits image 47 into its left and right halves and draws one half in each bottom corner of
     * the screen, 8 and 6 pixels from the side edges and 6 from the bottom.
     */
    private static void drawBottomArrows(Painter g) {
        Image icon = Culler.getImage(47);
        TileMapRenderer.drawTileRegion(g, icon, 8, GameView.screenHeight - icon.bitmap.getHeight() - 6, 0, 0, icon.bitmap.getWidth() / 2, icon.bitmap.getHeight(), 0);
        TileMapRenderer.drawTileRegion(g, icon, GameView.screenWidth - icon.bitmap.getWidth() / 2 - 6,
                GameView.screenHeight - icon.bitmap.getHeight() - 6, icon.bitmap.getWidth() / 2, 0, icon.bitmap.getWidth() / 2,
                icon.bitmap.getHeight(), 0);
    }

    /**
     * Layout for kind 3. It fills the screen with the backdrop tile, darkens a body panel and a
     * header strip, adds corner pieces, and draws the frameset and window before the children.
     * Then it draws the scrollbar, tip, tab arrows or title, and bottom arrows in that order.
     */
    private TextMetrics layoutPlayerList(Painter g, TextMetrics metrics) {
        TextMetrics result = metrics;
        if (!this.enabled) {
            return result;
        } else {
            g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
            // One extra column and row cover a partial tile at the edge. Example: width 800 gives
            // 800 / 38 + 1 = 22 columns, covering 836 pixels.
            int cols = GameView.screenWidth / 38 + 1;
            int rows = GameView.screenHeight / 38 + 1;
            Image tile = Culler.backdrop;

            // tile the background over the whole screen
            for (int i = 0; i < rows; ++i) {
                for (int j = 0; j < cols; ++j) {
                    g.drawImage(tile, j * 38, i * 38, 20);
                }
            }

            g.setColor(0);
            // Both panels are drawn in black with alpha 133, so the backdrop shows through.
            g.setAlpha(133.0F);
            g.fillRect(6, 72, GameView.screenWidth - 12, GameView.screenHeight - 78);
            g.fillRect(30, 49, GameView.screenWidth - 60, 23);
            g.setColor(0);
            TileMapRenderer.drawTileRegion(g, Culler.getImage(48), 6, 48, 0, 0, 24, 24, 0);
            TileMapRenderer.drawTileRegion(g, Culler.getImage(48), GameView.screenWidth - 6 - 24, 48, 0, 0, 24, 24, 0x2);
            if (this.frameset != null) {
                this.frameset.draw(g);
            }

            if (this.window != null) {
                this.window.draw(g);
            }

            // The clip reaches 200 pixels below the content area so that children can draw below
            // it.
            g.clipRect(this.x, this.y, this.fullWidth, this.fullHeight + 200);
            metrics.width = 0;
            TextMetrics cursor = metrics;

            for (int i = 0; i < this.root.childCount; ++i) {
                // A form named "playerList" widens the clip to the whole screen before each child,
                // so its children are not confined to the form.
                if ("playerList".equals(this.name)) {
                    g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
                }

                cursor = this.root.childAt(i).place(g, cursor);
            }

            g.clipRectTo(this.baseX, this.baseY, this.width, this.height);
            this.contentHeight = cursor.top + cursor.width - this.scrollOffset;
            if (this.contentHeight == 0 && this.fullHeight <= 0) {
                Clock.reportError();
                return cursor;
            } else {
                if (this.needsScroll()) {
                    this.drawScrollbar(g);
                }

                this.drawTip(g);
                g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
                // With a tab bar, the tab arrows are drawn instead of the title. Without one, a
                // title, masked title or picture makes drawLabel run.
                if (this.tagPanel != null) {
                    this.tagPanel.layout(g, cursor);
                    TileMapRenderer.drawTileRegion(g, Culler.getImage(54), this.x - 69, this.y - 20, 0, 0, 72, 63, 0);
                    TileMapRenderer.drawTileRegion(g, Culler.getImage(54), this.x + 623, this.y - 20, 0, 0, 72, 63, 0x2);
                } else if (this.hasContent()) {
                    this.drawLabel(g);
                }

                if (this.hasButtons()) {
                    drawBottomArrows(g);
                }

                return cursor;
            }
        }
    }

    /**
     * Draws the title at the box's top edge in the monospaced font and then restores the caller's
     * font. "BITMAP" draws a section title, any other text is drawn outlined and centered on the
     * box width, and a masked title draws a titled panel.
     */
    private void drawLabel(Painter g) {
        Font savedFont = g.getFont();
        g.setMonospacedFont();
        if (this.text != null) {
            if (this.text.equals("BITMAP")) {
                WidgetPainter.drawSectTitle(g);
            } else if (!this.text.equals("\u9009\u62e9\u4eba\u7269") && !this.text.equals("\u767b\u9646\u754c\u9762")
                    && !this.text.equals("\u4fee\u6539\u5bc6\u7801") && !this.text.equals("\u670d\u52a1\u5668\u5217\u8868")) {
                int centerX = this.baseX + (this.width >> 1);
                ChatOverlay.drawOutlinedText(g, centerX, this.baseY, this.text, 10016752, 0, 17);
            } else {
                short left = this.baseX;
                ChatOverlay.drawOutlinedText(g, left + (this.width >> 1), this.baseY, this.text, 10016752, 0, 17);
            }
        } else if (this.maskedText != null) {
            // The last argument to drawTitledPanel is false only for type "any".
            if ("any".equals(this.type)) {
                WidgetPainter.drawTitledPanel(g, this.baseX, this.baseY, this.width, this.maskedText, false);
            } else {
                WidgetPainter.drawTitledPanel(g, this.baseX, this.baseY, this.width, this.maskedText, true);
            }
        }

        g.setFont(savedFont);
    }

    /**
     * False for type "nobut". Otherwise true for a full-screen form or when either "bl" or "br"
     * was given. When true, onResize checks the bottom corner zones, and read leaves oversized
     * dimensions unclamped.
     */
    private boolean hasSizeAuto() {
        if (this.type.equals("nobut")) {
            return false;
        } else if (this.width == GameView.screenWidth && this.height == GameView.screenHeight) {
            return true;
        } else {
            if (this.leftLink == null && this.rightLink == null) {
                ;
            } else {
                return true;
            }

            return false;
        }
    }

    /**
     * Layout for kind 4. It draws a filled and an outlined rounded box, starts content 10 pixels
     * down, places children, and then moves the box height toward the content height.
     */
    private TextMetrics layoutMessage(Painter g, TextMetrics metrics) {
        TextMetrics result = metrics;
        if (!this.enabled) {
            return result;
        } else {
            g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
            // The clip extends 10 pixels right and 50 below the box so that the box can grow while
            // its content is placed.
            g.clipRect(this.x, this.y, this.fullWidth + 10, this.height + 50);
            metrics.width = 0;
            metrics.top += 10;
            g.setColor(3620929);
            g.fillRoundRect(this.x, this.y, this.width, this.height, 10, 10);
            g.setColor(4936275);
            g.drawRoundRect(this.x + 4, this.y + 4, this.width - 8, this.height - 8, 10, 10);
            TextMetrics cursor = metrics;

            for (int i = 0; i < this.root.childCount; ++i) {
                cursor = this.root.childAt(i).place(g, cursor);
            }

            g.clipRectTo(this.baseX, this.baseY, this.width, this.height + 100);
            this.contentHeight = cursor.top + cursor.width - this.scrollOffset;
            // grow or shrink the box step by step towards the content height
            if (this.contentHeight > 0 && this.y + this.fullHeight < GameView.screenHeight - 20) {
                // Example: height 200 and content 260 step the height to 210, 220, 230, 240, 250
                // on successive frames; then the difference is -10, so the height snaps to 265.
                // Each snap also sets fullHeight to height, dropping any earlier title or button
                // deduction. Resizing stops once the bottom reaches 20 pixels above the screen
                // edge.
                int diff = this.height - this.contentHeight;
                if (Math.abs(diff) > 10) {
                    if (this.height > this.contentHeight) {
                        this.height = (short) (this.height - 10);
                        this.fullHeight = (short) (this.fullHeight - 10);
                    } else {
                        this.height = (short) (this.height + 10);
                        this.fullHeight = (short) (this.fullHeight + 10);
                    }
                } else if (diff != 0) {
                    this.height = (short) (this.contentHeight + 5);
                    this.fullHeight = this.height;
                }
            }

            if (this.contentHeight == 0 && this.fullHeight <= 0) {
                Clock.reportError();
            }

            return cursor;
        }
    }

    /**
     * True when content is taller than the visible area. It decides whether the scrollbar is
     * drawn.
     */
    private boolean needsScroll() {
        return this.contentHeight > this.fullHeight;
    }

    /**
     * Layout for kind 2, which type "any" selects. It draws a rounded box with a 40-pixel header
     * strip holding a fixed heading and icon 52, starts content 50 pixels down, and resizes the
     * box the same way as layoutMessage.
     */
    private TextMetrics layoutInfoBox(Painter g, TextMetrics metrics) {
        TextMetrics result = metrics;
        if (!this.enabled) {
            return result;
        } else {
            g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
            metrics.width = 0;
            g.setColor(3620929);
            g.fillRoundRect(this.x, this.y, this.width, this.height, 10, 10);
            g.setColor(4936275);
            g.drawRoundRect(this.x + 4, this.y + 4, this.width - 8, this.height - 8, 10, 10);
            g.setColor(10244451);
            g.fillRoundRect(this.x + 8, this.y + 9, this.width - 16, 40, 10, 10);
            g.setColor(-1);
            ChatOverlay.drawLabel(g, this.x + (this.width / 2), this.y + 12, "\u4fe1\u606f\u63d0\u793a", -1, 17);
            TileMapRenderer.drawTileRegion(g, Culler.getImage(52), this.x + 13, this.y + 18, 0, 0, 23, 25, 0);
            metrics.top += 50;
            TextMetrics cursor = metrics;

            for (int i = 0; i < this.root.childCount; ++i) {
                cursor = this.root.childAt(i).place(g, cursor);
            }

            g.clipRectTo(this.baseX, this.baseY, this.width, this.height + 100);
            this.contentHeight = cursor.top + cursor.width - this.scrollOffset;
            // grow or shrink the box step by step towards the content height
            if (this.contentHeight > 0 && this.y + this.fullHeight < GameView.screenHeight - 20) {
                int diff = this.height - this.contentHeight;
                if (Math.abs(diff) > 10) {
                    if (this.height > this.contentHeight) {
                        this.height = (short) (this.height - 10);
                        this.fullHeight = (short) (this.fullHeight - 10);
                    } else {
                        this.height = (short) (this.height + 10);
                        this.fullHeight = (short) (this.fullHeight + 10);
                    }
                } else if (diff != 0) {
                    this.height = (short) (this.contentHeight + 5);
                    this.fullHeight = this.height;
                }
            }

            if (this.contentHeight == 0 && this.fullHeight <= 0) {
                Clock.reportError();
            }

            return cursor;
        }
    }

    /**
     * Sets both shared statics back to their initial values, re-enabling touches after an "sm"
     * form disabled them.
     */
    public static void resetState() {
        clickable = true;
        clickDepth = 0;
    }

    /**
     * Only type "nobut" has no buttons. That single test decides both the buttonHeight deduction
     * in setBounds and the corner arrows.
     */
    private boolean hasButtons() {
        if (this.type.equals("nobut")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Layout for kind 0 and for any kind that layout does not list. It draws the frameset and
     * window, the background tile clipped to the box plus 10, then the children, scrollbar, tip,
     * tab arrows or title, and bottom arrows.
     */
    private TextMetrics layoutDefault(Painter g, TextMetrics metrics) {
        TextMetrics result = metrics;
        if (!this.enabled) {
            return result;
        } else {
            if (this.frameset != null) {
                this.frameset.draw(g);
            }

            if (this.window != null) {
                this.window.draw(g);
            }

            g.clipRect(this.x, this.y, this.fullWidth, this.fullHeight - 10);
            g.clipRectTo(this.baseX, this.baseY, this.width + 10, this.height + 10);
            if (this.background != null) {
                this.background.draw(g, this.baseX, this.baseY, this.width, this.height);
            }

            // Children get a clip 23 pixels taller than the content area.
            g.clipRect(this.x, this.y, this.fullWidth, this.fullHeight + 23);
            metrics.width = 0;
            TextMetrics cursor = metrics;

            for (int i = 0; i < this.root.childCount; ++i) {
                cursor = this.root.childAt(i).place(g, cursor);
            }

            g.clipRectTo(this.baseX, this.baseY, this.width, this.height);
            this.contentHeight = cursor.top + cursor.width - this.scrollOffset;
            if (this.contentHeight == 0 && this.fullHeight <= 0) {
                Clock.reportError();
                return cursor;
            } else {
                if (this.needsScroll()) {
                    this.drawScrollbar(g);
                }

                this.drawTip(g);
                g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
                if (this.tagPanel != null) {
                    this.tagPanel.layout(g, cursor);
                    TileMapRenderer.drawTileRegion(g, Culler.getImage(54), this.x - 69, this.y - 20, 0, 0, 72, 63, 0);
                    TileMapRenderer.drawTileRegion(g, Culler.getImage(54), this.x + 623, this.y - 20, 0, 0, 72, 63, 0x2);
                } else if (this.hasContent()) {
                    this.drawLabel(g);
                }

                if (this.hasButtons()) {
                    drawBottomArrows(g);
                }

                return cursor;
            }
        }
    }

    /**
     * Action for the right corner and for keys 2 and 4. If the root has an "or" command it is
     * shown, otherwise the form closes; a repaint is requested in both cases.
     */
    private void activate() {
        if (this.root.overRef != null) {
            this.root.getStatusBar().show(this.root.overRef);
        } else {
            this.close();
        }

        Clock.markDirty();
    }

    /**
     * True when there is a text title, a masked title or a picture other than -1.
     */
    private boolean hasContent() {
        if (this.text == null && this.maskedText == null &&
                this.picture == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the menu on first call with a blank title and a MenuHandler bound to this form. An
     * "s" element in read sets its own menu first.
     */
    public final ActionMenu getStatusBar() {
        if (this.statusBar == null) {
            this.statusBar = new ActionMenu();
            this.statusBar.setTitle(" ");
            this.statusBar.setListener(new MenuHandler(this));
        }

        return this.statusBar;
    }

    /**
     * Searches only direct children, compares names exactly and case-sensitively, and returns the
     * first match or null.
     */
    public final Form findChild(String formName) {
        int count = this.childForms.size;

        for (int i = 0; i < count; ++i) {
            Form child = (Form) this.childForms.get(i);
            if (child.name != null && child.name.equals(formName)) {
                return child;
            }
        }

        return null;
    }

    @Override
    public TextMetrics layout(Painter g, TextMetrics metrics) {
        TextMetrics result = metrics;
        switch (this.kind) {
            // Kind 0 and every value not listed below use the default layout.
            default:
                result = this.layoutDefault(g, metrics);
                break;
            // The masked-title style: stacked rounded rectangles with a translucent border,
            // content starting 20 pixels down, and no scrollbar, tip or buttons.
            case 1:
                if (!this.enabled) {
                    result = metrics;
                } else {
                    g.clipRectTo(0, 0, GameView.screenWidth, GameView.screenHeight);
                    g.clipRect(this.x, this.y, this.fullWidth + 10, this.fullHeight + 100);
                    metrics.width = 0;
                    g.setColor(0);
                    g.setAlpha(210.0F);
                    g.fillRoundRect(this.x + 3, this.y + 3, this.width - 6, this.height - 6, 10, 10);
                    g.setColor(16771410);
                    g.setAlpha(130.0F);
                    g.drawRoundRect(this.x + 2, this.y + 2, this.width - 4, this.height - 4, 10, 10);
                    g.setColor(16771410);
                    g.fillRoundRect(this.x + 12, this.y + 12, this.width - 24, this.height - 24, 10, 10);
                    g.setColor(4209201);
                    g.fillRoundRect(this.x + 14, this.y + 14, this.width - 28, this.height - 28, 10, 10);
                    g.setColor(6971730);
                    g.fillRoundRect(this.x + 18, this.y + 18, this.width - 36, this.height - 36, 10, 10);
                    if (this.blend == 50) {
                        g.setColor(4209201);
                        g.drawLine(this.x + 18, this.y + 17 + 48, this.x + 18 + this.width - 36, this.y + 17 + 48);
                        g.drawLine(this.x + 18, this.y + 17 + 96, this.x + 18 + this.width - 36, this.y + 17 + 96);
                        g.drawLine(this.x + 18, this.y + 17 + 144, this.x + 18 + this.width - 36, this.y + 17 + 144);
                        g.drawLine(this.x + 15 + 110, this.y + 15, this.x + 15 + 110, this.y + 208);
                        g.drawLine(this.x + 15 + 220, this.y + 15, this.x + 15 + 220, this.y + 208);
                    }

                    metrics.top += 20;
                    TextMetrics cursor = metrics;

                    for (int i = 0; i < this.root.childCount; ++i) {
                        cursor = this.root.childAt(i).place(g, cursor);
                    }

                    g.clipRectTo(this.baseX, this.baseY, this.width, this.height + 100);
                    this.contentHeight = cursor.top + cursor.width - this.scrollOffset;
                    if (this.contentHeight == 0 && this.fullHeight <= 0) {
                        Clock.reportError();
                    }

                    result = cursor;
                }
                break;
            case 2:
                result = this.layoutInfoBox(g, metrics);
                break;
            case 3:
                result = this.layoutPlayerList(g, metrics);
                break;
            case 4:
                result = this.layoutMessage(g, metrics);
                break;
            case 5:
                // The dialog width is forced to 200 on every frame, overriding any width from
                // read.
                this.width = 200;
                this.fullWidth = 200;
                result = this.layoutDialog(g, metrics);
                break;
            case 6:
                result = this.layoutChildren(g, metrics);
        }

        return result;
    }

    /**
     * Drag handler. It acts only while scrolling is enabled, a touch has started and the touch
     * state is 3. It moves content by the finger's travel since the last call and clamps to the
     * range [y - (contentHeight - fullHeight), y]. Example: lastY 300 and touchY 280 lower
     * scrollOffset by 20, so content follows the finger up.
     */
    public final void scrollBy(int touchY) {
        if (this.scrollbar != 0 && this.lastY != -1) {
            int touchState = GameView.getTouchState();
            int currentY = touchY;
            if (touchState == 3) {
                this.scrollOffset -= this.lastY - currentY;
                this.lastY = currentY;
                if (this.scrollOffset >= this.y) {
                    this.scrollOffset = this.y;
                } else if (this.scrollOffset <= this.y - (this.contentHeight - this.fullHeight)) {
                    this.scrollOffset = this.y - (this.contentHeight - this.fullHeight);
                }
            }
        }
    }

    /**
     * Touch handler, ignored entirely while clickable is false. Type "sm" does nothing, and type
     * "any" closes on any touch. Other forms make sure something has focus, then check in turn the
     * corner buttons, the tab bar, selectable widgets, hoverable button cells, the scrollbar, and
     * finally the screen-corner zones.
     */
    @Override
    public final void onResize(int px, int py) {
        if (clickable) {
            if (this.root.type != null && this.root.type.equals("sm")) {
                ;
            } else if (this.root.type == null || !this.root.type.equals("any")) {
                ObjectList selectable = ContainerWidget.collectSelectable(this.root, null);
                // The first selectable widget gets focus if nothing has it yet. A ButtonCell also
                // starts the focus timer.
                if (this.root.focus == null && selectable.size > 0) {
                    this.root.focus = (Widget) selectable.first();
                    if (this.root.focus instanceof ButtonCell) {
                        this.focusTime = Clock.currentTime;
                    }
                }

                if (this.root.hasSizeAuto()) {
                    // With hasSizeAuto true, the corner zones from bottomButtonAt go back (0) or
                    // activate (1) and end the touch.
                    if (this.bottomButtonAt(px, py) == 0) {
                        this.root.goBack();
                        return;
                    }

                    if (this.bottomButtonAt(px, py) == 1) {
                        this.root.activate();
                        return;
                    }
                }

                if (this.tagPanel != null) {
                    this.tagPanel.hitTest(px, py);
                }

                // Finds the first selectable widget that is hit and is one of the listed input
                // types. If none matches, index ends equal to the list size and focus is left
                // alone.
                int index;
                Widget hit = null;
                for (index = 0; index < selectable.size; ++index) {
                    hit = (Widget) selectable.get(index);
                    if (hit.hitTest(px, py) &&
                            (hit instanceof EditableTextItem || hit instanceof ButtonCell || hit instanceof CommandRow || hit instanceof DropdownWidget || hit instanceof MapItem)) {
                        this.focusTime = Clock.currentTime;
                        break;
                    }
                }

                ObjectList hoverable;
                int i;
                if (index < selectable.size) {
                    // Tapping the widget that already has focus passes the touch to it. Tapping
                    // another widget moves focus there and shows its label command.
                    if (this.root.focus != null && hit == this.root.focus) {
                        this.root.focus.onResize(px, py);
                    } else {
                        this.root.focus = hit;
                        if (this.root.focus != null && this.root.focus.label != null) {
                            this.getStatusBar().show(this.root.focus.label);
                        }
                    }
                }

                // Runs even after a selectable widget was hit, so a ButtonCell whose hit region
                // contains the point takes focus last and shows its open command.
                hoverable = ContainerWidget.collectHoverable(this.root, null);

                for (i = 0; i < hoverable.size; ++i) {
                    Widget element = (Widget) hoverable.get(i);
                    if (element instanceof ButtonCell && ((ButtonCell) element).isInsideHitRegion(px, py)) {
                        if (((ButtonCell) element).openCommand != null) {
                            this.getStatusBar().show(((ButtonCell) element).openCommand);
                        }

                        this.root.focus = element;
                        break;
                    }
                }

                // Recorded before the scrollbar checks so that a drag handled by scrollBy starts
                // from this point.
                this.lastY = py;
                if (this.thumbHeight != -1) {
                    // A tap above the thumb scrolls back by the pixel distance from the thumb's
                    // top to the tap, capped at the top. Example: y 50, thumb offset 100 and tap
                    // at 104 raise scrollOffset by 50.
                    if (this.scrollbarAt(px, py) == 1) {
                        this.scrollOffset += this.y + 4 + this.thumbHeight - py;
                        if (this.scrollOffset >= this.y) {
                            this.scrollOffset = this.y;
                        }

                        return;
                    }

                    // A tap below the thumb scrolls forward by the distance from the thumb's
                    // bottom to the tap, capped at the bottom position.
                    if (this.scrollbarAt(px, py) == 2) {
                        this.scrollOffset -= py - (this.y + 4 + this.thumbHeight + this.trackHeight);
                        if (this.scrollOffset <= this.y - (this.contentHeight - this.fullHeight)) {
                            this.scrollOffset = this.y - (this.contentHeight - this.fullHeight);
                        }

                        return;
                    }
                }

                // On screens wider than 330, 75-pixel corner squares go back or activate and the
                // tab arrow images switch tabs. The method then returns, so the 60-pixel checks
                // below apply only to narrower screens.
                if (GameView.screenWidth > 330) {
                    if (px < 75 && px > 0 && py < GameView.screenHeight &&
                            py > GameView.screenHeight - 75) {
                        this.root.goBack();
                        return;
                    }

                    if (px < GameView.screenWidth && px > GameView.screenWidth - 75 &&
                            py < GameView.screenHeight && py > GameView.screenHeight - 75) {
                        this.root.activate();
                        return;
                    }

                    if (this.tagPanel != null) {
                        if (this.x - 69 < px && px < this.x - 69 + 72 && py > this.y - 20 &&
                                py < this.y - 20 + 63) {
                            // 21 and 22 are the key codes that onChange treats as left and right.
                            this.tagPanel.onChange(21);
                            return;
                        }

                        if (this.x + 623 < px && px < this.x + 623 + 72 && py > this.y - 20 &&
                                py < this.y - 20 + 63) {
                            this.tagPanel.onChange(22);
                            return;
                        }
                    }

                    return;
                }

                if (px < 60 && px > 0 && py < GameView.screenHeight &&
                        py > GameView.screenHeight - 60) {
                    this.root.goBack();
                    return;
                }

                if (px < GameView.screenWidth && px > GameView.screenWidth - 60 &&
                        py < GameView.screenHeight && py > GameView.screenHeight - 60) {
                    this.root.activate();
                }
            } else {
                this.close();
                Clock.markDirty();
            }
        }
    }

    /**
     * Applies the attributes in document order, fills in the size and position, reads nested
     * elements up to this form's end tag, and finishes with setBounds. focusIndex keeps the parser
     * depth of the opening tag so the loop can find the matching end. A malformed number in an
     * attribute throws NumberFormatException out of read, because the attribute loop runs before
     * the try block.
     */
    @Override
    public void read(Element parser) throws IOException {
        this.focusIndex = parser.depth;
        int attrCount = parser.attrCount;
        // -32768 means the attribute was absent; such a position is later replaced by a centered
        // one.
        short posY = -32768;
        short posX = -32768;

        for (int i = 0; i < attrCount; ++i) {
            String attr = parser.attrName(i);
            String value = parser.attrValue(i);
            if (attr.equals("nm")) {
                this.name = value;
            } else if (attr.equals("tl")) {
                this.text = value;
            } else if (attr.equals("mtl")) {
                this.maskedText = value;
                // A masked title selects the masked-title style.
                this.kind = 1;
            } else if (attr.equals("pic")) {
                this.setPicture(Integer.parseInt(value));
            } else if (attr.equals("w")) {
                // 37 is '%'. "50%" gives 50*maxWidth/100 = 50*605/100 = 302. A plain value below
                // 150 is multiplied by 4, so "100" becomes 400. Heights below 150 are doubled
                // instead.
                if (value.indexOf(37) >= 0) {
                    String number = value.trim();
                    this.width = (short) (Short.parseShort(number.substring(0, number.length() - 1)) * maxWidth / 100);
                } else {
                    this.width = Short.parseShort(value);
                    if (this.width < 150) {
                        this.width = (short) (this.width * 4);
                    }
                }

                // Attributes are applied in document order. Only an "mtl" that appears before "w"
                // fixes the width at 358 and keeps kind 1. Otherwise "w" switches the form to kind
                // 4 and caps the width at maxWidth.
                if (this.maskedText != null) {
                    this.width = 358;
                } else {
                    this.kind = 4;
                    this.width = (short) (this.width > maxWidth ? maxWidth : this.width);
                }
            } else if (attr.equals("h")) {
                // Percentages for "h" are of the screen height, not of maxWidth. With a masked
                // title that came earlier the height is at least 226; otherwise the form becomes
                // kind 4.
                if (value.indexOf(37) >= 0) {
                    String number = value.trim();
                    this.height = (short) (Short.parseShort(number.substring(0, number.length() - 1)) * GameView.screenHeight / 100);
                } else {
                    this.height = Short.parseShort(value);
                    if (this.height < 150) {
                        this.height = (short) (this.height * 2);
                    }
                }

                if (this.maskedText != null) {
                    this.height = (short) (this.height > 226 ? this.height : 226);
                } else {
                    this.kind = 4;
                }
            } else if (attr.equals("x")) {
                // Percentages for "x" and "y" are of the screen width and height. Example: "25%"
                // on an 800-pixel-wide screen gives 200.
                if (value.indexOf(37) >= 0) {
                    String number = value.trim();
                    posX = (short) (Short.parseShort(number.substring(0, number.length() - 1)) * GameView.screenWidth / 100);
                } else {
                    posX = Short.parseShort(value);
                }
            } else if (attr.equals("y")) {
                if (value.indexOf(37) >= 0) {
                    String number = value.trim();
                    posY = (short) (Short.parseShort(number.substring(0, number.length() - 1)) * GameView.screenHeight / 100);
                } else {
                    posY = Short.parseShort(value);
                }
            } else if (attr.equals("pl")) {
                this.placement = value;
            } else if (attr.equals("run")) {
                this.runTarget = value;
                this.running = true;
            } else if (attr.equals("ob")) {
                this.script.append(value);
            } else if (attr.equals("lc")) {
                this.label2 = value;
            } else if (attr.equals("type")) {
                this.type = value;
                // Type "any" selects the info-box style. An "fs" attribute later in the order can
                // still override it.
                if ("any".equals(this.type)) {
                    this.kind = 2;
                }
            } else if (attr.equals("open")) {
                this.openTarget = value;
                this.openRequested = true;
            } else if (attr.equals("close")) {
                this.closeTarget = value;
            } else if (attr.equals("bt")) {
                this.blend = Byte.parseByte(value);
            } else if (attr.equals("c")) {
                // The color is read as hexadecimal.
                this.color = Integer.parseInt(value, 16);
            } else if (attr.equals("text")) {
                this.title = value;
            } else if (attr.equals("ol")) {
                this.overLink = value;
            } else if (attr.equals("or")) {
                this.overRef = value;
            } else if (attr.equals("bl")) {
                this.leftLink = value;
            } else if (attr.equals("br")) {
                this.rightLink = value;
            } else if (attr.equals("mr")) {
                this.marginRight = value;
            } else if (attr.equals("ml")) {
                this.marginLeft = value;
            } else if (attr.equals("fs")) {
                // "fs" sets the style directly and overrides any kind chosen by attributes before
                // it.
                this.kind = (byte) Integer.parseInt(value);
            } else if (attr.equals("scrollbar")) {
                this.scrollbar = Integer.parseInt(value);
            }
        }

        // The background is replaced with the default image tile on every read; its layer is set
        // from blend after setBounds.
        this.background = new ImageTile();
        this.background.image = Culler.defaultImage;
        this.background.kind = 1;
        // Type "sm" overrides position and size with fixed formulas, one text line plus 4 pixels
        // tall. It also clears the shared clickable flag, which turns off onResize for all forms.
        if (this.type != null && this.type.equals("sm")) {
            posX = (short) (GameView.screenWidth * 100 / 10);
            posY = (short) (GameView.screenHeight - (TextMetrics.charHeight + 4) >> 1);
            this.width = (short) (GameView.screenWidth * 100 / 80);
            this.height = (short) (TextMetrics.charHeight + 4);
            clickable = false;
        }

        // A width or height still at -32768 becomes the full screen size.
        if (this.width == -32768) {
            this.width = (short) GameView.screenWidth;
        }

        if (this.height == -32768) {
            this.height = (short) GameView.screenHeight;
        }

        // From here on, any exception, including one from a nested form or element, is printed and
        // swallowed. In that case setBounds does not run for this form.
        try {
            if (posX == -32768) {
                // Centers the form on the screen. The shift applies to the whole difference, so a
                // screen 800 wide and a form 400 wide give x 200.
                posX = (short) (GameView.screenWidth - this.width >> 1);
            }

            if (posY == -32768) {
                posY = (short) (GameView.screenHeight - this.height >> 1);
            }

            // Placement "ld" puts the form in the bottom-left corner with a 2-pixel margin.
            if (this.placement != null && this.placement.equals("ld")) {
                posY = (short) (GameView.screenHeight - this.height - 2);
                posX = 2;
            }

            // Forms without hasSizeAuto that are larger than the screen shrink to the screen minus
            // 4 and move to 2 on that axis.
            if (!this.hasSizeAuto()) {
                if (this.width > GameView.screenWidth) {
                    this.width = (short) (GameView.screenWidth - 4);
                    posX = 2;
                }

                if (this.height > GameView.screenHeight) {
                    this.height = (short) (GameView.screenHeight - 4);
                    posY = 2;
                }
            }

            // A form with no style-setting attribute is forced to the full screen when screenMode
            // is 1, otherwise to 630 by 444, centered horizontally and 21 pixels from the top.
            if (this.kind == 0) {
                if (GameLogic.screenMode == 1) {
                    this.width = (short) GameView.screenWidth;
                    this.height = (short) GameView.screenHeight;
                    posX = posY = 0;
                } else {
                    this.width = 630;
                    this.height = 444;
                    posX = (short) ((GameView.screenWidth - this.width) / 2);
                    posY = 21;
                }
            }

            while (true) {
                parser.next();
                String tag = parser.tagName;
                this.parseText(parser);
                // Event type 2 is treated as a start tag and 3 as an end tag. Every handled start
                // tag must be followed by its end tag, which expect checks.
                if (parser.eventType == 2) {
                    if (tag.equals("form")) {
                        Form child = new Form(this.screen);
                        this.addChild(child);
                        // The child is attached before it is read, so its parentForm is already set
                        // while it parses.
                        child.read(parser);
                    } else if (tag.equals("s")) {
                        parser.next();
                        String title = parser.getText();
                        this.statusBar = new ActionMenu();
                        this.statusBar.setTitle(title);
                        this.statusBar.setListener(new MenuHandler(this));
                        Widget.seekEnd(parser, tag);
                    } else if (tag.equals("tag")) {
                        this.tagPanel = new TabBar(this);
                        this.tagPanel.read(parser);
                    } else if (tag.equals("frameset")) {
                        this.frameset = new FrameSet();
                        this.frameset.read(parser);
                    } else if (tag.equals("win")) {
                        this.window = new WindowLayout();
                        this.window.loadFromXml(parser);
                        System.out.println("Window parse over!");
                    } else {
                        this.parseChild(parser);
                    }

                    parser.expect(3, tag);
                }

                // The loop ends only at a "form" end tag at this form's own depth, so end tags of
                // nested forms do not stop it.
                if (parser.eventType == 3 && parser.tagName.equals("form") &&
                        this.focusIndex == parser.depth) {
                    break;
                }
            }

            // Runs after the children, so the frameset and window read above are already present
            // when the inner area is laid out.
            this.setBounds(posX, posY);
            if (this.background != null) {
                this.background.layer = this.blend;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes another form supply the children, focus and commands. Its open command fires on the
     * next updateScroll, focus moves to the tab bar that rootForm finds on this form (possibly
     * null), and scrolling returns to the top. A null argument is ignored.
     */
    public final void setRoot(Form newRoot) {
        if (newRoot != null) {
            this.root = newRoot;
            this.root.openRequested = true;
            this.root.focus = this.rootForm().tagPanel;
            this.scrollOffset = this.y;
        }
    }

    public final void updateScroll(Painter g) {
        // step is half the velocity, but any velocity below 32, including every negative value, is
        // used whole. Example: 100 moves 50 and leaves 50, then 25 with 25 left; at 25 the step is
        // 25, which is not less than the velocity, so it drops to 0. A velocity of -40 moves
        // content down 40 in one frame and ends at 0.
        this.step = this.velocity / 2;
        this.step = this.velocity < 32 ? this.velocity : this.step;
        if (Math.abs(this.velocity) > this.step) {
            if (this.canScrollDown && this.velocity > 0) {
                this.scrollOffset -= this.step;
                this.velocity = (short) (this.velocity - this.step);
            } else if (this.canScrollUp && this.velocity < 0) {
                this.scrollOffset += this.step * -1;
                this.velocity = (short) (this.velocity + this.step * -1);
            }
        } else {
            this.velocity = 0;
        }

        // maxScroll is set in setBounds to baseY + itemGap + padY plus the frameset and window
        // heights. It is the only upper clamp for inertial scrolling; touch and key scrolling
        // clamp to this.y instead.
        this.scrollOffset = this.scrollOffset > this.maxScroll ? this.maxScroll : this.scrollOffset;
        // The open command is shown once and the flag cleared, so later frames do not repeat it.
        if (this.root.openRequested && this.root.openTarget != null) {
            this.root.openRequested = false;
            this.root.getStatusBar().show(this.root.openTarget);
        }

        this.layout.left = this.x;
        this.layout.top = (short) this.scrollOffset;
        // Downward scrolling stops once the scrolled distance plus the view, button band and 8
        // pixels exceed the content height. Zero content never disables it.
        if (this.contentHeight > 0 && Math.abs(this.layout.top) + this.fullHeight + buttonHeight + 8 > this.contentHeight) {
            this.canScrollDown = false;
        } else {
            this.canScrollDown = true;
        }

        if (this.scrollOffset > itemGap) {
            this.canScrollUp = false;
        } else {
            this.canScrollUp = true;
        }

        // The clip values let the layout routines and children know the visible band from y to y +
        // fullHeight.
        this.layout.clipHeight = this.fullHeight;
        this.layout.clipTop = this.y;
        this.layout(g, this.layout);
        // Unlike the open command, the run command is shown on every frame while running stays
        // true.
        if (this.root.runTarget != null && this.root.running) {
            this.root.getStatusBar().show(this.root.runTarget);
        }

    }

    /**
     * Forwards the message to the screen's status. It does nothing when the form has no screen.
     */
    public final void notifyListener(String message) {
        if (this.screen != null) {
            this.screen.setStatus(message);
        }

    }

    /**
     * Climbs to the topmost ancestor and searches its whole tree with findForm, so forms in
     * sibling branches can be found.
     */
    public final Form findFromRoot(String formName) {
        Form top = this;

        while (top.parentForm != null) {
            top = top.parentForm;
        }

        return top.findForm(formName);
    }

    /**
     * Key handler. Type "sm" ignores keys, and a focused tab bar receives them directly. Otherwise
     * focus is seeded and negative keys are dropped. Type "any" closes on any key, key 1 goes
     * back, and keys 2 and 4 focus the tab bar or activate. A focused MapItem gets -1. Keys 19 to
     * 22 move focus up, down, left or right, scrolling one line at a time when the target is out
     * of view.
     */
    @Override
    public final void onChange(int key) {
        if (this.root.type != null && this.root.type.equals("sm")) {
            ;
        } else if (this.rootForm().tagPanel != null && this.root.focus == this.rootForm().tagPanel) {
            this.rootForm().tagPanel.onChange(key);
        } else {
            ObjectList items;
            if (this.root.focus == null) {
                items = ContainerWidget.collectSelectable(this.root, null);
                if (items.size > 0) {
                    this.root.focus = (Widget) items.first();
                    this.focusTime = Clock.currentTime;
                }
            }

            // When nothing is selectable and this form is one of the tab bar's tabs, the tab bar
            // takes focus.
            if (this.root.focus == null && this.rootForm().tagPanel != null && this.rootForm().tagPanel.hasTab(this.name)) {
                this.root.focus = this.rootForm().tagPanel;
            } else if (key >= 0) {
                if (this.root.type != null && this.root.type.equals("any")) {
                    this.close();
                    Clock.markDirty();
                } else if (key != 2 && key != 4) {
                    if (key == 1) {
                        this.goBack();
                    } else if (this.root.focus != null && this.root.focus instanceof MapItem) {
                        this.root.focus.onChange(-1);
                    } else {
                        items = ContainerWidget.collectSelectable(this.root, null);
                        short layoutTop = this.layout.top;
                        int layoutWidth = this.layout.width;
                        // Recomputes the content height from the layout metrics in the same way
                        // the layout routines compute contentHeight.
                        int contentSpan = layoutTop + layoutWidth - this.scrollOffset;
                        int direction;
                        if (key == 19) {
                            direction = 0;
                        } else if (key == 20) {
                            direction = 1;
                        } else if (key == 21) {
                            direction = 2;
                        } else if (key == 22) {
                            direction = 3;
                        } else {
                            direction = -1;
                        }

                        int index;
                        // A ButtonCell with a long command receives the left key, and one with a
                        // release command receives the right key, instead of focus moving.
                        if (this.root.focus != null && this.root.focus instanceof ButtonCell &&
                                (((ButtonCell) this.root.focus).onLongCommand != null &&
                                        direction == 2 ||
                                        ((ButtonCell) this.root.focus).onRelease != null &&
                                                direction == 3)) {
                            this.root.focus.onChange(key);
                        } else if (direction != 1 && direction != 3) {
                            Widget target;
                            // Other keys (direction -1) always take this branch, and left takes it
                            // only when an EditableTextItem has focus. Up, and left on other
                            // widgets, move focus back.
                            if (direction != 0 && (this.root.focus instanceof EditableTextItem ||
                                    direction != 2)) {
                                if (this.root.focus != null) {
                                    // a pending number key jumps to the item bound to it
                                    int pressed = Clock.pendingKey();
                                    // The loop does not stop at a match, so every item bound to
                                    // the pressed key runs its command. The last one keeps focus,
                                    // and each match is scrolled into view.
                                    if (pressed != -1) {
                                        for (int i = 0; i < items.size; ++i) {
                                            Widget candidate = (Widget) items.get(i);
                                            if (candidate.getHotKey() != 0) {
                                                // Hot keys are character codes. Subtracting 48
                                                // turns '0'..'9' into 0..9. Key 10 matches '0', key
                                                // 18 matches '#' (35-48 = -13), and key 17 matches
                                                // '*' (42-48 = -6).
                                                int bound = candidate.getHotKey() - 48;
                                                if (bound == pressed ||
                                                        bound == 0 && pressed == 10 ||
                                                        bound == -13 && pressed == 18 ||
                                                        bound == -6 && pressed == 17) {
                                                    this.root.focus = candidate;
                                                    candidate.runCommand();
                                                    if (candidate.baseY < this.y) {
                                                        this.scrollOffset += this.y - candidate.baseY;
                                                    }

                                                    if (candidate.baseY > this.y + this.fullHeight) {
                                                        this.scrollOffset -= candidate.baseY - (this.y + this.fullHeight) + TextMetrics.charHeight;
                                                    }

                                                    Clock.markDirty();
                                                }
                                            }
                                        }
                                    }

                                    // The key reaches the focused widget only when this form's
                                    // root is the top form's root and the widget's top lies inside
                                    // the visible band.
                                    if (this.screen.getTopForm() != null && this.screen.getTopForm().root == this.root &&
                                            this.root.focus != null && this.root.focus.baseY >= this.y &&
                                            this.root.focus.baseY <= this.y + this.fullHeight) {
                                        this.root.focus.onChange(key);
                                        Clock.markDirty();
                                    }
                                }
                            } else if (direction == 0 && items.indexOf(this.root.focus) == 0 &&
                                    this.root.rootForm().tagPanel != null &&
                                    this.rootForm().tagPanel.hasTab(this.name)) {
                                this.root.focus = this.root.rootForm().tagPanel;
                            } else {
                                // If the focused widget is not in the list, indexOf gives -1,
                                // index becomes -2 and the branches below run.
                                index = items.indexOf(this.root.focus) - 1;
                                if (index >= 0) {
                                    if (this.root.focus != null) {
                                        target = this.root.focus.findInParent(this.root.focus, (byte) direction);
                                    } else {
                                        target = null;
                                    }

                                    // without a neighbour, take the nearest item on another row
                                    if (target == null && direction == 0) {
                                        // Stops before position 0; the fallback below still takes
                                        // items.get(index) when no other row is found.
                                        for (int i = index; i > 0; --i) {
                                            Widget candidate = (Widget) items.get(i);
                                            if (candidate.baseY != this.root.focus.baseY) {
                                                target = candidate;
                                                break;
                                            }
                                        }
                                    }

                                    if (target == null) {
                                        target = (Widget) items.get(index);
                                    }

                                    // A target above the visible band is not focused. Instead the
                                    // view scrolls up one line, capped at the top, so repeated
                                    // presses bring it into view.
                                    if (target.baseY >= this.y) {
                                        this.root.focus = target;
                                        this.focusTime = Clock.currentTime;
                                    } else {
                                        this.scrollOffset += TextMetrics.charHeight;
                                        if (this.scrollOffset > this.y) {
                                            this.scrollOffset = this.y;
                                        }
                                    }
                                } else if (this.scrollOffset == this.y && items.size > 0) {
                                    this.root.focus = (Widget) items.get(items.size - 1);
                                    this.focusTime = Clock.currentTime;
                                    this.scrollOffset = this.y - (contentSpan - this.fullHeight);
                                } else {
                                    this.scrollOffset += TextMetrics.charHeight;
                                    if (this.scrollOffset > this.y) {
                                        this.scrollOffset = this.y;
                                    }
                                }

                                // Content shorter than the view is always kept at the top.
                                if (contentSpan < this.fullHeight) {
                                    this.scrollOffset = this.y;
                                }

                                if (this.root.focus != null && this.root.focus.label != null) {
                                    this.getStatusBar().show(this.root.focus.label);
                                }
                            }
                        } else {
                            Widget target;
                            index = items.indexOf(this.root.focus) + 1;
                            if (index < items.size) {
                                if (this.root.focus != null) {
                                    target = this.root.focus.findInParent(this.root.focus, (byte) direction);
                                } else {
                                    target = null;
                                }

                                // without a neighbour, take the nearest item on another row
                                if (target == null && direction == 1) {
                                    for (int i = index; i < items.size; ++i) {
                                        Widget candidate = (Widget) items.get(i);
                                        if (candidate.baseY != this.root.focus.baseY) {
                                            target = candidate;
                                            break;
                                        }
                                    }
                                }

                                if (target == null) {
                                    target = (Widget) items.get(index);
                                }

                                // The target counts as visible when its top plus the current row
                                // height and 6 pixels fits above the bottom of the band; otherwise
                                // the view scrolls instead.
                                if (target.baseY + this.layout.width + 6 <= this.y + this.fullHeight) {
                                    this.root.focus = target;
                                    this.focusTime = Clock.currentTime;
                                } else {
                                    // Scrolls one line. If that reaches the end, it snaps to the
                                    // bottom position y - (contentSpan - fullHeight). Example: y
                                    // 50, fullHeight 300 and contentSpan 900 give -550.
                                    this.scrollOffset -= TextMetrics.charHeight;
                                    if (this.layout.top - TextMetrics.charHeight + this.layout.width <= this.y + this.fullHeight) {
                                        this.scrollOffset = this.y - (contentSpan - this.fullHeight);
                                    }
                                }
                            } else if (this.scrollOffset != this.y - (contentSpan - this.fullHeight) && contentSpan >= this.fullHeight || items.size <= 0) {
                                this.scrollOffset -= TextMetrics.charHeight;
                                if (this.layout.top - TextMetrics.charHeight + this.layout.width <= this.y + this.fullHeight) {
                                    this.scrollOffset = this.y - (contentSpan - this.fullHeight);
                                }
                            } else {
                                this.root.focus = (Widget) items.first();
                                this.focusTime = Clock.currentTime;
                                this.scrollOffset = this.y;
                            }

                            if (contentSpan < this.fullHeight) {
                                this.scrollOffset = this.y;
                            }

                            if (this.root.focus != null && this.root.focus.label != null) {
                                this.getStatusBar().show(this.root.focus.label);
                            }
                        }
                    }
                } else if (this.rootForm().tagPanel != null && this.rootForm().tagPanel.hasTab(this.name)) {
                    this.root.focus = this.rootForm().tagPanel;
                } else {
                    this.activate();
                }
            }
        }

    }

    /**
     * Places the box at (x, y) and carves out the content area. The title strip comes off the top,
     * the button band off the bottom, and the frameset and window off the top, each top deduction
     * also raising maxScroll. Example: baseY 21, height 444, a text title and buttons give y 74,
     * fullHeight 351 and maxScroll 74. The form then scrolls to the top and a tab bar takes focus.
     */
    public void setBounds(int x, int y) {
        this.baseX = (short) x;
        this.baseY = (short) y;
        this.spacing = this.baseY;
        this.x = (short) (this.baseX + this.padY);
        this.fullWidth = (short) (this.width - this.padY * 2);
        this.y = this.baseY;
        this.fullHeight = this.height;
        // maxScroll starts from baseY and the title strip; the frameset and window heights are
        // added below, so the content below them stays in view.
        this.maxScroll = (short) (this.baseY + itemGap + this.padY);
        if (this.hasContent()) {
            this.y = (short) (this.y + this.topOffset());
            this.fullHeight = (short) (this.fullHeight - this.topOffset());
        }

        if (this.hasButtons()) {
            this.fullHeight = (short) (this.fullHeight - buttonHeight);
        }

        if (this.frameset != null) {
            FrameSet frames = this.frameset;
            short width = 0;
            short height = 0;
            int percent = 0;
            // size the frameset from its width/height attributes within the available area
            if (frames != null) {
                short availWidth = this.fullWidth;
                short availHeight = this.fullHeight;
                // maxHeight holds half the available height and serves as the upper cap for the
                // frameset height at the end of this block.
                frames.maxHeight = (short) (availHeight >> 1);
                // A width with '%' is a percentage of the available width, taking the digits up to
                // the '%'. Example: "50%" with 600 available gives 300. Any other value is read as
                // pixels.
                if (frames.frameSetWidth != null) {
                    if (frames.frameSetWidth.indexOf(37) < 0) {
                        width = Short.parseShort(frames.frameSetWidth);
                    } else {
                        percent = Integer.parseInt(frames.frameSetWidth.substring(0, frames.frameSetWidth.indexOf(37)));
                        width = (short) (percent * availWidth / 100);
                    }
                } else {
                    width = availWidth;
                }

                if (frames.frameSetHeight != null) {
                    if (frames.frameSetHeight.indexOf(37) < 0) {
                        height = Short.parseShort(frames.frameSetHeight);
                    } else {
                        percent = Integer.parseInt(frames.frameSetHeight.substring(0, frames.frameSetHeight.indexOf(37)));
                        height = (short) (percent * availHeight / 100);
                    }
                } else {
                    height = availHeight;
                }

                if (height > availHeight >> 1) {
                    height = (short) (availHeight >> 1);
                }

                if (width > availWidth) {
                    width = availWidth;
                }

                frames.width = width;
                frames.height = height;
                // The inner size leaves a 2-pixel border on each side.
                frames.fullWidth = (short) (width - 4);
                frames.fullHeight = (short) (height - 4);
            }

            short[] size = frames.getSize();
            // The frameset is centered on the whole form width. Example: width 630, frameset width
            // 400 and baseX 85 give left 200.
            int left = (this.width - size[0] >> 1) + this.baseX;
            int top = this.y;
            frames.baseX = (short) left;
            frames.baseY = (short) top;
            frames.x = (short) (frames.baseX + 2);
            frames.y = (short) (frames.baseY + 2);
            frames.frameSetSpacing = frames.y;
            // Children are placed into an offscreen image the size of the screen, so their heights
            // can be measured during setBounds.
            Painter painter = Image.create(GameView.screenWidth, GameView.screenHeight).getGraphics();
            if (frames.cursor == null) {
                frames.cursor = new TextMetrics();
            }

            frames.cursor.left = frames.x;
            frames.cursor.top = (short) frames.frameSetSpacing;
            frames.cursor.clipHeight = frames.fullHeight;
            frames.cursor.clipTop = frames.y;
            TextMetrics cursor = frames.cursor;
            short rowTop = cursor.top;
            short frameCount = frames.childCount;
            if (frameCount > 0) {
                // frames with a given width keep it, the rest share what is left
                int[] widths = new int[frameCount];
                int fixedTotal = 0;
                int fixedCount = 0;

                for (int i = 0; i < frameCount; ++i) {
                    Frame frame = (Frame) frames.childAt(i);
                    if (frame.frameWidth != null) {
                        // A percentage frame width is a percentage of the frameset's inner width.
                        widths[i] = frame.frameWidth.indexOf(37) < 0 ? (int) Short.parseShort(frame.frameWidth) :
                                (int) ((short) (frames.fullWidth * Integer.parseInt(frame.frameWidth.substring(0, frame.frameWidth.indexOf(37))) / 100));
                        fixedTotal += widths[i];
                        ++fixedCount;
                        frame.width = (short) widths[i];
                    }
                }

                if (frameCount - fixedCount > 0) {
                    // Example: inner width 397, one frame given 100, and two others: they share
                    // 297 as 148 each, and the first of them also gets the remainder of 1. A given
                    // width of 0 counts as not given.
                    int share = (frames.fullWidth - fixedTotal) / (frameCount - fixedCount);
                    int remainder = (frames.fullWidth - fixedTotal) % (frameCount - fixedCount);

                    for (int i = 0; i < frameCount; ++i) {
                        Frame frame = (Frame) frames.childAt(i);
                        if (widths[i] == 0) {
                            widths[i] = share;
                            if (remainder != 0) {
                                widths[i] = remainder + widths[i];
                                remainder = 0;
                            }

                            frame.width = (short) widths[i];
                        }
                    }
                }

                int frameX = frames.x;
                int rowHeight = 0;

                int i;
                // Lays the frames out left to right in a single row. Each is placed at its inner
                // origin, and its height is the running maximum of content heights, at least 1.
                for (i = 0; i < frameCount; ++i) {
                    Widget cell = frames.childAt(i);
                    cell.baseX = (short) frameX;
                    cell.baseY = rowTop;
                    cell.x = (short) (cell.baseX + cell.padY);
                    cell.y = (short) (cell.baseY + cell.padX);
                    cell.fullWidth = (short) (cell.width - cell.padY * 2);
                    frameX += cell.width;
                    cursor.left = cell.x;
                    cursor.top = cell.y;
                    cursor.width = 0;
                    cursor = cell.place(painter, cursor);
                    int cellHeight = cursor.top + cursor.width - rowTop;
                    cellHeight = cellHeight <= 0 ? 1 : cellHeight;
                    rowHeight = rowHeight < cellHeight ? cellHeight : rowHeight;
                    cell.height = (short) rowHeight;
                    cell.fullHeight = (short) (cell.height - cell.padX * 2);
                }

                // Earlier frames got only the running maximum at their turn, so this pass gives
                // every frame the final row height.
                for (i = 0; i < frameCount; ++i) {
                    Widget cell = frames.childAt(i);
                    if (cell.height != (short) rowHeight) {
                        cell.height = (short) rowHeight;
                        cell.fullHeight = (short) (cell.height - cell.padX * 2);
                    }
                }

                // The cursor ends at the row's top with width equal to the row height plus padX,
                // so cursor.width holds the frameset's content height.
                rowHeight += frames.padX;
                frames.height = (short) (rowHeight > frames.height ? rowHeight : frames.height);
                cursor.top = rowTop;
                cursor.width = (short) rowHeight;
            }

            // The frameset height shrinks to fit its content plus 4, but never exceeds maxHeight,
            // which is half the available height.
            frames.cursor.width += 4;
            // Example: content 150 becomes 154; with height 200 and maxHeight 180 the height
            // becomes 154. Content of 250 leaves 200 after the first test, then exceeds 180, so
            // the height becomes 180.
            if (frames.cursor.width <= frames.height) {
                frames.height = frames.cursor.width;
            }

            if (frames.cursor.width >= frames.height) {
                if (frames.cursor.width <= frames.maxHeight) {
                    frames.height = frames.cursor.width;
                } else {
                    frames.height = frames.maxHeight;
                }
            }

            // The content area now starts below the frameset and loses its height, and maxScroll
            // moves down by the same amount.
            size = frames.getSize();
            this.y = (short) (this.y + size[1]);
            this.fullHeight = (short) (this.fullHeight - size[1]);
            this.maxScroll = (short) (this.maxScroll + size[1]);
        }

        // The window is laid out against this form, placed at the current content top and centered
        // in the inner width. Its height is then removed from the content area the same way as the
        // frameset's.
        if (this.window != null) {
            this.window.layout(this);
            this.window.setY(this.y);
            this.window.setX(this.x + (this.fullWidth - this.window.getWidth()) / 2);
            this.y = (short) (this.y + this.window.getHeight());
            this.fullHeight = (short) (this.fullHeight - this.window.getHeight());
            this.maxScroll = (short) (this.maxScroll + this.window.getHeight());
        }

        // Every call scrolls the content back to its top.
        this.scrollOffset = this.y;
        if (this.tagPanel != null) {
            this.root.focus = this.tagPanel;
        }

    }

    /**
     * Registers the child for findChild and findForm and makes this its parent. It is not removed
     * from any earlier parent's list.
     */
    public final void addChild(Form child) {
        this.childForms.add(child);
        child.parentForm = this;
    }

    /**
     * Marks the popup so its open command fires, positions it by placement, and shows it on the
     * screen. "fw" places it near the focused widget; "ddl" places it as a dropdown under the
     * focused widget. Other placements, or "fw" with nothing focused, keep the bounds from the
     * popup's own read.
     */
    public final void addPopup(Form popup) {
        if (popup != null) {
            popup.openRequested = true;
            int nextY;
            int maxY;
            short left;
            short top;
            int rightX;
            int flippedX;
            if (popup.placement != null && popup.placement.equals("fw")) {
                if (this.root.focus != null) {
                    left = this.root.focus.baseX;
                    top = this.root.focus.baseY;
                    // The popup goes 10 pixels right of and below the focus. It flips to end 10
                    // pixels right of the focus if it would cross the right edge, its bottom is
                    // capped at the screen height minus 23, and both coordinates are clamped at 0.
                    // Example: screen 800, focus x 700 and popup width 200 give 710, which
                    // overflows, so x becomes 510.
                    rightX = left + 10;
                    flippedX = rightX - popup.width;
                    nextY = top + 10;
                    maxY = GameView.screenHeight - 16 - 7 - popup.height;
                    left = (short) (rightX + popup.width > GameView.screenWidth ? flippedX : rightX);
                    top = (short) (nextY >= maxY ? maxY : nextY);
                    left = (short) (left < 0 ? 0 : (int) left);
                    top = (short) (top < 0 ? 0 : (int) top);
                    popup.setBounds(left, top);
                }
            } else if (popup.placement != null && popup.placement.equals("ddl") && this.root.focus != null) {
                // The dropdown sits directly under the focused widget, inset 1 pixel on each side.
                left = (short) (this.root.focus.baseX + 1);
                top = (short) (this.root.focus.baseY + this.root.focus.height);
                popup.width = (short) (this.root.focus.width - 2);
                popup.setBounds(left, top);
            }

            this.screen.showPopup(popup);
        }

    }

    /**
     * A null command is ignored; anything else goes to the status bar.
     */
    public final void showStatus(String command) {
        if (command != null) {
            this.getStatusBar().show(command);
        }

    }

    /**
     * True only when both dimensions equal the screen's exactly.
     */
    public final boolean isFullScreen() {
        if (this.width == GameView.screenWidth && this.height == GameView.screenHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the root's focus and this form's running flag, shows the root's close command if any,
     * and then pops the screen.
     */
    public final void close() {
        this.root.focus = null;
        this.running = false;
        if (this.root.closeTarget != null) {
            this.root.getStatusBar().show(this.root.closeTarget);
        }

        this.screen.popScreen();
    }

    /**
     * Focuses the item and scrolls it into view. An item above the band scrolls the view up by the
     * gap, but only when its baseY is positive. An item below the band scrolls the view down by
     * the gap plus one line. Example: y 74 and item baseY 40 raise scrollOffset by 34.
     */
    public final void focusItem(Widget item) {
        this.root.focus = item;
        if (item != null) {
            if (item.baseY > 0 && item.baseY < this.y) {
                this.scrollOffset += this.y - item.baseY;
            }

            if (item.baseY > this.y + this.fullHeight) {
                this.scrollOffset -= item.baseY - (this.y + this.fullHeight) + TextMetrics.charHeight;
            }
        }

    }

    /**
     * Depth-first search that checks this form first, then each child's subtree in order,
     * comparing names without regard to case.
     */
    public final Form findForm(String formName) {
        if (this.name != null && this.name.toLowerCase().equals(formName.toLowerCase())) {
            return this;
        } else {
            int count = this.childForms.size;

            for (int i = 0; i < count; ++i) {
                Form found = ((Form) this.childForms.get(i)).findForm(formName);
                if (found != null) {
                    return found;
                }
            }

            return null;
        }
    }

    /**
     * Shows the root's "ol" command if set. Otherwise it sends the focused widget a touch at (-1,
     * -1). Either way a repaint is requested.
     */
    public final void goBack() {
        if (this.root.overLink != null) {
            this.root.getStatusBar().show(this.root.overLink);
        } else if (this.root.focus != null) {
            this.root.focus.onResize(-1, -1);
        }

        Clock.markDirty();
    }
}
