/*
 * Builds and draws a framed window of boxes laid side by side, each box holding TextBlock rows.
 * loadFromXml reads a 'win' element and its 'fra' children into cells and creates the frame
 * styles. layout then sizes the window against a Form, splits the inner width among the boxes and
 * gives them one common height. setX and setY place the window, and draw clips it, paints the
 * frames, aligns and scrolls each box, and chains one Region through its rows. setX, setY and
 * setHeight only print 'Style is null' and skip their work until loadFromXml has set the style.
 */
package unnamed;

import java.io.IOException;

public final class WindowLayout {
   // dimensions
   int width;
   int height;
   /**
    * Size inside the frame: each dimension minus twice the style offset.
    */
   int innerWidth;
   int innerHeight;
   // position on screen
   int x;
   int y;
   /**
    * Where boxes start drawing: the outer position plus the style offset.
    */
   int innerX;
   int innerY;
   /**
    * BoxLayout entries, drawn left to right in this order.
    */
   ObjectList cells = new ObjectList();
   // drawn with
   ImageTile style;
   /**
    * Raw 'w' and 'h' values, either a pixel count or a percentage ending in '%', resolved in
    * layout.
    */
   String widthAttr;
   String heightAttr;
   /**
    * Half the form height from the last layout call, shared by every window.
    */
   public static int maxHeight = 0;

   /**
    * Sets the outer and inner height, so 100 with offsetY 8 gives innerHeight 84; without a style
    * it only prints.
    */
   private void setHeight(int value) {
      if (this.style == null) {
         System.out.println("Style is null");
      } else {
         this.height = value;
         this.innerHeight = value - this.style.offsetY * 2;
      }
   }

   public final int getWidth() {
      return this.width;
   }

   /**
    * Also moves innerX by the border, so x 10 with offsetX 6 gives innerX 16.
    */
   public final void setX(int value) {
      if (this.style == null) {
         System.out.println("Style is null");
      } else {
         this.x = value;
         this.innerX = this.style.offsetX + value;
      }
   }

