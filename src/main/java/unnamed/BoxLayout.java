/*
 * Measures a column of text blocks: measure threads one Region through each TextBlock's draw,
 * starting at the margin's left and top, then turns the last block's position, one line height and
 * both vertical insets into measuredHeight.
 */
package unnamed;

public final class BoxLayout {

	int scrollStep;
	int scrollOffset;
	public int maxWidth;
	public int measuredHeight;
	int overflow;
	ObjectList children;
	int startX;
	int startY;
	String widthAttr;
	String heightAttr;
	Region margin;
	ImageTile owner;

	public BoxLayout() {
		startX = -1;
		startY = -1;
		scrollStep = 0;
		scrollOffset = 0;
		overflow = 0;
		children = new ObjectList();
		margin = new Region();
	}

	public final int measure(Painter c) {
		Region r = new Region();
		r.setBounds(owner.offsetX, owner.offsetY, maxWidth - (owner.offsetX << 1));
		r.x = margin.left;
		r.y = margin.top;
		for (int i = 0, e = children.size; i < e; i++) {
			r = ((TextBlock)children.get(i)).draw(c, r);
		}
		setMeasuredHeight((r.y + TextBlock.lineHeight - r.top) + (owner.offsetY << 1));
		return measuredHeight;
	}

	public final void setMeasuredHeight(int i) {
		measuredHeight = i;
		// Overflow is the height left after both vertical insets and is never negative, e.g.
		// height 50 with offsetY 10 gives 30.
		overflow = (i - (owner.offsetY << 1) <= 0) ? 0 : (i - (owner.offsetY << 1));
	}

}
