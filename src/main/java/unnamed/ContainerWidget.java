package unnamed;

import java.io.IOException;

/**
 * Base container widget. Abstract widget container.<br>抽象容器部件
 */
public abstract class ContainerWidget extends Widget {
    /**
     * The child array.
     */
    public Widget[] children = null;

    /**
     * Number of children.
     */
    public short childCount = 0;

    /**
     * Focus index, -1 initially.
     */
    public int focusIndex = 0;

    public ContainerWidget() {
        // Initial capacity of 4.
        this.children = new Widget[4];
        // focusIndex starts at -1 so no child has focus.
        this.childCount = 0;
        this.focusIndex = -1;
        this.padX = 0;
        this.padY = 0;
    }

    /**
     * Collects all selectable and enabled widgets (recursive).
     */
    public static ObjectList collectSelectable(ContainerWidget parent, ObjectList out) {
        if (out == null) {
            out = new ObjectList();
        }
        short count = parent.childCount;
        for (int i = 0; i < count; i++) {
            Widget child = parent.childAt(i);
            // A selectable, enabled child is collected without recursing into it; disabled
            // containers are skipped with all their children.
            if (child.isSelectable() && child.isEnabled()) {
                out.add(child);
            } else if (child instanceof ContainerWidget && child.isEnabled()) {
                ContainerWidget.collectSelectable((ContainerWidget) child, out); // recursively
            }
        }
        return out;
    }

    /**
     * Collects all interactive and enabled widgets (recursive).
     */
    public static ObjectList collectHoverable(ContainerWidget parent, ObjectList out) {
        if (out == null) {
            out = new ObjectList();
        }
        short count = parent.childCount;
        for (int i = 0; i < count; i++) {
            Widget child = parent.childAt(i);
            if (child.isInteractive() && child.isEnabled()) {
                out.add(child);
            } else if (child instanceof ContainerWidget && child.isEnabled()) {
                ContainerWidget.collectHoverable((ContainerWidget) child, out);
            }
        }
        return out;
    }

    /**
     * Collects all interactive and enabled widgets (recursive).
     */
    public static ObjectList collectScrollable(ContainerWidget parent, ObjectList out) {
        if (out == null) {
            out = new ObjectList();
        }
        short count = parent.childCount;
        for (int i = 0; i < count; i++) {
            Widget child = parent.childAt(i);
            if (child.isInteractive() && child.isEnabled()) {
                out.add(child);
            } else if (child instanceof ContainerWidget && child.isEnabled()) {
                ContainerWidget.collectScrollable((ContainerWidget) child, out);
            }
        }
        return out;
    }

