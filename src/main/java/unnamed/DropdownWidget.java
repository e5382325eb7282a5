/*
 * Shows a one-line drop-down box and keeps a companion list Form named after the widget plus
 * "_ddl". read takes the name, the starting order ("num"), the option list ("list") and "ocg",
 * then calls setItems. setItems builds or rebuilds that list form as a PanelLayout table of rows
 * with one ButtonCell per option, and picks the shown title and order. layout draws the box and
 * arrow at the text cursor and records baseX/baseY. onChange uses baseX/baseY to size the list
 * form and open it above or below the box, and selectOrder copies a chosen entry's title and order
 * back.
 */
package unnamed;

import java.io.IOException;

/**
 * Drop-down widget 显示下拉菜单
 */
public final class DropdownWidget extends Widget {

    /**
     * Number of parsed options, set only by a setItems call that found at least one option;
     * onChange sizes the list from it, showing at most 6 rows.
     */
    private int itemCount;
    /**
     * Value of the "ocg" attribute.
     */
    String ocgName = null;

    public String hint = null;

    public DropdownWidget(Widget p) {
        this.parent = p;
    }

    /**
     * Finds the nearest enclosing form.
     */
    public final Form findForm() {
        // Precondition: a Form must be somewhere up the parent chain, because the loop has no null
        // check and reaching a null parent throws NullPointerException.
        Widget u = this;
        while (!(u instanceof Form)) {
            u = u.parent;
        }
        return (Form) u;
    }

    @Override
    public final TextMetrics layout(Painter paint, TextMetrics pos) {
        // A disabled widget neither draws nor moves the cursor, and pos is returned as it came in.
        if (this.enabled) {
            if (this.width == -32768) {
                // Unspecified width: six characters wide.
                this.width = (short) (TextMetrics.hintCharWidth * 6);
            }
            if (this.width > this.parent.fullWidth) {
                // Reduce width if too large. 宽度过大，缩小
                this.width = this.parent.fullWidth;
            }

            boolean isFocus = this.getRoot().focus == this;

            // Here pos.width serves as the current line height. For example, with parent.x 0,
            // fullWidth 240, left 100 and width 200, 300 >= 240, so the box moves down one line
            // and starts at the left.
            if (pos.left + this.width >= this.parent.x + this.parent.fullWidth) {
                // Wrap to the next line when the row would overflow.
                pos.top += pos.width;
                pos.left = this.parent.x;
            }
            // baseX and baseY are kept even when nothing is drawn, because hitTest and onChange
            // place the box and its list from them.
            this.baseX = pos.left;
            this.baseY = pos.top;
            if (pos.overlapsClip()) {
                if (isFocus) {
                    paint.setColor(0xFF, 0xFF, 0xFF);
                } else {
                    paint.setColor(0x43, 0x5E, 0x53);
                }

                // The fill is charHeight + 1 high; its colour is white when this widget holds the
                // root focus.
                paint.fillRect(pos.left, pos.top, this.width, TextMetrics.charHeight + 1);

                // Save the current clip.
                int clipX = paint.getClipX();
                int clipY = paint.getClipY();
                int clipWidth = paint.getClipWidth();
                int clipHeight = paint.getClipHeight();
                // Clip the box to the visible part of the root form.
                paint.clipRect(pos.left,
                        pos.top >= ((Widget) this.getRoot()).y ? pos.top : ((Widget) this.getRoot()).y,
                        this.width,
                        pos.top + TextMetrics.charHeight + 1 <= ((Widget) this.getRoot()).y + this.getRoot().fullHeight
                                ? TextMetrics.charHeight + 1
                                : (((Widget) this.getRoot()).y + this.getRoot().fullHeight) - pos.top
                );

                // 設置下拉文字顏色
                paint.setColor(0);

                // The title is drawn inset 3 pixels right and 1 down, inside the clip set above.
                paint.drawTextAt(title, pos.left + 3, pos.top + 1, 20);

                // 設置黑色
                paint.setColor(0);
                // 画选择框大小
                paint.drawRect(pos.left, pos.top, width - 1, TextMetrics.charHeight);
                // A second rectangle one pixel further out gives the box a two-pixel border.
                paint.drawRect(pos.left - 1, pos.top - 1, width + 1, TextMetrics.charHeight + 2);

                // Drop-down arrow icon.
                TileMapRenderer.drawTileRegion(paint, Culler.getImage(9), (this.width + pos.left) - (16), pos.top + 3, 0, 0, 11, 11, 0);

                // Raises the line height to the box height, so the next line starts below the box.
                if (pos.width < TextMetrics.charHeight + 1) {
                    pos.width = (short) (TextMetrics.charHeight + 1);
                }
                // Restore the saved clip.
                paint.clipRectTo(clipX, clipY, clipWidth, clipHeight);
            }
            // Height comes from the line height, which can be taller than the box when other items
            // on the row are taller.
            this.height = pos.width;
            // Moves the cursor past the box, with a 3-pixel gap.
            pos.left += (short) (this.width + 3);
        }
        return pos;
    }

