/*
 * Holds one table cell. read takes width, colour, blend, alignment and text from the attributes,
 * then parses child elements until the matching "td" end tag. layout paints the background and
 * adds a focus highlight when the grandparent panel's language starts with "g". It then places the
 * children one after another through the shared TextMetrics. The enclosing row reads widthUnit and
 * widthValue to size this cell's column.
 */
package unnamed;

import java.io.IOException;

public final  class CellElement extends ContainerWidget{

	public String text;
	public short widthValue;
	public byte widthUnit;

	/**
	 * widthValue starts at -32768 and read leaves it there for percentages of 100 or more; padY is
	 * the horizontal inset and padX the vertical one, as the row applies them.
	 */
	public CellElement(Widget parent){
		widthValue = 0;
		widthUnit = 0;
		height = 0;
		this.parent = parent;
		padY = 1;
		padX = 0;
		widthValue = -32768;
		widthUnit = 0;
		height = 0;
	}

    @Override
    public final TextMetrics layout(Painter c, TextMetrics ch)
    {
            if (!this.enabled)
                    return ch;
            WidgetPainter.paintWidget(c, this, this.blend, this.color, this.baseX, this.baseY, this.width,
                            this.height);
            boolean flag = false;
            if (((PanelLayout) this.parent.parent).language.startsWith("g"))
            {
                    // The cell counts as focused when the root's focus is any element in the list
                    // collectSelectable builds for it.
                    ObjectList buf = collectSelectable(this, new ObjectList());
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
                            // Fields 1 and 2 of the language override the highlight blend (default
                            // 6) and its hexadecimal colour; a missing or empty field keeps the
                            // default.
                            String blur = Clock.field(((PanelLayout) this.parent.parent).language, 1);
                            byte blend = 6;
                            if (blur != null && blur.length() > 0)
                            {
                                    blend = Byte.parseByte(blur);
                            }
                            String c2 = Clock.field(((PanelLayout) this.parent.parent).language, 2);
                            int color = 3099199;
                            if (c2 != null && c2.length() > 0)
                                    color = Integer.parseInt(c2, 16);
                            WidgetPainter.paintWidget(c, this, blend, color, ch.left, ch.top, this.width, this.height);
                    }
            }
            switch (this.align)
            {
            // Centring: the combined widths of the children set the offset, e.g. width 200
            // and total 120 shift content by 40. Wider content is not shifted.
            case 1:
                    int wc = 0;
                    for (int i = 0; i < this.childCount; i++)
                    {
                            Widget child = this.childAt(i);
                            wc += child.measureWidth();
                    }
                    if (wc < this.width)
                    {
                            ch.left += (this.width - wc) >> 1;
                    }
                    break;
            default:
                    break;
            }
            // Each child receives the metrics the previous child returned, so the children flow
            // one after another.
            for (int i = 0; i < this.childCount; i++)
            {
                    Widget child = this.childAt(i);
                    ch = child.place(c, ch);
            }
            // The row takes top plus width as the cell's bottom, so adding padX here counts this
            // padding in the cell's height.
            ch.width += this.padX;
            return ch;
    }

    @Override
    public final void read(Element af) throws IOException
    {

            // The start depth is kept so the loop below stops only at the "td" end tag at this
            // same depth, not at a nested cell's.
            this.focusIndex = af.depth;
            this.readName(af);
            int num = af.attrCount;
            this.readName(af);
            for (int i = 0; i < num; i++)
            {
                    String name = af.attrName(i);
                    String value = af.attrValue(i);
                    if (name.equals("w") && value != null)
                    {
                            String widthStr = value.trim();
                            if (widthStr.length() != 0)
                            {
                                    try
                                    {
                                            // The '%' is assumed to be the last character and is
                                            // cut off: "40%" gives unit 1 and value 40.
                                            if (widthStr.indexOf('%') >= 0)
                                            {
                                                    widthStr = widthStr.substring(0, widthStr.length() - 1);
                                                    this.widthUnit = 1;
                                                    int val = Integer.parseInt(widthStr);
                                                    if (val < 100)
                                                            this.widthValue = (short) val;
                                            }
                                            else
                                            {
                                                    // Plain numbers are pixels, and values up to 100 are
                                                    // doubled: "80" gives 160 while "150" stays 150.
                                                    this.widthUnit = 2;
                                                    int val = Integer.parseInt(widthStr);
                                                    if (val <= 100)
                                                            this.widthValue = (short) (int) (val * 2.0F);
                                                    else
                                                            this.widthValue = (short) val;
                                            }
                                            // continue skips the other attribute checks once the
                                            // width is handled; a parse failure sets unit 0, which
                                            // the row sizes with an equal share.
                                            continue;
                                    }
                                    catch (Exception e)
                                    {
                                            this.widthUnit = 0;
                                            continue;
                                    }
                            }
                    }
                    if ("c".equals(name))
                    {
                            // Unlike "w", the "c" and "bt" values are parsed without guards, so an
                            // empty or malformed value throws NumberFormatException out of read.
                            this.color = Integer.parseInt(value, 16);
                    }
                    else if ("bt".equals(name))
                    {
                            this.blend = Byte.parseByte(value);
                    }
                    else if ("pl".equals(name))
                    {
                            // layout acts only on align 1 ("min"). "s" and "r" store 2 and 3, and
                            // any other value leaves align unchanged.
                            if (value.equals("min"))
                                    this.align = 1;
                            else if (value.equals("s"))
                                    this.align = 2;
                            else if (value.equals("r"))
                                    this.align = 3;
                    }
                    else if ("txt".equals(name))
                    {
                            this.text = af.attr("txt");
                    }
            }
            // Text goes to parseText; on event 2 a child element is parsed and expect is then
            // called with 3 and the same tag name.
            while (true)
            {
                    af.next();
                    String e = af.tagName;
                    parseText(af);
                    if (af.eventType == 2)
                    {
                            parseChild(af);
                            af.expect(3, e);
                    }
                    if (af.eventType == 3 && af.tagName.equals("td"))
                    {
                            if (this.focusIndex == af.depth)
                                    return;
                    }
            }
    }
}