   /**
    * Reads one 'win' element from its start tag; parser.depth is kept so the loop ends only at
    * event type 3 for 'win' at that same depth. Absent or blank numeric attributes default to 0,
    * and a non-numeric value throws NumberFormatException out of this method.
    */
   public final void loadFromXml(Element parser) throws IOException {
      // read the window attributes

      int winPosition = parser.depth;
      this.widthAttr = parser.attr("w");
      this.heightAttr = parser.attr("h");
      int borderX = 0;
      // xbr and ybr become the frame's offsetX and offsetY, and bt picks the style passed to
      // ImageTile.create.
      String attr = parser.attr("xbr");
      if (attr != null) {
         attr = attr.trim();
         if (attr.length() != 0) {
            borderX = Integer.parseInt(attr);
         }
      }

      int borderY = 0;
      attr = parser.attr("ybr");
      if (attr != null) {
         attr = attr.trim();
         if (attr.length() != 0) {
            borderY = Integer.parseInt(attr);
         }
      }

      byte styleType = 0;
      attr = parser.attr("bt");
      if (attr != null) {
         attr = attr.trim();
         if (attr.length() != 0) {
            styleType = Byte.parseByte(attr);
         }
      }

      // Walks events; each start tag is matched by expect(3, its name), and only 'fra' tags build
      // boxes.
      do {
         parser.next();
         String tag = parser.tagName;
         if (parser.eventType == 2) {
            if ("fra".equals(parser.tagName)) {
           	// new box
               BoxLayout box = new BoxLayout();
               // Recorded so the content loop ends at this box's own 'fra' end event.
               int boxPosition = parser.depth;
               box.widthAttr = parser.attr("w");
               box.heightAttr = parser.attr("h");
               int boxBorderX = 0;
               attr = parser.attr("xbr");
               if (attr != null) {
                  attr = attr.trim();
                  if (attr.length() != 0) {
                     boxBorderX = Integer.parseInt(attr);
                  }
               }

               int boxBorderY = 0;
               attr = parser.attr("ybr");
               if (attr != null) {
                  attr = attr.trim();
                  if (attr.length() != 0) {
                     boxBorderY = Integer.parseInt(attr);
                  }
               }

               byte boxStyleType = 0;
               attr = parser.attr("bt");
               if (attr != null) {
                  attr = attr.trim();
                  if (attr.length() != 0) {
                     boxStyleType = Byte.parseByte(attr);
                  }
               }

               // xsnap becomes the frame mode that draw uses for horizontal placement (0 left, 1
               // centre, 2 right), and ysnap becomes alignment.
               byte xSnap = 0;
               attr = parser.attr("xsnap");
               if (attr != null) {
                  attr = attr.trim();
                  if (attr.length() != 0) {
                     xSnap = Byte.parseByte(attr);
                  }
               }

               byte ySnap = 0;
               attr = parser.attr("ysnap");
               if (attr != null) {
                  attr = attr.trim();
                  if (attr.length() != 0) {
                     ySnap = Byte.parseByte(attr);
                  }
               }

               // roll sets scrollStep, the pixels the box scrolls on each draw; negative values
               // are clamped to 0.
               attr = parser.attr("roll");
               if (attr != null) {
                  attr = attr.trim();
                  if (attr.length() != 0) {
                     byte roll = Byte.parseByte(attr);
                     if (roll < 0) {
                        roll = 0;
                     }

                     box.scrollStep = roll;
                  }
               }

               // READ BOX CONTENTS
               do {
                  parser.next();
                  String lineTag = parser.tagName;
                  // Loose text between tags becomes a plain TextBlock once newlines turn into
                  // spaces and the ends are trimmed; blank text adds nothing.
                  String text = parser.getText();
                  if (text != null) {
                     text = text.replace('\n', ' ').replace('\r', ' ').trim();
                     if (text.length() > 0) {
                        TextBlock textBlock = new TextBlock();
                        textBlock.text = text;
                        box.children.add(textBlock);
                     }
                  }

                  if (parser.eventType == 2) {
                     // An 'l' tag is one row: icon names a cached slice, pic sets the override
                     // index, sy the size (default 2) and type the kind (default 0).
                     if ("l".equals(parser.tagName)){
                        TextBlock line = new TextBlock();
                        line.sliceName = parser.attr("icon");
                        attr = parser.attr("pic");
                        if (attr != null) {
                           attr = attr.trim();
                           if (attr.length() != 0) {
                              line.picIndex = Byte.parseByte(attr);
                           }
                        }

                        if (parser.attr("sy") != null) {
                           line.size = Integer.parseInt(parser.attr("sy"));
                        } else {
                           line.size = 2;
                        }

                        attr = parser.attr("type");
                        if (attr != null && (attr = attr.trim()).length() != 0) {
                           line.kind = Byte.parseByte(attr);
                        } else {
                           line.kind = 0;
                        }

                        // Whitespace-only content leaves text null, so the row draws only its
                        // icon.
                        attr = parser.nextText();
                        if (attr.trim().length() != 0) {
                           line.text = attr;
                        }

                        // Skips forward to the 'l' end event, so markup nested inside a row is
                        // passed over.
                        while(!"l".equals(parser.tagName) || parser.eventType != 3) {
                           parser.next();
                        }

                        // Colour and padding come from the box frame when it is set; otherwise
                        // they are -1 and 0.
                        ImageTile owner = box.owner;
                        if (owner == null) {
                           line.color = -1;
                           line.padding = 0;
                        } else {
                           line.color = owner.flags;
                           line.padding = owner.zOrder;
                        }

                        box.children.add(line);
                     }

                     parser.expect(3, lineTag);
                  }
                  
               } while(parser.eventType != 3 || !parser.tagName.equals("fra") || boxPosition != parser.depth);

               // The box frame is created only after the contents are read, carrying the border
               // offsets and snap settings.
               box.owner = ImageTile.create(boxStyleType);
               box.owner.offsetX = boxBorderX;
               box.owner.offsetY = boxBorderY;
               box.owner.mode = xSnap;
               box.owner.alignment = ySnap;
               this.cells.add(box);
            }
            parser.expect(3, tag);
         }
      } while(parser.eventType != 3 || !parser.tagName.equals("win") || winPosition != parser.depth);

      // The window frame is created last; until here style stays null.
      this.style = ImageTile.create(styleType);
      this.style.offsetX = borderX;
      this.style.offsetY = borderY;
   }