    /**
     * Shows the list entry with the given order value, if the list form exists.
     */
    public final void selectOrder(int ordVal) {
        // Only a list form among this form's direct children is searched. The first selectable
        // entry with a matching order wins, and if none matches, the title and order stay as they
        // were.
        Form ddlBox = this.findForm().findChild(this.name + "_ddl");
        if (ddlBox != null) {
            ObjectList subItems = ContainerWidget.collectSelectable(ddlBox, null);
            for (int i = -1; ++i < subItems.size;) {
                // This cast needs every selectable entry in the list form to be a ButtonCell, as
                // setItems builds them.
                if (((ButtonCell) subItems.get(i)).order == ordVal) {
                    this.title = ((ButtonCell) subItems.get(i)).title;
                    this.order = ordVal;
                    break;
                }
            }
        }
    }

    @Override
    public final void onResize(int w, int h) {
        Form form = this.findForm();
        form.addPopup(form.findFromRoot((this.name + "_ddl")));
    }

    @Override
    public final void read(Element tag) throws IOException {
        tag.attr("w");
        // The width is 200 whatever "w" holds; layout later trims it to the parent's fullWidth.
        this.width = 200;
        this.readName(tag);
        String order = tag.attr("num");
        if (order != null) {
            // A non-numeric "num" throws NumberFormatException out of read.
            this.order = Integer.parseInt(order);
        }
        // Runs after readName and the order is read, because the list form is named from this.name
        // and the order picks the first selection.
        this.setItems(tag.attr("list"));
        this.ocgName = tag.attr("ocg");
        Widget.seekEnd(tag, "ddl");
    }

