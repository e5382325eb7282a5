package unnamed;

import java.io.IOException;

import xc.yi.XiyouActivity;

/**
 * Table row. Lays out CellElement children side by side, runs its command when activated, and
 * grows its height to the tallest cell.
 */
public final class CommandRow extends ContainerWidget{

	private String command;
	private String onClick;
	public int index;
	public String heightText;
	private int lineCount;
	/**
	 * When set, every cell's content is shifted one pixel right and down.
	 */
	public static boolean offsetEnabled = true;

	public CommandRow(Element2 parent){
		index = -1;
		heightText = null;
		lineCount = 0;
		this.parent = parent;
		height = 0;
		padY = 2;
		padX = 0;
	}

    @Override
    public final TextMetrics layout(Painter c1, TextMetrics ch1)
    {
            if (this.enabled)
            {
                    boolean row_focused = false;
                    if (this.getRoot().focus == this)
                    {
                            row_focused = true;
                    }
           
                    this.pushOffsets();
                    this.width = this.parent.fullWidth;
                    this.fullWidth = (short) (this.width - this.padY * 2);
                    this.baseX = this.parent.x;
                    this.x = (short) (this.baseX + this.padY);
                    short startY = ch1.top;
                    if (this.blend > 0)
                    {
                            WidgetPainter.paintWidget(c1, null, this.blend, 0xFFFFFFFF, this.x,
                                            this.baseY, this.width, c1.getFont().getHeight() + 2);
                    }

                    if (row_focused)
                    {
                            WidgetPainter.paintWidget(c1, null, (byte) 50, 0xFFFFFFFF, this.x,
                                            this.baseY, this.width, c1.getFont().getHeight() + 2);
                    }
                    // A line value of 1 draws a gray separator along the row's bottom edge.
                    if (this.lineCount == 1)
                    {
                            c1.setColor(Color.GRAY);
                            c1.drawDashedLine(this.baseX, this.baseY + this.height, this.baseX
                                            + this.width, this.baseY + this.height, Color.GRAY.toArgb());
                    }
                    int drawHeight = 0, colW;
                    int mark = this.childCount;
                    if (mark > 0)
                    {
                            // tw holds each cell's width; a 0 entry means the cell still needs a
                            // share of the leftover width.
                            int[] tw = new int[mark];
                            // number of cells with an explicit width
                            int wc = 0;
                            int colWidth = 0;
                            for (int i = 0; i < mark; i++)
                            {
                                    CellElement cell = (CellElement) childAt(i);
                                    if (cell.widthUnit == 1)
                                    {
                                            // Percent cells take part of the inner width, e.g.
                                            // fullWidth 300 and 25 give 75. Pixel cells use the
                                            // stored value as is.
                                            int cw = this.fullWidth * cell.widthValue / 100;
                                            colWidth += cw;
                                            wc++;
                                            tw[i] = cw;
                                            cell.setWidth((short) tw[i]);
                                    }
                                    else if (cell.widthUnit == 2)
                                    {
                                            int cw = cell.widthValue;
                                            colWidth += cw;
                                            wc++;
                                            tw[i] = cw;
                                            cell.setWidth((short) tw[i]);
                                    }
                            }
                            // Leftover space is split among the unsized cells, e.g. 300 - 75 = 225
                            // over 3 cells gives 75 each. With no unsized cells nothing is shared
                            // out.
                            if (mark - wc > 0)
                            {
                                    colWidth = (this.fullWidth - colWidth) / (mark - wc);
                                    for (int i = 0; i < mark; i++)
                                    {
                                            CellElement cell = (CellElement) childAt(i);
                                            if (tw[i] == 0)
                                            {
                                                    tw[i] = colWidth;
                                                    cell.setWidth((short) tw[i]);
                                            }
                                    }
                            }
                            int minH = 0;
                            if (this.heightText != null)
                            {
                                    try
                                    {
                                            // Non-numeric "h" text counts as no minimum height.
                                            minH = Integer.parseInt(this.heightText);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                            minH = 0;
                                    }
                            }
                            int sx = this.baseX;
                            this.baseY = ch1.top;
                            // Assumes the parent is a PanelLayout. A language starting with "l",
                            // the PanelLayout default, turns on a highlight when focus is inside
                            // this row.
                            if (((PanelLayout) this.parent).language.startsWith("l"))
                            {
                                    ObjectList buf = this.collectScrollable(this, new ObjectList());
                                    boolean flag = false;
                                    for (int i = 0; i < buf.size; i++)
                                    {
												if (this.getRoot().focus == buf.get(i))
												{
														flag = true;
														break;
												}
                                    }
                                    if (flag)
                                    {
                                            String blur = Clock.field(((PanelLayout) this.parent).language, 1);
                                            byte blend = 6; // default: bt6
                                            if (blur != null && blur.length() > 0)
                                            {
                                                    blend = Byte.parseByte(blur);
                                            }
                                            // The colour field is read but not used; the highlight
                                            // colour stays fixed.
                                            Clock.field(((PanelLayout) this.parent).language, 2);
                                            int color = 6650752;
                                            WidgetPainter.paintWidget(c1, this, blend, color, this.x, ch1.top,
                                                            this.fullWidth, this.height);
                                    }
                            }
                            // All cells start at the row's top. drawHeight is a running maximum,
                            // so a later cell can end up taller than an earlier one. Each cell is
                            // at least 1 pixel or the "h" minimum high.
                            for (int i = 0; i < mark; i++)
                            {
                                    Element2 cell = this.childAt(i);
                                    cell.baseX = (short) sx;
                                    cell.baseY = startY;
                                    cell.x = (short) (cell.baseX + cell.padY);
                                    cell.y = (short) (cell.baseY + cell.padX);
                                    if (offsetEnabled)
                                    {
                                            cell.x++;
                                            cell.y++;
                                    }
                                    cell.width = (short) tw[i];
                                    cell.fullWidth = (short) (cell.width - cell.padY * 2);
                                    sx += cell.width;
                                    ch1.left = cell.x;
                                    ch1.top = cell.y;
                                    ch1.width = 0;
                                    ch1 = cell.place(c1, ch1);
                                    colW = (ch1.top + ch1.width) - startY;
                                    if (colW <= 0)
                                            colW = 1;
                                    if (drawHeight < colW)
                                    {
                                            drawHeight = colW;
                                    }
                                    if (drawHeight < minH)
                                    {
                                            drawHeight = minH;
                                    }
                                    cell.height = (short) drawHeight;
                                    cell.fullHeight = (short) (cell.height - cell.padX * 2);
                            }

                            // The height grows only; a shorter pass never shrinks the row.
                            drawHeight += this.padX;
                            if (drawHeight > this.height)
                                    this.height = (short) drawHeight;
                            // Leaves ch1 spanning the whole row so the clip check covers it.
                            ch1.top = startY;
                            ch1.width = (short) drawHeight;
                            sx = this.baseX;
                            if (ch1.overlapsClip())
                            {
                                    c1.setColor(28, 57, 37);
                                    for (int i = 0; i < mark; i++)
                                    {
                                            CellElement cell = (CellElement) this.childAt(i);
                                            cell.fullHeight = (short) drawHeight;
                                            // Cell backgrounds are filled only when the language
                                            // string is empty; otherwise sx does not advance.
                                            if (((PanelLayout) this.parent).language.equals(""))
                                            {
                                                    c1.drawRect(sx, startY, tw[i], drawHeight);
                                                    sx += tw[i];
                                            }
                                    }
                            }
                    }
                    else
                    {
                            drawHeight = 0;
                    }
                    // The next element starts at the parent's left edge just below the row.
                    ch1.left = this.parent.x;
                    ch1.top = (short) (startY + drawHeight);
                    ch1.width = 0;
                    this.popOffsets();
            }
            return ch1;
    }