   /**
    * Does nothing for a null form. Uses the form's full size to set width and height, divides
    * innerWidth among the boxes and gives every box one common height.
    */
   public final void layout(Form form) {
      if (form != null) {
         short fullWidth = form.fullWidth;
         short fullHeight = form.fullHeight;
         short requestedWidth;
         if (this.widthAttr != null) {
            // Character 37 is '%': '50%' of a 240 wide form gives 120, while a plain number is
            // taken as pixels.
            if (this.widthAttr.indexOf(37) < 0) {
               requestedWidth = Short.parseShort(this.widthAttr);
            } else {
               requestedWidth = (short) (fullWidth * Integer.parseInt(this.widthAttr.substring(0, this.widthAttr.indexOf(37))) / 100);
            }
         } else {
            requestedWidth = fullWidth;
         }

         short requestedHeight;
         if (this.heightAttr != null) {
            if (this.heightAttr.indexOf(37) < 0) {
               requestedHeight = Short.parseShort(this.heightAttr);
            } else {
               requestedHeight = (short) (fullHeight * Integer.parseInt(this.heightAttr.substring(0, this.heightAttr.indexOf(37))) / 100);
            }
         } else {
            // Without h the height defaults to half the form height.
            requestedHeight = (short) (fullHeight >> 1);
         }

         // The height is capped at half the form height, so 80% of 320 is 256, cut to 160.
         if (requestedHeight > fullHeight >> 1) {
            requestedHeight = (short) (fullHeight >> 1);
         }

         // A width larger than the form is ignored and the full width is kept.
         if (requestedWidth <= fullWidth) {
            fullWidth = requestedWidth;
         }

         if (this.style == null) {
            System.out.println("Style is null");
         } else {
            this.width = fullWidth;
            this.innerWidth = fullWidth - this.style.offsetX * 2;
         }

         this.setHeight(requestedHeight);
         maxHeight = (short) (fullHeight >> 1);
         int contentHeight = 0;
         int count = this.cells.size;
         int[] widths = new int[count];
         int fixedCount = 0;
         int fixedTotal = 0;

         for(int index = 0; index < count; ++index) {
        	 // for each
            BoxLayout box = (BoxLayout) this.cells.get(index);
            // Boxes with w get a fixed width, in pixels or as a percentage of innerWidth; every
            // box also starts at innerHeight.
            if (box.widthAttr != null) {
               widths[index] = box.widthAttr.indexOf(37) < 0 ? Short.parseShort(box.widthAttr) : (short) (this.innerWidth * Integer.parseInt(box.widthAttr.substring(0, box.widthAttr.indexOf(37))) / 100);
               fixedTotal += widths[index];
               ++fixedCount;
               box.maxWidth = widths[index];
            }

            box.setMeasuredHeight(this.innerHeight);
         }

         // Boxes without w share what is left, and the first of them takes the remainder:
         // innerWidth 201 with one fixed box of 50 and two free boxes gives 76 and 75.
         if (count - fixedCount > 0) {
            int share = (this.innerWidth - fixedTotal) / (count - fixedCount);
            int remainder = (this.innerWidth - fixedTotal) % (count - fixedCount);

            for(int index = 0; index < count; ++index) {
               BoxLayout box = (BoxLayout) this.cells.get(index);
               if (widths[index] == 0) {
                  widths[index] = share;
                  if (remainder != 0) {
                     widths[index] += remainder;
                     remainder = 0;
                  }

                  box.maxWidth = widths[index];
               }
            }

         }

         // An offscreen image the size of the screen supplies a Painter for measuring box
         // contents.
         Painter measurePainter = Image.create(GameView.screenWidth, GameView.screenHeight).getGraphics();
         int boxCount = this.cells.size;

         for(int index = 0; index < boxCount; ++index) {
            BoxLayout box = (BoxLayout) this.cells.get(index);
            // A single-row box taller than the limit scrolls by 2 each draw.
            if (box.measure(measurePainter) > maxHeight - this.style.offsetY * 2 && box.children.size == 1) {
               box.scrollStep = 2;
            }

            // contentHeight becomes the tallest measured box.
            if (box.measure(measurePainter) > contentHeight) {
               contentHeight = box.measuredHeight;
            }
         }

         // It is then clamped between the requested inner height and the limit. With form height
         // 320, offsetY 8 and requested height 100 the range is 84 to 144, so a box 200 tall is
         // cut to 144.
         if (contentHeight < this.height - this.style.offsetY * 2) {
            contentHeight = this.height - this.style.offsetY * 2;
         }

         if (contentHeight > maxHeight - this.style.offsetY * 2) {
            contentHeight = maxHeight - this.style.offsetY * 2;
         }

         // Every box receives the clamped height, and the window height adds the frame borders
         // back.
         for(int index = 0; index < boxCount; ++index) {
            ((BoxLayout) this.cells.get(index)).setMeasuredHeight(contentHeight);
         }

         this.setHeight(this.style.offsetY * 2 + contentHeight);
      }

   }