    /**
     * Builds the pop-up list form from "text|value" tokens.
     */
    public final void setItems(String list) {
        // list must not be null, since new StringBuffer(null) throws NullPointerException.
        StringBuffer buffer = new StringBuffer(list);
        ObjectList options = new ObjectList();
        String token;
        // Reading stops at the first null or empty token, so options after an empty token are
        // dropped.
        while ((token = ButtonCell.readToken(buffer)) != null && token.length() > 0) {
            options.add(token);
        }
        int length = options.size;
        // An empty list returns before any list form exists, so itemCount, title and order keep
        // their old values.
        if (length == 0) {
            return;
        }
        this.itemCount = length;

        // This cap limits only the list height; every option still gets a row.
        if (length > 6) {
            // Max visible items = 6
            length = 6;
        }

        // On a rebuild, setting childCount to 0 drops the old rows, and the -1 order makes the
        // first new option the selection.
        Form ddlBox = this.findForm().findChild(this.name + "_ddl");
        if (ddlBox == null) {
            ddlBox = new Form(this.findForm().screen);
        } else {
            // Reuse the existing list form.
            ddlBox.childCount = 0;
            this.order = -1;
        }
        ddlBox.root.focus = null;
        // Example: with charHeight 16 and 6 visible rows, the height is 6 * 18 + 8 = 116.
        ddlBox.height = (short) (length * (TextMetrics.charHeight + 2) + 8);
        PanelLayout table = new PanelLayout(ddlBox);
        table.width = 200;
        table.fullWidth = 200;
        ddlBox.name = this.name + "_ddl";
        ddlBox.placement = "ddl";
        ddlBox.blend = 4;
        ddlBox.color = 0;

        // One row per option.
        for (int counter = -1; ++counter < options.size;) {
            // Each option nests as row, cell and ButtonCell. selectOrder casts the entries it
            // collects to ButtonCell, and paintWidget looks three parents up from the ButtonCell
            // to reach this table.
            CommandRow row = new CommandRow(table);
            CellElement cellTag = new CellElement(row);
            ButtonCell actTag = new ButtonCell(cellTag);
            String comString = (String) options.get(counter);
            // "Red|3" gives title "Red" and order 3. Text after the first bar goes to parseInt, so
            // "a|b|1" throws NumberFormatException.
            int ch = comString.indexOf("|");
            if (ch >= 0) {
                actTag.title = comString.substring(0, ch);
                actTag.order = (Integer.parseInt(comString.substring(ch + 1)));
            } else {
                actTag.title = comString;
            }

            comString = comString.replace('|', ':');
            // Example: "Red|3" becomes the command "g:ddl:<form name>:<widget name>:Red:3".
            actTag.command = ("g:ddl:" + this.findForm().name + ":"
                    + this.name + ":" + comString);

            actTag.align = 1;
            cellTag.addChild(actTag);
            row.addChild(cellTag);
            table.addChild(row);
        }
        // In paintWidget, kinds 0x32 and 0x33 fill only when this table's language starts with
        // "l", so entries in this list get no fill from those kinds.
        table.language = "n";
        ddlBox.addChild(table);
        ddlBox.width = 200;
        ddlBox.fullWidth = 200;
        ddlBox.background = new ImageTile();
        ddlBox.background.layer = 4;
        // Kind 5 matches paintWidget's translucent dark fill, inset 3 pixels at each side.
        ddlBox.kind = 5;
        // The list form is attached as a child form only once, on first build; onChange shows it.
        if (this.findForm().findChild(this.name + "_ddl") == null) {
            this.findForm().addChild(ddlBox);
        }

        // Select the first option unless an order is already set.
        if (this.order == -1) {
            String start = (String) options.get(0);
            int val = start.indexOf("|");
            if (val >= 0) {
                this.title = (start.substring(0, val));
                // "A|7" selects title "A" and order 7; an option without a bar gets order 0.
                this.order = (Integer.parseInt(start.substring(val + 1)));
            } else {
                this.title = start;
                this.order = (0);
            }
        } else {
            // On a first build with an order taken from "num", the title is looked up from the
            // matching entry.
            this.selectOrder(this.order);
        }
    }

    @Override
    public final boolean isSelectable() {
        // Being always selectable lets collectSelectable list this widget, so focus can land on
        // it.
        return true;
    }

    @Override
    public final void onChange(int keyCode) {
        if (this.getRoot().screen == null) {
            return;
        }
        // Only key code 23 opens the list; any other key does nothing.
        if (keyCode == 23) {
            Form ddlBox = this.findForm().findFromRoot(this.name + "_ddl");
            // A list without items has no list form to open.
            if (ddlBox == null) {
                return;
            }
            // At most 6 rows are shown.
            ddlBox.height = (short) ((TextMetrics.hintCharHeight + 2) * (this.itemCount < 6 ? this.itemCount : 6) + 8);
            // Example: screenHeight 320, baseY 280 and height 17 leave 23 pixels. With
            // hintCharHeight 14 that is below 24, so the list opens above the box.
            int space = GameView.screenHeight - this.height - this.baseY;
            if (space < (TextMetrics.hintCharHeight + 2) + 8) {
                // Not enough room below: open the list above the widget.
                if (ddlBox.height > this.baseY) {
                    // Stops the list from reaching above the top of the screen when it opens
                    // upward.
                    ddlBox.height = this.baseY;
                }
                this.findForm().addPopup(ddlBox);
                // setBounds runs after addPopup and puts the list's bottom edge at the box's top.
                ddlBox.setBounds(this.baseX, this.baseY - ddlBox.height);
            } else {
                if (space < ddlBox.height) {
                    ddlBox.height = (short) space; //残り高さに合わせる
                }
                this.findForm().addPopup(ddlBox);
            }
        }
    }

    @Override
    public final boolean hitTest(int _x, int _y) {
        // The comparisons are strict, so a point on the box's top or left edge does not count as a
        // hit.
        return _x > this.baseX && _y > this.baseY && _x < this.baseX + this.width && _y < this.baseY + this.height;
    }
}
