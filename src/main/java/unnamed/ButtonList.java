/*
 * A horizontal row of menu cells hosted by a parent UiComponent, where the index `selected`
 * decides which cell is highlighted and which named item the parent selects. Key codes 21 and 22
 * step the index with wrap-around, touches pick the first child that accepts the point, and
 * setSelected sets it directly. Each of these passes the chosen cell's valueText to the parent to
 * look up and select the matching item. draw lays the cells left to right and rebuilds each cell's
 * hitRects every frame. readAttributes consumes the element's child tags up to its closing "tag".
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class ButtonList extends ContainerElement {
    /**
     * Index of the highlighted child cell; it starts at the first cell.
     */
    public int selected = 0;
    public ButtonList(Widget parent){
        this.parent = parent;
        // The list is created hidden.
        setVisible(false);
    }

    /**
     * Direction 22 moves forward and any other value moves back, both wrapping by taking a
     * remainder by count, so count must be above zero. With count 3, forward from 2 gives 0 and
     * back from 0 gives (0 + 3 - 1) % 3 = 2. The result is the parent's component named by the new
     * cell's valueText.
     */
    public UiComponent selectEntry(int direction) {
        if(direction == 22) {
            selected = ++selected % count;
        } else {
            selected = (selected + count - 1) % count;
        }
        return ((UiComponent) parent).findByName(((MenuCell) getChild(selected)).valueText);
    }

    /**
     * Acts only when the root has a pageManager. It refreshes after any code, even an unhandled
     * one. Code 2 or 4 runs the root's onRight script if it is set and otherwise goes back.
     */
    @Override public final void onKey(int linkCode) {
        final UiComponent root = getRoot();
        if(root.pageManager != null) {
            switch(linkCode) {
                // 21 and 22 step the selection through selectEntry and make the parent select the
                // component it returns.
                case 22:
                case 21:
                    ((UiComponent) parent).selectItem(selectEntry(linkCode));
                    break;
                // Code 20 clears the root's focusItem.
                case 20:
                    ((UiComponent) parent).root.focusItem = null;
                    break;
                case 4:
                case 2:
                    final UiComponent uiComponent = (UiComponent) parent;
                    if(uiComponent.root.onRight != null) {
                        // The onRight value is appended as text to the root's message bar.
                        uiComponent.root.getMessageBar().appendText(((UiComponent) parent).root.onRight);
                    } else {
                        root.goBack();
                    }
                    break;
                // Code 1 calls the root's activateLeft.
                case 1:
                    ((UiComponent) parent).root.activateLeft();
                    break;
            }
            root.pageManager.refresh();
        }
    }

    /**
     * Asks children in order and stops at the first one that accepts the point. The parent selects
     * the item found from the root by that cell's valueText, and the index is stored. Returns
     * false when no cell accepts the point, leaving the selection unchanged.
     */
    @Override public final boolean canHandle(int x, int y) {
        int i = -1;
        while(++i < count) {
            if (getChild(i).canHandle(x, y)) {
                ((UiComponent) parent).selectItem(((UiComponent) parent).findFromRoot(((MenuCell) getChild(i)).valueText));
                selected = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Only reports whether some cell's valueText equals name; it does not change `selected`. A
     * null name gives false.
     */
    public boolean selectByName(String name) {
        if (name == null) {
            return false;
        }
        int i = -1;
        while (++i < count) {
            if (((MenuCell) getChild(i)).valueText.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the element depth so the loop below stops only at this element's own end tag, not at
     * a nested one. The width hint is fixed at 540.
     */
    @Override public final void readAttributes(Tokenizer tokenizer) {
        tagDepth = tokenizer.depth;
        readName(tokenizer);
        widthHint = 540;

        String tag;
        do {
            tokenizer.next();
            tag = tokenizer.name;
            if (tokenizer.eventType == XmlPullParser.START_TAG) {
                parseTag(tokenizer);
                // parseTag must leave the tokenizer on the end tag of the element it started on,
                // or require throws.
                tokenizer.require(XmlPullParser.END_TAG, null, tag);
            }
        } while (tokenizer.eventType != XmlPullParser.END_TAG || !tokenizer.name.equals("tag") || tagDepth != tokenizer.depth);
    }
    /**
     * Takes width and position from the parent and height from UiComponent.defaultHeight. The
     * width minus 90 is split evenly among the cells: with widthHint 540 and count 3, each cell is
     * 150 wide. super.bottom serves as the running left edge of the next cell, and super.right as
     * the row's top, 23 below posY.
     */
    @Override public ScrollBox draw(GraphicsContext g, ScrollBox box) {
        widthHint = parent.widthHint;
        heightHint = UiComponent.defaultHeight;
        posX = parent.posX;
        posY = parent.posY;

        final int width = (widthHint - 90) / count;
        // Starts 45 in from the left edge of a row centred on the screen. With a screen width of
        // 800 and widthHint 540 this is 260 / 2 + 45 = 175.
        super.bottom = (short) ((GameView.width - widthHint) / 2 + 45);
        super.right =  (short) (posY + 23);
        int i = -1;
        while(++i < count) {
            final MenuCell menuItem = (MenuCell) getChild(i);
            // hitRects[0] receives the cell's left, top, right and bottom, rebuilt on every
            // draw.
            menuItem.hitRects = new int[1][4];
            menuItem.hitRects[0][0] = super.bottom;
            menuItem.hitRects[0][1] = super.right;
            menuItem.hitRects[0][2] = (short) (super.bottom + width);
            menuItem.hitRects[0][3] = (short) (super.right + UiComponent.defaultHeight - 3);
            // The clip is saved here and restored after each cell, so the narrower cell clip never
            // leaks to the next cell or to the caller.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Layout mode 1 uses a shorter clip (defaultHeight - 21 rather than - 8) and draws the
            // text 8 higher than other modes.
            if (Game.layoutMode == 1) {
                g.setClip(super.bottom - 40, super.right - 1, width + 100, UiComponent.defaultHeight - 21);
            } else {
                g.setClip(super.bottom - 40, super.right - 1, width + 100, UiComponent.defaultHeight - 8);
            }
            final int textOffset;
            if (Game.layoutMode == 1) {
                textOffset = 0;
            } else {
                textOffset = 8;
            }

            // The selected cell gets its own fill colour, outlined text and icon 53 drawn at both
            // inner ends. Other cells get plain coloured text.
            if (i == selected) {
                g.setColor(0x009C6D51);
                g.fillRoundRect(super.bottom + 16, super.right, width - 32, g.getFont().getLineHeight() + 20, 10, 10);
                g.setColor(0xffffffff);
                g.strokeRoundRect(super.bottom + 16, super.right, width - 32, g.getFont().getLineHeight() + 20, 10, 10);
                MessageOverlay.drawOutlinedText(g, width / 2 + super.bottom, super.right + textOffset, menuItem.content, 0x0098D7F0, 0, 17);
                TileScroller.drawTileClipped(g, Game.getIcon(53), super.bottom + 16 - 6, super.right + g.getFont().getLineHeight() / 2, 0, 0, 6, 13, 0);
                TileScroller.drawTileClipped(g, Game.getIcon(53), super.bottom + width - 16, super.right + g.getFont().getLineHeight() / 2, 0, 0, 6, 13, 2);
            } else {
                g.setColor(0x006A6152);
                g.fillRoundRect(super.bottom + 16, super.right, width - 32, g.getFont().getLineHeight() + 20, 10, 10);
                g.setColor(0xffffffff);
                g.strokeRoundRect(super.bottom + 16, super.right, width - 32, g.getFont().getLineHeight() + 20, 10, 10);
                MessageOverlay.drawColoredText(g, (width >> 1) + super.bottom, super.right + textOffset, menuItem.content, 0x00F0CF69, 17);
            }
            // Advances the running x by one cell width.
            super.bottom += width;
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        // The scroll box is returned unchanged; this list does not move the layout cursor.
        return box;
    }

    @Override public void measure() { }

    /**
     * index must lie within 0..count-1. The parent selects the item named by that cell's
     * valueText.
     */
    public void setSelected(final int index) {
        selected = index;
        ((UiComponent) parent).selectItem(((UiComponent) parent).findByName(((MenuCell) getChild(selected)).valueText));
    }
}
