/*
 * Reads a "frameset" element whose "frame" children become Frame objects, and lays those frames
 * out side by side in one row. draw fills the reusable cursor from the set's own position and
 * clip, paints the background tile, and calls layout. layout gives each frame its base position
 * and a fresh line, then calls place on it.
 */
package unnamed;

import java.io.IOException;

public final class FrameSet extends ContainerWidget {
   TextMetrics cursor;
   short maxHeight;
   public String frameSetHeight;
   public String frameSetName;
   public String frameSetWidth;
   short frameSetSpacing;

   public FrameSet() {
      maxHeight = 0;
      cursor = new TextMetrics();
   }

   @Override
   public final TextMetrics layout(Painter painter, TextMetrics metrics) {
      short marginTop = metrics.top;
      short childCount = this.childCount;
      if (childCount > 0) {
         short currentX = (short)x;
         TextMetrics current = metrics;

         for(int childIndex = 0; childIndex < childCount; ++childIndex) {
            Widget child = childAt(childIndex);
            // Every frame shares the row's top. For example, frames 80 and 120 wide starting at x
            // = 10 get baseX 10 and 90.
            child.baseX = currentX;
            child.baseY = marginTop;
            child.x = (short)(child.baseX + child.padY);
            child.y = (short)(child.baseY + child.padX);
            // The next frame starts after this one's width, whatever width the frame itself used.
            currentX = (short)(currentX + child.width);
            current.left = child.x;
            current.top = child.y;
            current.width = 0;
            current = child.place(painter, current);
         }

         // Resets top to the row's starting top, so the returned metrics carry no vertical
         // progress from the last frame; width becomes padX.
         current.top = marginTop;
         current.width = padX;
         return current;
      } else {
         return metrics;
      }
   }

   @Override
   public final void read(Element reader) throws IOException {
      focusIndex = reader.depth;
      readName(reader);
      frameSetName = reader.attr("n");
      frameSetWidth = reader.attr("w");
      frameSetHeight = reader.attr("h");
      String blendAttr = reader.attr("bt");
      if (blendAttr != null) {
         blend = Byte.parseByte(blendAttr);
      }

      do {
         reader.next();
         String tagName = reader.tagName;
         if (reader.eventType == 2) {
            // Only "frame" start tags become children. Frame.read consumes up to its own end tag,
            // which expect then checks.
            if ("frame".equals(reader.tagName)) {
               Frame frame = new Frame();
               frame.read(reader);
               addChild(frame);
            }

            reader.expect(3, tagName);
         }
      } while(reader.eventType != 3 || !reader.tagName.equals("frameset") || focusIndex != reader.depth);

      // A set with no "n" attribute is named "n".
      if (frameSetName == null) {
         frameSetName = "n";
      }

      background = ImageTile.create(blend);
   }

   public final void draw(Painter painter) {
      if (cursor == null) {
         cursor = new TextMetrics();
      }

      cursor.left = x;
      cursor.top = frameSetSpacing;
      cursor.clipHeight = fullHeight;
      cursor.clipTop = y;
      if (background != null) {
         background.draw(painter, baseX, baseY, width, height);
      }

      layout(painter, cursor);
   }

   public final short[] getSize() {
      return new short[]{width, height};
   }
}
