/*
 * Reads a "frame" element and lays its children out inside a 2 pixel border. read keeps the raw
 * width and height strings and an optional blend byte, lets parseChild handle nested elements, and
 * builds the background tile from blend. layout insets left and top, then renders each child as a
 * ButtonCell.
 */
package unnamed;

import java.io.IOException;

final class Frame extends ContainerWidget {
   public String frameHeight;
   public String frameWidth;

   public Frame() {
   }

   @Override
   public final TextMetrics layout(Painter painter, TextMetrics metrics) {
      metrics.left = (short)(metrics.left + 2);
      metrics.top = (short)(metrics.top + 2);
      x = metrics.left;
      // Width minus the two 2 pixel borders; with width = 100 this gives 96.
      fullWidth = (short)(width - 4);
      int index = 0;

      TextMetrics current;
      for(current = metrics; index < childCount; ++index) {
         // Every child must be a ButtonCell, or this cast throws.
         current = ((ButtonCell)childAt(index)).render(painter, current);
      }

      // Adds the bottom border after the last child.
      current.top = (short)(current.top + 2);
      return current;
   }

   @Override
   public final void read(Element reader) throws IOException {
      focusIndex = reader.depth;
      readName(reader);
      frameWidth = reader.attr("w");
      frameHeight = reader.attr("h");
      String blendAttr = reader.attr("bt");
      if (blendAttr != null) {
         blend = Byte.parseByte(blendAttr);
      }

      do {
         reader.next();
         String closingTag = reader.tagName;
         parseText(reader);
         if (reader.eventType == 2) {
            parseChild(reader);
            reader.expect(3, closingTag);
         }
      } while(reader.eventType != 3 || !reader.tagName.equals("frame") || focusIndex != reader.depth);

      background = ImageTile.create(blend);
   }
}