   /**
    * Saves the caller's clip, clips to the window, paints the frame and each box, then restores
    * the clip.
    */
   public final void draw(Painter g) {
      int savedClipX = g.getClipX();
      int savedClipY = g.getClipY();
      int savedClipWidth = g.getClipWidth();
      int savedClipHeight = g.getClipHeight();
      g.clipRectTo(this.x, this.y, this.width, this.height);
      if (this.style != null) {
         this.style.draw(g, this.x, this.y, this.width, this.height);
      }

      int boxCount = this.cells.size;
      int xOffset = 0;

      for(int boxIndex = 0; boxIndex < boxCount; ++boxIndex) {
    	 // for each box
         BoxLayout box = (BoxLayout) this.cells.get(boxIndex);
         // Boxes sit side by side, each starting where the previous box's maxWidth ended.
         int boxX = this.innerX + xOffset;
         int boxY = this.innerY;
         // The Region is made on the first draw and reused as the row cursor afterwards.
         if (box.margin == null) {
            box.margin = new Region();
         }

         // Alignment is computed only while startX or startY is -1; once both are set it is
         // reused.
         if (box.startX == -1 || box.startY == -1) {
            int lineCount = box.children.size;
            // total width of the box contents
            int contentWidth = 0;

            for(int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            	// for each line within the box
               TextBlock line = (TextBlock) box.children.get(lineIndex);
               int lineWidth = 0;
               // Each row adds its icon width (at least one character cell) and its text width;
               // rows are summed as if on one line, without wrapping.
               if (line.hasSliceName()) {
                  IntRect slice = line.findSlice();
                  if (line.hasPic()) {
                     line.applyPicIndex(slice);
                  }

                  if (slice != null) {
                     if (slice.maxX < TextMetrics.hintCharWidth) {
                        lineWidth = TextMetrics.hintCharWidth;
                     } else {
                        lineWidth = slice.maxX;
                     }
                  }
               }

               if (line.hasText()) {
                  int length = line.text.length();
                  boolean colorActive;
                  switch(line.kind) {
                     case 0:
                        colorActive = false;
                        charLoop:
                        for(int charIndex = 0; charIndex < length; ++charIndex) {
                           char ch;
                           // Colour codes are skipped by the same rules as TextBlock.draw, so they
                           // take no width.
                           if ((ch = line.text.charAt(charIndex)) == '#') {
                              Culler.hexBuffer.setLength(0);
                              boolean isColorCode = true;

                              for(int j = 1; j < 7; ++j) {
                                 if (charIndex + j >= length) {
                                    continue charLoop;
                                 }

                                 char hexChar;
                                 if ((hexChar = line.text.charAt(charIndex + j)) < 48 || hexChar > 102) {
                                    if (colorActive) {
                                       if (colorActive) {
                                          colorActive = false;
                                       } else {
                                          colorActive = true;
                                       }

                                       continue charLoop;
                                    }

                                    isColorCode = false;
                                    if (charIndex + 6 >= length) {
                                       break;
                                    }
                                 }

                                 Culler.hexBuffer.append(hexChar);
                              }

                              if (isColorCode) {
                                 charIndex += 6;
                                 colorActive = true;
                                 Culler.hexBuffer.delete(0, Culler.hexBuffer.length());
                                 continue;
                              }
                           }

                           // Every other character except a backtick adds one cell, tildes
                           // included.
                           if (ch != 96) {
                              lineWidth += TextMetrics.hintCharWidth;
                           }
                        }
                        break;
                     case 1:
                        int[] cellSizes = TextBlock.getCellSizes(line.size);

                        // Digit rows add the cell width for the row size, backticks excluded.
                        for(int k = 0; k < length; ++k) {
                           if (line.text.charAt(k) != '`') {
                              lineWidth += cellSizes[0];
                           }
                        }
                  }
               }

               contentWidth += lineWidth;
            }

            // Width inside the box frame: available 100 and content 40 give startX 30 when centred
            // (mode 1) or 60 when right-aligned (mode 2); content that does not fit starts at 0.
            int available = box.maxWidth - box.owner.offsetX * 2;
            switch(box.owner.mode) {
               case 0:
                  box.startX = 0;
                  break;
               case 1:
                  if (contentWidth < available) {
                     box.startX = (available - contentWidth) / 2;
                  } else {
                     box.startX = 0;
                  }
                  break;
               case 2:
                  if (contentWidth < available) {
                     box.startX = available - contentWidth;
                  } else {
                     box.startX = 0;
                  }
            }

            // Every alignment value leaves startY at 0.
            switch(box.owner.alignment) {
               case 0:
                  box.startY = 0;
                  break;
               case 1:
                  box.startY = 0;
                  break;
               case 2:
                  box.startY = 0;
            }
         }

         int boxClipX = g.getClipX();
         int boxClipY = g.getClipY();
         int boxClipWidth = g.getClipWidth();
         int boxClipHeight = g.getClipHeight();
         // Drawing is clipped to the box's width and measured height.
         g.clipRectTo(boxX, boxY, box.maxWidth, box.measuredHeight);
         // reset the bounding box, actually placing both the box and its contents
         int innerLeft = box.owner.offsetX + boxX;
         int innerTop = box.owner.offsetY + boxY;
         // Vertical scroll offset; it moves by scrollStep on each draw.
         box.scrollOffset -= box.scrollStep;
         // Once the offset has moved past overflow plus twice the box height it jumps back to
         // overflow. With overflow 0, height 50 and step 2 the reset comes on the 51st draw, at
         // -102.
         if (box.overflow + box.measuredHeight * 2 < Math.abs(box.scrollOffset)) {
            box.scrollOffset = box.overflow;
         }

         // The cursor region spans the inner width, shifted by the scroll offset, and the pen
         // starts at the alignment offsets.
         box.margin.setBounds(innerLeft, innerTop + box.scrollOffset, box.maxWidth - box.owner.offsetX * 2);
         box.margin.x = box.margin.left + box.startX;
         box.margin.y = box.margin.top + box.startY;
         if (box.owner != null) {
        	// render its box tile
            box.owner.draw(g, boxX, boxY, box.maxWidth, box.measuredHeight);
         }

         int childCount = box.children.size;

         // place the row contents within the box

         for(int childIndex = 0; childIndex < childCount; ++childIndex) {
        	// for each line within a box, take the first text line onward  
            TextBlock child = (TextBlock) box.children.get(childIndex);
            // Each row receives the Region left by the previous one, so rows continue from where
            // the last one stopped.
            box.margin = child.draw(g, box.margin);
         }

         // Restores the window clip before moving to the next box.
         g.clipRectTo(boxClipX, boxClipY, boxClipWidth, boxClipHeight);
         xOffset += box.maxWidth;
      }

      g.clipRectTo(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   public final int getHeight() {
      return this.height;
   }

   /**
    * Sets the outer y and innerY, which adds offsetY; like setX, it only prints when no style is
    * loaded.
    */
   public final void setY(int value) {
      if (this.style == null) {
         System.out.println("Style is null");
      } else {
         this.y = value;
         this.innerY = this.style.offsetY + value;
      }
   }
}
