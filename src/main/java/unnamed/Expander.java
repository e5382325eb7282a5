/*
 * Builds and lays out a collapsible section. read parses the "exp" element: it adds a toggle
 * button and a line break first, then the nested content, and leaves the section collapsed.
 * applyExpanded, called by read and toggle, swaps the button picture and enables or disables each
 * later child. layout sets a fixed or percentage width centred in the parent, then threads one
 * TextMetrics through the children in order.
 */
package unnamed;

import java.io.IOException;

public final class Expander extends ContainerWidget {
   public boolean expanded;
   public byte expandRate;
   public String widthAttr;

   public Expander(Widget ownerElement) {
      widthAttr = null;
      expanded = false;
      expandRate = 7;
      parent = ownerElement;
   }

   // Handles state transitions between expanded/collapsed modes.
   private void applyExpanded(boolean wantExpanded) {
      expanded = wantExpanded;
      // Index 0 must be the toggle button that read adds first, so this needs read to have run.
      ObjectList children = new ObjectList();
      short count = childCount;

      for(int childIndex = 0; childIndex < count; ++childIndex) {
         children.add(childAt(childIndex));
      }

      ((Widget)children.get(0)).setPicture(expanded ? 2 : 1);
      int index = 0;

      // Starts at index 1, so only the button is skipped. The line break and the content get the
      // enabled state, an indent of expandRate in offsetX and a matching negative widthDelta;
      // pushOffsets applies these to this expander while those children lay out.
      while(++index < children.size) {
         ((Widget)children.get(index)).setEnabled(wantExpanded);
         ((Widget)children.get(index)).offsetX = (short)expandRate;
         ((Widget)children.get(index)).widthDelta = (short)(-expandRate);
      }

   }

   @Override
   public final TextMetrics layout(Painter painter, TextMetrics metrics) {
      if (!enabled) {
         return metrics;
      } else {
         pushOffsets();
         int layoutWidth = 0;
         if (parent != null) {
            if (widthAttr != null) {
               // 37 is '%'. Without it the value is pixels; with it the value is a percentage of
               // the parent's fullWidth. For example, "50%" in a parent 200 wide gives 100, placed
               // at parent.x + 50.
               if (widthAttr.indexOf(37) < 0) {
                  width = fullWidth = Short.parseShort(widthAttr);
                  baseX = x = (short)(parent.x + (parent.fullWidth - fullWidth >> 1));
               } else {
                  layoutWidth = Integer.parseInt(widthAttr.substring(0, widthAttr.indexOf(37)));
                  width = fullWidth = (short)(parent.fullWidth * layoutWidth / 100);
                  baseX = x = (short)(parent.x + (parent.fullWidth - fullWidth >> 1));
               }
            } else {
               width = fullWidth = parent.fullWidth;
               baseX = x = parent.x;
            }
         }

         metrics.left = parent.x;
         metrics.top = (short)(metrics.top + (short)(metrics.width + 3));
         metrics.width = 0;
         int index = 0;

         TextMetrics current;
         for(current = metrics; index < childCount; ++index) {
            current = childAt(index).layout(painter, current);
         }

         popOffsets();
         return current;
      }
   }

   @Override
   public final void read(Element reader) throws IOException {
      // The depth recorded here ends the loop below only at the "exp" end tag at this same depth,
      // so a nested expander's end tag does not stop it.
      focusIndex = reader.depth;
      widthAttr = reader.attr("w");
      readName(reader);
      title = reader.attr("tl");
      String expandWidthAttr = reader.attr("ew");
      if (expandWidthAttr != null) {
         expandRate = Byte.parseByte(expandWidthAttr);
      }

      ButtonCell toggleButton = new ButtonCell(this);
      toggleButton.title = title;
      toggleButton.color = 12564849;
      toggleButton.command = "exp:";
      toggleButton.setPicture(1);
      addChild(toggleButton);
      addChild(new LineBreakTag(this));

      do {
         reader.next();
         String closingTag = reader.tagName;
         parseText(reader);
         if (reader.eventType == 2) {
            parseChild(reader);
            reader.expect(3, closingTag);
         }
      } while(reader.eventType != 3 || !reader.tagName.equals("exp") || focusIndex != reader.depth);

      applyExpanded(false);
   }

   public final void toggle() {
      applyExpanded(!expanded);
   }
}
