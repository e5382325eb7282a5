/*
 * Holds one row item of a box, made of an optional icon slice and optional text, and paints it
 * into a shared Region cursor. draw paints the icon first and then the text. Kind 0 text is drawn
 * as characters with inline colour codes, and kind 1 as digit glyphs. Both wrap at region.right
 * and step down by lineHeight. The Region is advanced and returned so the caller can pass it to
 * the next block.
 */
package unnamed;

public final class TextBlock {
   // referenced by the row layout
   public String sliceName = null;
   /**
    * -1 means no pic override; values 50 to 99 select a strip cell in applyPicIndex.
    */
   public byte picIndex = -1;
   public String text = null;
   /**
    * 0 draws characters with colour codes and 1 draws digit glyphs; any other value draws no text.
    */
   byte kind;
   int color;
   int padding;
   int size;
   /**
    * Shared by every block and overwritten by each constructor with TextMetrics.hintCharHeight.
    */
   public static int lineHeight;
   private int cursorX;
   private int cursorY;

   public TextBlock() {
      lineHeight = TextMetrics.hintCharHeight;
   }

   /**
    * Sizes 0 and 1 give 7 by 9 cells, size 6 gives 5 by 5, and any other size gives 6 by 7.
    */
   static int[] getCellSizes(int size) {
      int cellWidth = 6;
      int cellHeight = 7;
      switch(size) {
         case 0:
            cellWidth = 7;
            cellHeight = 9;
            break;
         case 1:
            cellWidth = 7;
            cellHeight = 9;
            break;
         case 6:
            cellWidth = cellHeight = 5;
      }

      return new int[]{cellWidth, cellHeight};
   }

   /**
    * A miss in ResourceCache.cache prints a message and returns null, which draw treats as nothing
    * to paint.
    */
   final IntRect findSlice() {
      IntRect slice = (IntRect) ResourceCache.cache.get(this.sliceName);
      if (slice == null) {
         System.out.println("Slice " + this.sliceName + "is null");
      }

      return slice;
   }

