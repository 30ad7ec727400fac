/*
 * Acts as a table row in markup-built UI. readAttributes reads the row's attributes and nested
 * cells from a pull-parser stream. draw lays the child cells out side by side, dividing the inner
 * width into percentage, fixed and equally shared widths, and uses the tallest cell, or the "h"
 * minimum, as the row height. draw writes positions into this row and its children and returns the
 * ScrollBox advanced below the row. A row with a command or click command can take focus, and
 * tapping it runs activate, which dispatches on the command's prefix.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import xc.yi.XiyouActivity;

public final class LinkElement extends ContainerElement {
   public int index2 = -1;
   public String command;
   /**
    * Raw "h" attribute; draw parses it as the minimum cell height and uses 0 if it is not numeric.
    */
   public String heightText = null;
   public String onClickCommand;
   /**
    * Set from the "line" attribute; the value 1 draws a gray dashed line along the row's lower
    * edge.
    */
   public int hasSeparator = 0;
   /**
    * Shared by every row: while true, each cell's bottom and right fields get one extra pixel.
    */
   public static boolean defaultOffset = true;

   public LinkElement(Widget parent) {
      this.parent = parent;
      this.heightHint = 0;
      // draw subtracts padY twice from the width and adds padX once to the row height.
      this.padY = 2;
      this.padX = 0;
   }

   @Override
   public final void onTap(int x, int y) {
      this.activate();
   }

   @Override
   public boolean canFocus() {
      return this.command != null || this.onClickCommand != null;
   }

   @Override
   public final boolean canHandle(int x, int y) {
      if(this.hitRects != null) {
         for(int area = 0; area < this.hitRects.length; ++area) {
            if(x > this.hitRects[area][0] && y > this.hitRects[area][1] && x < this.hitRects[area][2] && y < this.hitRects[area][3]) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   public void measure() {
   }

   @Override
   public final ScrollBox draw(GraphicsContext graphics, ScrollBox box) {
      ScrollBox result = box;
      if(!this.visible) {
         return box;
      }

      // Focus is read before layout so that the focus background is drawn beneath the cells.
      boolean focused = this.getRoot().focusItem == this;
      // addOffset here is paired with removeOffset before the return; the early return for an
      // invisible row comes before both.
      this.addOffset();
      Widget owner = this.parent;
      this.widthHint = owner.innerW;
      int width = this.widthHint;
      short pad = this.padY;
      this.innerW = width - pad * 2;
      this.posX = owner.bottom;
      this.bottom = this.posX + pad;
      int startY = box.itemY;
      byte align = this.align;
      if(align > 0) {
         // A positive align value selects a background style for a strip one line plus two pixels
         // tall.
         PanelRenderer.drawWidgetBackground(graphics, null, align, -1, this.bottom, this.posY, width, graphics.getTextStyle().getLineHeight() + 2);
      }

      if(focused) {
         PanelRenderer.drawWidgetBackground(graphics, null, 50, -1, this.bottom, this.posY, this.widthHint, graphics.getTextStyle().getLineHeight() + 2);
      }

      if(this.hasSeparator == 1) {
         graphics.setPaintColor(Color2.GRAY);
         int lineX = this.posX;
         int lineY = this.posY + this.heightHint;
         graphics.drawDashedLine(lineX, lineY, lineX + this.widthHint, lineY, Color2.GRAY.toRgb());
      }

      short count = this.count;
      int rowHeight;
      if(count > 0) {
         // cells with a percentage (mode 1) or fixed (mode 2) width first, the rest share what is left
         int[] widths = new int[count];
         // Example: with innerW 200 and cells of 25%, fixed 60 and unsized, the widths are 50 and
         // 60, and the last cell gets (200-110)/1 = 90.
         int sized = 0;
         int used = 0;

         for(int cell = 0; cell < count; ++cell) {
            LayoutBox box1 = (LayoutBox)this.getChild(cell);
            byte mode = box1.widthUnit;
            if(mode == 1) {
               widths[cell] = this.innerW * box1.width / 100;
               used += widths[cell];
               ++sized;
               box1.setWidthHint(widths[cell]);
            } else if(mode == 2) {
               widths[cell] = box1.width;
               used += widths[cell];
               box1.setWidthHint(widths[cell]);
               ++sized;
            }
         }

         int flexible = count - sized;
         if(flexible > 0) {
            int share = (this.innerW - used) / flexible;

            for(int cell = 0; cell < count; ++cell) {
               Widget child = this.getChild(cell);
               // A zero here also catches a percentage or fixed cell whose computed width was 0,
               // and that cell then receives the share.
               if(widths[cell] == 0) {
                  widths[cell] = share;
                  child.setWidthHint(widths[cell]);
               }
            }
         }

         String heightText = this.heightText;
         int minHeight;
         if(heightText != null) {
            try {
               minHeight = Integer.parseInt(heightText);
            } catch (NumberFormatException e) {
               minHeight = 0;
            }
         } else {
            minHeight = 0;
         }

         int cellX = this.posX;
         this.posY = box.itemY;
         // A highlight style beginning with "l" draws a background while the focused item lies
         // inside this row; field 1 chooses the style, and 6 is used when that field is empty.
         if(((Panel)this.parent).highlightStyle.startsWith("l") && this.isCurrentTarget()) {
            String styleText = Clock.getField(((Panel)this.parent).highlightStyle, 1);
            byte style = styleText != null && styleText.length() > 0 ? Byte.parseByte(styleText) : (byte)6;
            Clock.getField(((Panel)this.parent).highlightStyle, 2);
            PanelRenderer.drawWidgetBackground(graphics, this, style, 6650752, this.bottom, box.itemY, this.innerW, this.heightHint);
         }

         int maxHeight = 0;

         for(int cell = 0; cell < count; ++cell) {
            Widget child = this.getChild(cell);
            child.posX = cellX;
            // Every cell starts at the same startY; only the x position advances, by each cell's
            // width.
            child.posY = startY;
            child.bottom = child.posX + child.padY;
            child.right = child.posY + child.padX;
            if(defaultOffset) {
               ++child.bottom;
               ++child.right;
            }

            child.widthHint = widths[cell];
            int childWidth = child.widthHint;
            child.innerW = childWidth - child.padY * 2;
            cellX += childWidth;
            result.offsetX = child.bottom;
            result.itemY = child.right;
            result.marginTop = 0;
            // result serves as both input and output: it is seeded with the cell's start position,
            // and the cell's height is read back as itemY + marginTop - startY, with a minimum of
            // 1.
            result = child.layout(graphics, result);
            int childHeight = result.itemY + result.marginTop - startY;
            if(childHeight < 1) {
               childHeight = 1;
            }

            // Keeps a running maximum with minHeight as a floor, so with minHeight 30 and cell
            // heights 12 then 40, the cells get 30 and 40; earlier cells keep the maximum reached
            // at their own turn.
            if(maxHeight >= childHeight) {
               childHeight = maxHeight;
            }

            if(childHeight < minHeight) {
               maxHeight = minHeight;
            } else {
               maxHeight = childHeight;
            }

            child.heightHint = maxHeight;
            child.innerH = child.heightHint - child.padX * 2;
         }

         // heightHint only grows: it becomes the larger of this row height and the previous value.
         rowHeight = maxHeight + this.padX;
         int height = this.heightHint;
         this.heightHint = rowHeight > height ? rowHeight : height;
         result.itemY = startY;
         result.marginTop = rowHeight;
         int borderX = this.posX;
         // When the box is visible, every cell's inner height is set to the full row height, but
         // cell borders are drawn only when the parent's highlight style is empty.
         if(result.isVisible()) {
            graphics.setColorRgb(28, 57, 37);

            for(int cell = 0; cell < count; ++cell) {
               this.getChild(cell).innerH = rowHeight;
               if(((Panel)this.parent).highlightStyle.equals("")) {
                  graphics.strokeRect(borderX, startY, widths[cell], rowHeight);
                  borderX += widths[cell];
               }
            }
         }
      } else {
         rowHeight = 0;
      }

      // Leaves the box at the parent's x position, just below this row, with no pending margin.
      result.offsetX = this.parent.bottom;
      result.itemY = startY + rowHeight;
      result.marginTop = 0;
      this.removeOffset();
      return result;
   }

   public boolean isCurrentTarget() {
      // Collects the spans inside this row and scans them in order; the result is true only if one
      // of them is the root's focus item.
      ObjectVector spans = ContainerElement.collectSpans(this, new ObjectVector());
      int index = -1;

      do {
         ++index;
         if(index >= spans.size()) {
            return false;
         }
      } while(this.getRoot().focusItem != spans.elementAt(index));

      return true;
   }

   @Override
   public final void readAttributes(Tokenizer parser) {
      // The depth is recorded so that the loop below can recognise this row's own closing tag.
      this.tagDepth = parser.depth;
      this.readName(parser);
      int attributes = parser.count;

      for(int attribute = 0; attribute < attributes; ++attribute) {
         String name = parser.getAttributeName(attribute);
         String value = parser.getAttributeValue(attribute);
         if("h".equals(name)) {
            this.heightText = value;
         } else if("c".equals(name)) {
            if(value != null && !"".equals(value)) {
               // The "c" value is read in base 16, so "1A" gives 26.
               this.index = Integer.parseInt(value, 16);
            }
         } else if("bt".equals(name)) {
            if(value != null && !"".equals(value)) {
               this.align = Byte.parseByte(value);
            }
         } else if("cmd".equals(name)) {
            this.command = value;
         } else if("oc".equals(name)) {
            this.onClickCommand = value;
         } else if("line".equals(name)) {
            this.hasSeparator = Integer.parseInt(value);
         }
      }

      // read nested tags until the matching closing "tr" tag
      do {
         parser.next();
         String tag = parser.name;
         // START_TAG opens a nested tag, and require(END_TAG, ...) expects its end. The loop stops
         // only at a closing "tr" at this row's own depth, so nested rows do not end it.
         if(parser.eventType == XmlPullParser.START_TAG) {
            this.parseTag(parser);
            parser.require(XmlPullParser.END_TAG, null, tag);
         }
      } while(parser.eventType != XmlPullParser.END_TAG || !parser.name.equals("tr") || this.tagDepth != parser.depth);

   }

   @Override
   public final void activate() {
      UiComponent root = this.getRoot();
      String command = this.command;
      if(command != null) {
         StringBuffer buffer = new StringBuffer(command);
         // The command has the form "action:rest"; the action picks the branch and the rest is its
         // argument.
         String action = MenuCell.readToken(buffer, ':');
         if(!action.equals("g") && !action.equals("c") && !action.equals("s") && !action.equals("send")) {
            if(action.equals("b")) {
               XiyouActivity.openUrl(buffer.toString());
            } else if(action.endsWith("exp")) {
               ((GroupElement)this.parent).toggle();
            } else if(action.equals("o")) {
               root.getMessageBar().appendText(buffer.toString());
            } else if(action.equals("k")) {
               Integer.parseInt(buffer.toString());
            }
         } else {
            // For g, c, s and send, the action and ':' are put back in front, so the full
            // "action:rest" text is forwarded to the root.
            buffer.insert(0, ':');
            buffer.insert(0, action);
            root.forwardEvent(this, buffer.toString());
         }
      }

      // The click command is always appended to the message bar, whether or not a command ran.
      if(this.onClickCommand != null) {
         root.getMessageBar().appendText(this.onClickCommand);
      }
   }
}
