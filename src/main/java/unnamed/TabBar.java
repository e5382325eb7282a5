/*
 * Draws a row of tabs, one per ButtonCell child, and switches the parent Form's root to the form
 * named by the chosen tab's value. layout splits the width into equal tabs, records each tab's hit
 * rectangle and draws the selected tab differently. hitTest and the key codes in onChange change
 * the selection. selectedIndex is shared by all three and indexes the children.
 */
package unnamed;

import java.io.IOException;

public final class TabBar extends ContainerWidget
{
	int selectedIndex;

	/**
	 * Code 22 moves to the next tab and any other code to the previous, wrapping: with 3 tabs,
	 * going back from 0 gives (0 + 3 - 1) % 3 = 2. With no tabs the modulo throws
	 * ArithmeticException.
	 */
	private Form cycleSelection(int i)
	{
		if(i == 22)
			selectedIndex = (selectedIndex + 1) % childCount;
		else
			selectedIndex = (selectedIndex + childCount - 1) % childCount;
		
		return ((Form)parent).findForm(((ButtonCell) childAt(selectedIndex)).value);
	}

	public TabBar(Widget parent)
	{
		selectedIndex = 0;
		this.parent = parent;
		setEnabled(false);
	}

	@Override
	public final TextMetrics layout(Painter c1, TextMetrics ch1)
	{
		width = parent.width;
		height = Form.itemGap;
		baseX = parent.baseX;
		baseY = parent.baseY;
		// Tabs share the width less 90 pixels of margin, e.g. 540 wide with 3 tabs gives 150 each.
		// The bar is centred on the screen with 45 of those pixels before the first tab.
		int width_scaledx = (width - 90) / childCount;
		x = (short)((GameView.screenWidth - width) / 2 + 45);
		y = (short)(baseY + 3);
		
		for(int i = 0; i < childCount; i++)
		{
			ButtonCell br1 = (ButtonCell) childAt(i);
			
			{
				// Each pass replaces the tab's hit rectangle, stored as left, top, right, bottom.
				br1.hitRects = new short[1][4];
				br1.hitRects[0][0] = x;
				br1.hitRects[0][1] = y;
				br1.hitRects[0][2] = (short)(x + width_scaledx);
				br1.hitRects[0][3] = (short)((y + Form.itemGap) - 3);
			}
			// The clip is saved and restored for each tab, so every tab's drawing, arrows
			// included, stays inside its own widened area.
			int clipX = c1.getClipX();
			int clipY = c1.getClipY();
			int clipWidth = c1.getClipWidth();
			int clipHeight = c1.getClipHeight();
			if(GameLogic.screenMode == 1)
				c1.clipRectTo(x - 40, y - 1, width_scaledx + 100, Form.itemGap - 21);
			else
				c1.clipRectTo(x - 40, y - 1, width_scaledx + 100, Form.itemGap - 8);
			
			// Screen mode 1 uses a shorter clip and no text offset; other modes shift the title
			// down 8 pixels.
			int offset = GameLogic.screenMode != 1 ? 8 : 0;
			if(i == selectedIndex)
			{
				c1.setColor(0x9c6d51);
				c1.fillRoundRect(x + 16, y, width_scaledx - 32, c1.getFont().getHeight() + 20, 10, 10);
				c1.setColor(0xffffffff);
				c1.drawRoundRect(x + 16, y, width_scaledx - 32, c1.getFont().getHeight() + 20, 10, 10);
				ChatOverlay.drawOutlinedText(c1, x + (width_scaledx / 2), y + offset, br1.title, 0x98d7f0, 0x000000, 17);

				// arrow images on both sides of the selected tab
				Image i_left = Culler.getImage(0x35);
				TileMapRenderer.drawTileRegion(c1, i_left, x + 16 - 6, y + (c1.getFont().getHeight() / 2), 0, 0, 6, 13, 0);
				Image i_right = Culler.getImage(0x35);
				TileMapRenderer.drawTileRegion(c1, i_right, x + width_scaledx - 16, y + (c1.getFont().getHeight() / 2), 0, 0, 6, 13, 2);
			}
			else
			{
				c1.setColor(0x6a6152);
				c1.fillRoundRect(x + 16, y, width_scaledx - 32, c1.getFont().getHeight() + 20, 10, 10);
				c1.setColor(0xffffffff);
				c1.drawRoundRect(x + 16, y, width_scaledx - 32, c1.getFont().getHeight() + 20, 10, 10);
				ChatOverlay.drawLabel(c1, x + (width_scaledx >> 1), y + offset, br1.title, 0xf0cf69, 17);
			}
			// x moves to the next tab; it ends past the last tab and is set again on the next
			// layout call.
			x += width_scaledx;
			c1.clipRectTo(clipX, clipY, clipWidth, clipHeight);
		}

		return ch1;
	}

	@Override
	public final void read(Element af1) throws IOException
	{
		focusIndex = af1.depth;
		readName(af1);
		// Width starts at 540 before the children are read; layout later replaces it with the
		// parent's width.
		width = 540;
		do
		{
			af1.next();
			String e = af1.tagName;
			if(af1.eventType == 2)
			{
				parseChild(af1);
				af1.expect(3, e);
			}
			if(af1.eventType == 3 && af1.tagName.equals("tag"))
			{
				if(focusIndex == af1.depth)
					return;
			}
		} while(true);
	}

	public final boolean hasTab(String s)
	{
		// A linear search for a tab whose value equals s; null never matches.
		if(s != null)
		{
			for(int i = 0;i < childCount;){
				if(!((ButtonCell) childAt(i)).value.equals(s))
				{
					i++;
				}else{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onChange(int i)
	{
		Form af1 = getRoot();
		// Keys act only while the root has a screen: 21 and 22 cycle tabs, 20 clears focus, 2 and
		// 4 show overRef or close the root when there is none, and 1 goes back. Any code then
		// marks the clock dirty.
		if(af1.screen != null)
		{
			if(i == 21)
			{
				((Form)parent).setRoot(cycleSelection(21));
			} else
			if(i == 22)
			{
				((Form) parent).setRoot(cycleSelection(22));
			} else
			if(i == 20)
			{
				((Form) parent).root.focus = null;
			} else
			if(i == 2 || i == 4)
			{
				if(((Form) parent).root.overRef != null){
					((Form) parent).root.getStatusBar().show(((Form) parent).root.overRef);
				}else{
					af1.close();
				}				
			} else
			if(i == 1)
				((Form) parent).root.goBack();
			Clock.markDirty();
		}
	}

	@Override
	public final boolean hitTest(int px, int py)
	{
		for(int i = 0;i < childCount;)
		{
			// The first tab containing the point wins: its form becomes the root and it becomes
			// the selected tab.
			if(childAt(i).hitTest(px, py))
			{
				((Form) parent).setRoot(((Form) parent).findFromRoot(((ButtonCell) childAt(i)).value));
				selectedIndex = i;
				return true;
			}
			i++;
		}

		return false;
	}
}