   public final Region draw(Painter g, Region region) {
      if (region != null) {
         int lineStartX = region.left;
         int regionTop = region.top;
         this.cursorX = region.x;
         this.cursorY = region.y;
         if (this.hasSliceName()) {
            int iconX = this.cursorX;
            int iconY = this.cursorY;
            IntRect slice = this.findSlice();
            if (this.hasPic()) {
               this.applyPicIndex(slice);
            }

            boolean drawn;
            if (slice == null) {
               drawn = false;
            } else {
               int padY;
               // Centres the icon in the line, treating maxX and maxY as width and height:
               // lineHeight 12 and height 8 give padY (12 - 8) >> 1 = 2.
               if (slice.maxY < lineHeight) {
                  padY = lineHeight - slice.maxY >> 1;
               } else {
                  padY = 0;
               }

               int padX;
               if (slice.maxX < TextMetrics.hintCharWidth) {
                  padX = TextMetrics.hintCharWidth - slice.maxX >> 1;
               } else {
                  padX = 0;
               }

               TileMapRenderer.drawTileRegion(g, Culler.getImage(slice.index), iconX + padX, iconY + padY, slice.minX, slice.minY, slice.maxX, slice.maxY, 0);
               if (slice.maxX > TextMetrics.hintCharWidth) {
                  this.cursorX = slice.maxX + iconX;
               } else {
                  this.cursorX = TextMetrics.hintCharWidth + iconX;
               }

               this.cursorY = slice.maxY + iconY + padY * 2;
               drawn = true;
            }

            if (drawn) {
               // A full row sends text to a new line below the icon, and an icon one line tall
               // lets text follow at regionTop. A taller icon puts text on its last line: top 100,
               // height 24 and lineHeight 12 give y 112.
               if (this.cursorX >= region.right) {
                  region.x = lineStartX;
                  region.y = this.cursorY;
               } else if (this.cursorY - regionTop <= lineHeight) {
                  region.x = this.cursorX;
                  region.y = regionTop;
               } else {
                  region.x = this.cursorX;
                  region.y = this.cursorY - lineHeight;
               }

               this.cursorX = region.x;
               this.cursorY = region.y;
            }
         }

         if (this.hasText()) {
            int length = this.text.length();
            switch(this.kind) {
               case 0:
                  // this is the text drawing logic
                  int currentColor = this.color;
                  boolean colorActive = false;

                  textLoop:
                  for(int i = 0; i < length; ++i) {
                     char ch = this.text.charAt(i);
                     // A '#' starts a colour code only if the next six characters all lie between
                     // '0' and 'f' in character order; they are gathered in Culler.hexBuffer.
                     if (ch == '#') {
                        Culler.hexBuffer.setLength(0);
                        boolean parseColor = true;

                        for(int j = 1; j < 7; ++j) {
                           if (i + j >= length) {
                              currentColor = this.color;
                              continue textLoop;
                           }

                           char hexChar = this.text.charAt(i + j);
                           if (hexChar < 48 || hexChar > 102) {
                              // Inside a coloured run, '#' followed by another character ends the
                              // colour and the '#' is dropped, so '#ff0000Hi#x' draws Hi coloured
                              // and then x in the default colour.
                              if (colorActive) {
                                 if (colorActive) {
                                    colorActive = false;
                                 } else {
                                    colorActive = true;
                                 }

                                 currentColor = this.color;
                                 continue textLoop;
                              }

                              // Outside a coloured run the code is rejected and the '#' is drawn
                              // as an ordinary character.
                              parseColor = false;
                              if (i + 6 >= length) {
                                 break;
                              }
                           }

                           Culler.hexBuffer.append(hexChar);
                        }

                        if (parseColor) {
                           // Skips the six code characters; the parsed colour applies from here,
                           // with this.color as parseColor's fallback.
                           i += 6;
                           colorActive = true;
                           currentColor = Culler.parseColor(Culler.hexBuffer.toString(), this.color);
                           Culler.hexBuffer.delete(0, Culler.hexBuffer.length());
                           continue;
                        }
                     }

                     // Wraps when the next cell would pass region.right; a backtick also forces a
                     // break.
                     if (this.cursorX + TextMetrics.hintCharWidth > region.right || ch == '`') {
                     	// new-line
                        this.cursorX = lineStartX;
                        region.x = lineStartX;
                        this.cursorY += lineHeight;
                        region.y = this.cursorY;
                     }

                     if (ch == '~') {
                        this.cursorX += TextMetrics.hintCharWidth;
                     } else {
                        int charX = this.cursorX;
                        int charY = this.cursorY;
                        g.setColor(currentColor);
                        g.drawChar(ch, charX, charY, 20);
                        this.cursorX += TextMetrics.hintCharWidth;
                     }
                  }
                  break;
               case 1:
            	  // (very probably) numbers
                  int[] cellSizes = getCellSizes(this.size);
                  int digitOffsetY;
                  // Centres the digit cell vertically; lineHeight 12 with size 0 (height 9) gives
                  // offset 1.
                  if (lineHeight > cellSizes[1]) {
                     digitOffsetY = lineHeight - cellSizes[1] >> 1;
                  } else {
                     digitOffsetY = 0;
                  }

                  for(int k = 0; k < length; ++k) {
                     char glyph = this.text.charAt(k);
                     if (this.cursorX + 7 > region.right || glyph == '`') {
                        this.cursorX = lineStartX;
                        region.x = lineStartX;
                        this.cursorY += lineHeight;
                        region.y = this.cursorY;
                     }

                     // A slash draws the status icon, and any other character becomes a digit by
                     // subtracting '0'; drawing errors are swallowed so the row goes on.
                     if (glyph == '/') {
                        AutoPlayer.drawStatusIcon(g, this.cursorX + 0, this.cursorY + digitOffsetY, this.size);
                     } else {
                        try {
                           AutoPlayer.drawDigits(g, Culler.getImage(3), glyph - 48, this.cursorX + 0, this.cursorY + digitOffsetY, this.size);
                        } catch (Exception e) {
                        }
                     }

                     this.cursorX += cellSizes[0];
                  }
            }
         }

         region.x = this.cursorX;
         region.y = this.cursorY;
      }

      return region;
   }

   final void applyPicIndex(IntRect slice) {
      if (slice != null) {
         byte pic = this.picIndex;
         // Pics 50 to 99 pick a 13 by 12 cell from a horizontal strip, so pic 52 gives minX 26.
         if (pic >= 50 && pic < 100) {
            slice.minX = (pic - 50) * 13;
            slice.minY = 0;
            slice.maxX = 13;
            slice.maxY = 12;
         }

      }
   }

   final boolean hasText() {
      return this.text != null;
   }

   final boolean hasPic() {
      return this.picIndex != -1;
   }

   final boolean hasSliceName() {
      return this.sliceName != null && !this.sliceName.equals("");
   }
}
