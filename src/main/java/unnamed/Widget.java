/*
 * Base of the markup-driven widget tree. It holds the shared geometry and style fields, parses
 * documents into widgets and wraps text to a pixel width. parse picks a subclass from the root
 * tag; load fills an existing widget; both call the virtual read and then check that the document
 * ends. place draws the background and delegates to the abstract layout, which threads a
 * TextMetrics through children. pushOffsets and popOffsets shift the parent's geometry in pairs.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class Widget {
   public static final int[][] palettes = new int[][]{{15109601, 9381250, 9276813, 15100382, 3147832, 16777215, 13500897, 12539291, 16777215, 11744422}, {14333035, 10315041, 5111295, 15504158, 5846820, 2424832, 16747520, 16753924, 6952704, 10637312}, {8249855, 884159, 16777214, 962047, 11617, 466746, 3970283, 5607615, 343937, 32193}, {8225169, 3883345, 16777214, 5923964, 2434841, 2236962, 4605510, 8424596, 16753944, 4605510}, {13051685, 5706772, 16777215, 13051685, 6115133, 0, 14992896, 13553358, 16753944, 5706772}};
   public static byte defaultFlag = 0;
   public ImageTile background;
   public byte align;
   public byte blend;
   public boolean dirty;
   public boolean enabled;
   public int order;
   public short padX;
   public short padY;
   public Widget parent;
   public short spacing;
   public int color;
   public String title;
   public String tooltip;
   public short x;
   public short y;
   public short baseX;
   public short baseY;
   public short width;
   public short widthDelta;
   public short height;
   public short heightDelta;
   public short offsetX;
   public short offsetY;
   public short minWidth;
   public short minHeight;
   public short[][] hitRects;
   public String label;
   public String name;
   public short fullWidth;
   public short fullHeight;

   public Widget() {
      align = 0;
      label = null;
      color = -1;
      dirty = false;
      order = -1;
      blend = -1;
      parent = null;
      name = null;
      title = null;
      enabled = true;
      tooltip = null;
      hitRects = null;
      padX = 0;
      padY = 0;
      minWidth = -32768;
      minHeight = -32768;
      spacing = -32768;
      // -32768 (Short.MIN_VALUE) marks a size or position as not yet set.
      baseX = -32768;
      baseY = -32768;
      width = -32768;
      height = -32768;
      x = -32768;
      y = -32768;
      fullWidth = -32768;
      fullHeight = -32768;
   }

   /**
    * Returns null for an unrecognised root tag, or when opening or the first next fails. Later
    * errors are swallowed, so a widget whose read failed partway is still returned and the stream
    * is not closed here.
    */
   public static Widget parse(InputStream inputStream, Widget parent) {
      Element reader = null;
      Widget result = null;

      try {
         reader = new Element();
         reader.open(inputStream, "UTF-8");
         reader.next();
         String tag = reader.tagName;
         if ("tb".equals(tag)) {
            result = new PanelLayout(parent);
         } else if ("tr".equals(tag)) {
            result = new CommandRow(parent);
         } else if ("td".equals(tag)) {
            result = new CellElement(parent);
         } else if ("a".equals(tag)) {
            result = new ButtonCell(parent);
         } else if ("i".equals(tag)) {
            result = new EditableTextItem(parent);
         } else if ("br".equals(tag)) {
            result = new LineBreakTag(parent);
         } else if ("ddl".equals(tag)) {
            result = new DropdownWidget(parent);
         } else if ("exp".equals(tag)) {
            result = new Expander(parent);
         }
      } catch (Exception e) {
         return result;
      }

      try {
         if (result != null) {
            result.read(reader);
         }

         reader.next();
         reader.expect(1, (String)null);
         inputStream.close();
      } catch (Exception e) {
      }

      return result;
   }

   public static void seekEnd(Element reader, String tagName) throws IOException {
      // Throws IOException if the stream ends first, because next() refuses to move past the end
      // of the document.
      while(!tagName.equals(reader.tagName) || reader.eventType != 3) {
         reader.next();
      }

   }

   /**
    * True for U+2E80 to U+ABFF, U+F900 to U+FAFF and U+FF00 to U+FFDF. wrapText treats each such
    * character as its own token, so a line may break between any two of them.
    */
   private static boolean isCjk(int codePoint) {
      return codePoint >= 11904 && codePoint < '\uac00' || codePoint >= '\uf900' && codePoint < '\ufb00' || codePoint >= '\uff00' && codePoint < '\uffe0';
   }

   /**
    * Splits text into lines no wider than maxWidth; a backtick forces a break and is dropped, and
    * null or empty text gives one empty line. Each line grows by one token at a time: a word with
    * its trailing space, or a single CJK character. With ample width, "ab cd`ef" gives the tokens
    * "ab ", "cd" (cut at the backtick) and "ef", and returns ["ab cd", "ef"].
    */
   public static String[] wrapText(String text, int maxWidth, Font font) {
      if (text != null && !"".equals(text)) {
         ObjectList linesList = new ObjectList();
         int textLength = text.length();
         String line = null;
         int start = 0;

         while(true) {
            int separatorIndex = text.indexOf('`', start);
            int end = start;

            scan:
            while(true) {
               int tokenEnd;
               if (!isCjk(text.charAt(end))) {
                  tokenEnd = end;

                  word:
                  while(true) {
                     int next = text.indexOf(' ', tokenEnd);
                     // indexOf returns 0 only when the text starts with a space and the search
                     // begins at 0. That space is skipped by moving tokenEnd on and searching
                     // again.
                     if (next != 0) {
                        if (next == -1) {
                           next = text.length();
                        } else {
                           ++next;
                        }

                        // a CJK character ends the word early
                        for(tokenEnd = tokenEnd + 1; tokenEnd < next; ++tokenEnd) {
                           if (isCjk(text.charAt(tokenEnd))) {
                              break word;
                           }
                        }

                        tokenEnd = next;
                        break;
                     }

                     ++tokenEnd;
                  }
               } else {
                  tokenEnd = end + 1;
               }

               if (separatorIndex >= 0 && separatorIndex < tokenEnd) {
                  tokenEnd = separatorIndex;
               }

               // content is the whole candidate line from start, trimmed, not just the new token.
               String content = text.substring(start, tokenEnd).trim();
               if (font.stringWidth(content) > maxWidth) {
                  // Once the line holds a token, the token that overflows is left for the next
                  // line.
                  if (end != start) {
                     break;
                  }

                  // A token too wide on its own is cut at the longest prefix strictly narrower
                  // than maxWidth. If no prefix fits, the loop ends and the whole token becomes
                  // the line anyway.
                  for(int breakIndex = content.length() - 1; breakIndex > 0; --breakIndex) {
                     line = content.substring(0, breakIndex);
                     if (font.stringWidth(line) < maxWidth) {
                        end = breakIndex + end;
                        break scan;
                     }
                  }
               } else {
                  if (tokenEnd == separatorIndex) {
                     end = tokenEnd + 1;
                     line = content;
                     break;
                  }

                  if (tokenEnd < textLength) {
                     end = tokenEnd;
                     line = content;
                     continue;
                  }
               }

               end = tokenEnd;
               line = content;
               break;
            }

            linesList.add(line);
            if (end >= textLength) {
               String[] lines = new String[linesList.size];
               linesList.copyInto(lines);
               return lines;
            }

            start = end;
         }
      } else {
         return new String[]{""};
      }
   }

   public char getHotKey() {
      return 0;
   }

   public int getPicture() {
      return -1;
   }

   public Widget findInParent(Widget target, byte direction) {
      return this.parent != null ? this.parent.findInParent(target, direction) : null;
   }

   public Widget findByName(String name) {
      return this.name != null && this.name.equals(name) ? this : null;
   }

   public short measureWidth() {
      return 0;
   }

   public void runCommand() {
   }

   public void onResize(int newWidth, int newHeight) {
   }

   public void read(Element reader) throws IOException {
   }

   public abstract TextMetrics layout(Painter painter, TextMetrics metrics);

   /**
    * Requires the root element to be tagName and the document to end right after it. Any exception
    * is swallowed, leaving whatever read had set, and the stream is closed only on success.
    */
   public final void load(InputStream inputStream, String tagName) {
      try {
         Element reader = new Element();
         reader.open(inputStream, "UTF-8");
         reader.next();
         reader.expect(2, tagName);
         read(reader);
         reader.expect(3, tagName);
         reader.next();
         reader.expect(1, (String)null);
         inputStream.close();
      } catch (Exception e) {
      }

   }

   public final void setWidth(short width) {
      this.width = width;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isSelectable() {
      return false;
   }

   /**
    * Walks parent links to the top; the cast throws unless the root is a Form.
    */
   public final Form getRoot() {
      Widget element;
      for(element = this; element.parent != null; element = element.parent) {
      }

      return (Form)element;
   }

   public void onChange(int value) {
   }

   public final void setTooltip(String title) {
      tooltip = title;
   }

   public boolean isInteractive() {
      return false;
   }

   public boolean hitTest(int x, int y) {
      return false;
   }

   /**
    * Records the line top as baseY before drawing, so the tile is painted at the widget's current
    * vertical position. A null metrics is returned without drawing.
    */
   public final TextMetrics place(Painter painter, TextMetrics metrics) {
      if (metrics == null) {
         return metrics;
      } else {
         baseY = metrics.top;
         if (background != null) {
            background.draw(painter, baseX, baseY, width, height);
         }

         return layout(painter, metrics);
      }
   }

   public void setPicture(int picture) {
   }

   public final boolean isEnabled() {
      return enabled;
   }

   /**
    * Adds this widget's offsets to its parent, and popOffsets subtracts the same values, so the
    * calls must pair up with unchanged offsets or the parent's geometry drifts. For example, an
    * expander child with offsetX 7 and widthDelta -7 shifts the parent right by 7 and narrows it
    * by 7 until popOffsets.
    */
   public final void pushOffsets() {
      if (parent != null) {
         parent.fullWidth = (short)(parent.fullWidth + widthDelta);
         parent.fullHeight = (short)(parent.fullHeight + heightDelta);
         parent.x = (short)(parent.x + offsetX);
         parent.y = (short)(parent.y + offsetY);
      }

   }

   public final void readName(Element reader) {
      name = reader.attr("nm");
   }

   public final void popOffsets() {
      if (parent != null) {
         parent.fullWidth = (short)(parent.fullWidth - widthDelta);
         parent.fullHeight = (short)(parent.fullHeight - heightDelta);
         parent.x = (short)(parent.x - offsetX);
         parent.y = (short)(parent.y - offsetY);
      }

   }
}
