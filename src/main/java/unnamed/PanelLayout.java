/*
 * Lays out a panel of rows as a table. read takes the language, width and height specs, colour,
 * blend and horizontal inset, parses the child rows until the matching "tb" end tag, and builds
 * the background tile. layout resolves width and height once, centres the panel in its parent,
 * stacks the children downward and grows the height to fit them. findInParent moves focus up or
 * down through the same column of neighbouring rows and passes the search to the parent when none
 * qualifies.
 */
package unnamed;

import java.io.IOException;

public final  class PanelLayout extends ContainerWidget{

	/**
	 * Rows highlight on focus when this starts with "l" and cells when it starts with "g"; cell
	 * borders are drawn only when it is empty. Clock.field reads highlight settings from it.
	 */
	public String language;
	// -32768 marks a size that is not resolved yet
	public short resolvedWidth;
	/**
	 * Either a pixel count or a number followed by '%' of the parent's inner width.
	 */
	public String widthSpec;
	public short resolvedHeight;
	public String heightSpec;
	public boolean dirty3;

	/**
	 * padY 20 is the horizontal inset on each side and padX 2 the vertical padding; minWidth also
	 * starts at the unresolved marker.
	 */
	public PanelLayout(Widget parent){
		language = "l";
		resolvedWidth = -32768;
		widthSpec = null;
		resolvedHeight = -32768;
		heightSpec = null;
		dirty3 = false;
		this.parent = parent;
		height = 2;
		padX = 2;
		padY = 20;
		minWidth = -32768;
		dirty3 = false;
	}

    @Override
    public final Widget findInParent(Widget el, byte dir)
    {
            // el must sit in a cell, inside a row that is a child of this panel; col and row are
            // its place in that grid.
            ContainerWidget cell = (ContainerWidget) el.parent;
            ContainerWidget cellRow = (ContainerWidget) cell.parent;
            int col = cellRow.indexOfChild(cell);
            int row = indexOfChild(cellRow);
            if (dir == 0) // up
            {
                    while (row >= 0)
                    {
                            // row is decremented before use, so the first pass looks at the row
                            // above; at row 0 it tries index -1, and childAt is relied on to return
                            // null there.
                            if (row >= 0 && this.childCount > 0)
                            {
                                    row--;
                                    ContainerWidget otherRow = (ContainerWidget) this.childAt(row);
                                    if (otherRow != null && otherRow.childAt(col) != null)
                                    {
                                            ContainerWidget otherCell = (ContainerWidget) otherRow.childAt(col);
                                            if (otherCell != null && otherCell.childCount > 0 && otherCell.childAt(0).isSelectable())
                                            {
                                                    el = otherCell.childAt(0);
                                                    return el;
                                            }
                                    }
                            }
                    }
            }
            else if (dir == 1) // down
            {
                    // Rows below are tried in order, e.g. from row 2, column 1 it tries rows 3, 4
                    // and so on. A row lacking that column, or whose cell's first child is not
                    // selectable, is skipped.
                    while (row < this.childCount)
                    {
                            row++;
                            if (row < this.childCount && this.childCount > 0)
                            {
                                    ContainerWidget otherRow = (ContainerWidget) this.childAt(row);
                                    if (otherRow != null && otherRow.childAt(col) != null)
                                    {
                                            ContainerWidget otherCell = (ContainerWidget) otherRow.childAt(col);
                                            if (otherCell != null && otherCell.childCount > 0 && otherCell.childAt(0).isSelectable())
                                            {
                                                    el = otherCell.childAt(0);
                                                    return el;
                                            }
                                    }
                            }
                    }
            }
            // With no match in this panel, the parent continues the search from the panel itself.
            return this.parent.findInParent(this, dir);
    }