    /**
     * The first token of the command picks the action. "g", "c", "s" and "send" pass the full
     * "cmd:rest" text to the listener. The "exp" case assumes the parent is an Expander, and "k"
     * throws on non-numeric text. An "oc" target is opened as well as any command.
     */
    @Override
    public final void onReady()
    {
            Form af = this.getRoot();
            if (this.command != null)
            {
                    StringBuffer p = new StringBuffer(this.command);
                    String com = ButtonCell.readToken(p);
                    if (com.equals("g") || com.equals("c") || com.equals("s") || com.equals("send"))
                    {
                            p.insert(0, ':');
                            p.insert(0, com);
                            af.notifyListener(p.toString());
                    }
                    else if (com.equals("b"))
                            XiyouActivity.openUrl(p.toString());
                    else if (com.endsWith("exp"))
                            ((Expander) this.parent).toggle();
                    else if (com.equals("o"))
                            af.getStatusBar().show(p.toString());
                    else if (com.equals("k"))
                            Integer.parseInt(p.toString());
            }
            if (this.onClick != null)
                    af.getStatusBar().show(this.onClick);
    }

    @Override
    public final void onResize(int width, int height)
    {
            this.onReady();
    }

    /**
     * Reads attributes, then children until the "tr" end tag at the matching position. "line" has
     * no empty check.
     */
    @Override
    public final void read(Element af1) throws IOException
    {
            this.focusIndex = af1.depth;
            readName(af1);
            int num = af1.attrCount;
            for (int i = 0; i < num; i++)
            {
                    String name = af1.attrName(i);
                    String value = af1.attrValue(i);
                    if ("h".equals(name))
                    {
                            this.heightText = value;
                    }
                    else if ("c".equals(name))
                    {
                            if (value != null && !"".equals(value))
                            	{
                            		this.tag = Integer.parseInt(value, 16);
                            	}
                    }
                    else if ("bt".equals(name))
                    {
                            if (value != null && !"".equals(value))
                            {
                                    this.blend = Byte.parseByte(value);
                            }
                    }
                    else if ("cmd".equals(name))
                    {
                            this.command = value;
                    }
                    else if ("oc".equals(name))
                    {
                            this.onClick = value;
                    }
                    else if ("line".equals(name))
                    {
                            this.lineCount = Integer.parseInt(value);
                    }
            }
            while (true)
            {
                    af1.next();
                    String e = af1.tagName;
                    if (af1.eventType == 2)
                    {
                            parseChild(af1);
                            af1.expect(3, e);
                    }
                    if (af1.eventType == 3 && af1.tagName.equals("tr"))
                    {
                            if (this.focusIndex == af1.depth)
                                    return;
                    }
            }
    }

    /**
     * Only rows with a command or click target can take focus.
     */
    @Override
    public final boolean isSelectable()
    {
            return this.command != null || this.onClick != null;
    }

    /**
     * Bounds are exclusive, so a point on a rectangle edge misses.
     */
    @Override
    public final boolean hitTest(int x, int y)
    {
            boolean hit = false;
            if (this.gridSpans != null)
                    for (int i = 0; i < this.gridSpans.length; i++)
                    {
                            if (x > this.gridSpans[i][0] && y > this.gridSpans[i][1]
                                            && x < this.gridSpans[i][2] && y < this.gridSpans[i][3])
                            {
                                    hit = true;
                                    break;
                            }
                    }
            return hit;
    }

}