    /**
     * Index of a given child in this container's child array, or -1.
     */
    public final int indexOfChild(Widget child) {
        for (int i = 0; i < this.childCount; i++) {
            if (this.children[i] == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get child by index, or null when out of range.
     */
    public final Widget childAt(int index) {
        return this.childCount > index && index >= 0 ? this.children[index] : null;
    }

    /**
     * Find widget by name (recursive).
     */
    @Override
    public final Widget findByName(String name) {
        // This container is checked first, then its children depth-first, so the first match in
        // tree order wins.
        if (this.name == null || !this.name.equals(name)) {
            for (int index = 0; index < this.childCount; index++) {
                Widget tagged = this.childAt(index).findByName(name);
                if (tagged != null) {
                    return tagged;
                }
            }
            return null;
        }
        return this;
    }

    /**
     * Add child to container.
     */
    public void addChild(Widget child) {
        // Capacity doubles when full, so addChild never fails for lack of space.
        if (this.children.length <= this.childCount) {
            this.growChildren();
        }
        this.children[this.childCount] = child;
        this.childCount++;
        child.parent = this;
    }

    /**
     * Double the child capacity.
     */
    public final void growChildren() {
        // Only the first childCount slots are copied, so stale entries past the count are dropped.
        Widget[] grown = new Widget[this.children.length << 1];
        System.arraycopy(this.children, 0, grown, 0, this.childCount);
        this.children = grown;
    }

    /**
     * Parse markup tag (tr/a/map/br/i/tb/td/ddl/exp).
     */
    public final void parseChild(Element tag) throws IOException {
        String name = tag.tagName;

        if (name.equals("br")) {
            LineBreakTag brk = new LineBreakTag(this);
            Widget.seekEnd(tag, "br");
            this.addChild(brk);
        } else if (name.equals("a")) {
            ButtonCell cmd = new ButtonCell(this);
            cmd.read(tag);
            this.addChild(cmd);
        } else if (name.equals("i")) {
            EditableTextItem input = new EditableTextItem(this);
            input.read(tag);
            this.addChild(input);
        } else if (name.equals("tb")) {
            PanelLayout table = new PanelLayout(this);
            table.read(tag);
            // The 30% growth is integer division, so a table 100 wide becomes 130.
            if (GameView.screenWidth > 330) {
                // Enlarge the table by 30% on wide screens, capped to the screen size.
                table.width += table.width * 3 / 10;
                table.width = table.width > GameView.screenWidth ? (short) GameView.screenWidth : table.width;
                table.height += table.height * 3 / 10;
                table.height = table.height > GameView.screenHeight ? (short) GameView.screenHeight : table.height;
            }
            this.addChild(table);
        } else if (name.equals("tr")) {
            CommandRow row = new CommandRow(this);
            row.read(tag);
            this.addChild(row);
        } else {
            // td, ddl, map and exp are checked separately; an unknown tag adds nothing.
            if (name.equals("td")) {
                CellElement cell = new CellElement(this);
                cell.read(tag);
                this.addChild(cell);
            }
            if (name.equals("ddl")) {
                DropdownWidget dropdown = new DropdownWidget(this);
                dropdown.read(tag);
                this.addChild(dropdown);
            }
            if (name.equals("map")) {
                MapItem map = new MapItem(this);
                Widget.seekEnd(tag, "map");
                this.addChild(map);
            }
            if (name.equals("exp")) {
                Expander e = new Expander(this);
                e.read(tag);
                this.addChild(e);
            }
        }
    }

    /**
     * Remove a widget from this container or its sub-containers, then refocus the root form.
     */
    public final void removeChild(Widget item) {
        boolean found = false;
        int i = 0;
        while (i < this.childCount) {
            // Child is not the item and the item was not found yet
            boolean keepLooking = (this.children[i] != item) && (!found);
            // Child is a container
            boolean isContainer = this.children[i] instanceof ContainerWidget;
            if (keepLooking) {
                if (isContainer) {
                    ((ContainerWidget) this.children[i]).removeChild(item);
                }
            } else { // found: shift the rest of the list left
                // In the last array slot nothing can be shifted in, so the old reference stays.
                if (i + 1 < this.children.length) {
                    this.children[i] = this.children[i + 1];
                    found = true;
                } else {
                    found = true;
                }
            }
            i++;
        }
        // The count drops only when this container held the item directly; removal inside a child
        // container lowers that child's count.
        if (found) {
            this.childCount--;
            // Focus is cleared and then given to the first collected item, if any.
            Form root = item.getRoot();
            root.focusItem(null);
            // Focus the first remaining item.
            ObjectList all = new ObjectList();
            ContainerWidget.collectSelectable(root, all);
            if (all.size > 0) {
                root.focusItem((Widget) all.get(0));
            }
        }
    }

    /**
     * Adds the text between tags as a text child.
     */
    public final void parseText(Element tag) {
        String text = tag.getText();
        if (text != null) {
            // Line breaks become spaces before trimming, so text made only of whitespace adds no
            // child.
            text = text.replace('\n', ' ');
            text = text.replace('\r', ' ');
            text = text.trim();
            if (text.length() > 0) {
                ButtonCell child = new ButtonCell(this);
                child.title = text;
                this.addChild(child);
            }
        }
    }
}