    @Override
    public final TextMetrics layout(Painter c, TextMetrics ch)
    {
            if (!this.enabled)
                    return ch;
            this.pushOffsets();
            if (this.parent != null)
            {
                    if (this.widthSpec != null)
                    {
                            // The spec is resolved on the first pass and cached, so later parent
                            // widths are not used; a non-numeric spec throws
                            // NumberFormatException.
                            if (this.resolvedWidth == -32768)
                            {
                                    if (this.widthSpec.indexOf('%') < 0)
                                    {
                                            this.resolvedWidth = Short.parseShort(this.widthSpec);
                                    }
                                    else
                                    {
                                            // e.g. "60%" of a parent inner width of 400 gives 240,
                                            // and centring places baseX 80 past the parent's x.
                                            int p = this.widthSpec.indexOf('%');
                                            this.resolvedWidth = (short) (this.parent.fullWidth
                                                            * Integer.parseInt(this.widthSpec.substring(0, p)) / 100);
                                    }
                            }
                            this.width = this.resolvedWidth;
                            this.fullWidth = (short) (this.width - this.padY * 2);
                            this.baseX = (short) (this.parent.x + ((this.parent.fullWidth - this.width) >> 1));
                            this.x = (short) (this.baseX + this.padY);
                    }
                    else
                    {
                    	// Without a spec the panel fills the parent's inner width, so the centring
                    	// term is 0.
                    	this.width = this.parent.fullWidth;
                    	this.fullWidth = (short) (this.width - this.padY * 2);
                    	this.baseX = (short) (this.parent.x + ((this.parent.fullWidth - this.width) >> 1));
                    	this.x = (short) (this.baseX + this.padY);
                    }
                    if (this.heightSpec != null)
                    {
                            // A percentage is taken from the parent's inner height, e.g. "50%" of
                            // 300 gives 150, and is cached like the width.
                            if (this.resolvedHeight == -32768)
                            {
                                    if (this.heightSpec.indexOf('%') >= 0)
                                    {
                                            int p = this.heightSpec.indexOf('%');
                                            this.resolvedHeight = (short) (this.parent.fullHeight
                                                    * Integer.parseInt(this.heightSpec.substring(0, p)) / 100);
                                    }
                                    else
                                    {
                                            this.resolvedHeight = Short.parseShort(this.heightSpec);
                                    }
                                    // Every pass takes this panel's padX off both sides for
                                    // the inner height.
                                    this.height = this.resolvedHeight;
                                    this.fullHeight = (short) (this.height - this.padX * 2);
                                }
                            else
                            {
                                this.height = this.resolvedHeight;
                                this.fullHeight = (short) (this.height - this.padX * 2);
                            }
                    }
            }
            
            // ch.width carries the height of the pending line, so adding it to top moves below the
            // previous content before the panel starts.
            ch.left = this.baseX;
            ch.top += ch.width;
            ch.width = 0;
            this.baseY = ch.top;
            this.y = ch.top = (short) (ch.top + this.padX);
            // In root kinds 2 and 4 each child is followed by a 5-pixel gap.
            byte mode = super.getRoot().kind;
            for (int i = 0; i < this.childCount; i++)
            {
                    Widget child = this.childAt(i);            
                    ch = child.place(c, ch);          
            	    if (mode == 2 || mode == 4)
                        ch.top += 5;
            }
            // minWidth here holds the content height: from baseY to the bottom of the last line
            // plus vertical padding. For example, baseY 100, last top 180, line height 12 and padX
            // 2 give 96.
            this.minWidth = (short) (ch.top + ch.width - this.baseY);
            this.minWidth += this.padX * 2;
            // Taller content grows the panel and becomes the cached height; otherwise the content
            // height is raised to the panel height.
            if (this.minWidth > this.height)
            {
                    this.resolvedHeight = this.height = this.minWidth;
            }
            else
            {
                this.minWidth = this.resolvedHeight = this.height;
            }
            // Following content starts just below the panel's full height.
            ch.top = (short) (this.baseY + this.height);
            this.popOffsets();
            return ch;
        }

    @Override
    public final void read(Element af) throws IOException
    {

            // The start depth lets the loop below stop at this panel's "tb" end tag rather than a
            // nested one.
            this.focusIndex = af.depth;
            int num = af.attrCount;
            this.readName(af);
            for (int i = 0; i < num; i++)
            {
                    String name = af.attrName(i);
                    String value = af.attrValue(i);
                    if ("ln".equals(name))
                    {
                            this.language = value;
                    }
                    else if ("w".equals(name))
                    {
                            this.widthSpec = value;
                    }
                    else if ("h".equals(name))
                    {
                            this.heightSpec = value;
                    }
                    else if ("c".equals(name))
                    {
                            if (value != null && !"".equals(value))
                            {
                            		// "c" is a hexadecimal colour; empty values keep the previous
                            		// colour.
                            		this.color = Integer.parseInt(value, 16);
                            }
                    }
                    else if ("bt".equals(name))
                    {
                            if (value != null && !"".equals(value))
                            {
                                    this.blend = Byte.parseByte(value);
                            }
                    }
                    else if("xp".equals(name))
                    {
                    		// "xp" sets the horizontal inset; a non-numeric value throws.
                    		this.padY = Short.parseShort(value);
                    }
            }
            while (true)
            {
                    af.next();
                    String e = af.tagName;
                    if (af.eventType == 2)
                    {
                            parseChild(af);
                            af.expect(3, e);
                    }
                    if (af.eventType == 3 && af.tagName.equals("tb"))
                    {
                            if (this.focusIndex == af.depth)
                            	{
		                        // The background tile is built from the blend only after all
		                        // attributes and children are read.
		                        this.background = ImageTile.create(this.blend);
		                        break;
		                    }
                    }
            }
    }
}
