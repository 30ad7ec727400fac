/*
 * Holds the drawing attributes for a widget's background: an image that is tiled or centred
 * together with a cursor image, plus optional nested rounded-rectangle frames. isStatic returns
 * false, so draw always takes the image path and clips to the given box. isDisabled returns true,
 * so drawFrames returns without drawing. After drawing, draw records the drawn box with setBounds.
 */
package unnamed;

import android.graphics.Rect;

public final class Sprite {
    public int count = 0;       public int posX;    public int boxWidth; 
    public int cursorIndex;     public int posY;    public int boxHeight;
    public byte fillIndex = -1; public byte align;
    public int width;           public int cornerRadius;

    public byte styleIndex = 0; public byte padding = 0;
    public int scrollOffset = 0; public boolean hidden;
    public static Sprite create() { return new Sprite(); }
    public static Sprite createWithFill(final byte fill) { final Sprite spr = create(); spr.setFillIndex(fill); return spr; }
    public byte getStyleIndex() { return styleIndex; } public int getWidth() { return width; }
    public Image image = null;
    public int[] frames = null;
    public void setAlign(byte align) { this.align = align; }
    public void setScrollOffset(int pSco) { scrollOffset = pSco; }
    public final void setBounds(int x, int y, int w, int h) { posX = x; posY = y; boxWidth = w; boxHeight = h; }

    /**
     * Align 0 tiles the image from the box's corner, with one extra column and row to cover
     * partial tiles: a box 100 wide with a 30-pixel image gets 4 columns, cut by the clip. Align 1
     * centres the image; the subtraction binds before the shift, so a box 100 wide with a 40-pixel
     * image moves x by 30. Other align values draw nothing but still record bounds.
     */
    public void draw(GraphicsContext g, int x, int y, int w, int h) {
        if (isHidden()) { return; }
        if (!isStatic()) {
            final int clipX = g.getClipX();
            final int clipY = g.getClipY();
            final int clipW = g.getClipWidth();
            final int clipH = g.getClipHeight();
            g.setClip(x, y, w, h);
            if (image != null) {
                if (align == 0) {
                    final int colCount = (w / image.getWidth()) + 1;
                    final int rowCount = (h / image.getHeight()) + 1;
                    for (int j = 0; j < colCount; j++) {
                        for (int l = 0; l < rowCount; l++){
                            g.drawImageAligned(image, x + image.getWidth() * j, y + image.getHeight() * l, 20);
                        }
                    }
                    final Rect savedClip = g.getClipRect();
                    g.setClip(0, 0, GameView.width, GameView.height);
                    // The cursor is centred on the first tile's top-right corner, drawn with the
                    // full-screen clip and then the widget clip restored.
                    g.drawImageAligned(Game.cursorImage, x + image.getWidth() - Game.cursorImage.getWidth()/2, y - Game.cursorImage.getHeight()/2, 20);
                    g.setClipRect(savedClip);
                } else if (align == 1) {
                    x = x + (w-image.getWidth() >> 1);
                    y = y + (h-image.getHeight() >> 1);

                    g.drawImageAligned(image, x, y, 20);
                    final int cursor_x, cursor_y, cursor_w, cursor_h;
                    {
                        cursor_w = Game.cursorImage.getWidth();
                        cursor_h = Game.cursorImage.getHeight();
                        // The cursor overlaps the image's top-right corner by two thirds of its
                        // width and one third of its height: a 30x30 cursor sits 20 left of the
                        // right edge and 10 above the top.
                        cursor_x = (x + image.getWidth()) - (cursor_w * 2 / 3);
                        cursor_y = y - (cursor_h* 1/3);
                    }

                    // the cursor is drawn outside the widget clip
                    Rect savedClip = g.getClipRect();
                    g.setClip(0, 0, GameView.width, GameView.height);
                    g.drawImageAligned(Game.cursorImage, cursor_x, cursor_y, 20);
                    g.setClipRect(savedClip);
                    // Publishes where the cursor was drawn.
                    HitRegion.cursorX = cursor_x;
                    HitRegion.cursorY = cursor_y;
                }
            }
            g.setClip(clipX, clipY, clipW, clipH);
            // For align 1 the recorded x and y are the centred image's position, while w and h
            // stay the box's size.
            setBounds(x, y, w, h);
        } else {
            PanelRenderer.drawWidgetBackground(g, null, fillIndex, 0, x, y, w, h);
        }
    }
    public void setImage(Image image) { this.image = image; }
    public boolean isHidden() { return hidden; }
    public byte getPadding() { return padding; }
    public int getCursorIndex() { return cursorIndex; }
    public void setFillIndex(byte fill) { fillIndex = fill; }
    public void setCount(int cnt) { count = cnt; }

    public void drawFrames(GraphicsContext g, int x, int y, int w, int h) {
        if (!isDisabled()) {
            if (!isStatic()) {
                if (frames != null) {
                    // Each frame after the first is inset by one pixel on every side; the first
                    // decrement keeps the outer stroke inside the box.
                    w -= 1; h -= 1;
                    for(int i = 0; i < frames.length; i++){
                        if (i > 0){ x += 1; w -= 2; y += 1; h -= 2; }
                        g.setColor(frames[i]); g.strokeRoundRect(x, y, w, h, cornerRadius, cornerRadius);
                    }
                }
            } else {
                PanelRenderer.drawItemSlot(g, null, fillIndex, 0, x, y, w, h);
            }
        }
    }

    public boolean isDisabled() {   return true;  }
    public int getScrollOffset() {     return scrollOffset;   }
    public void setStyleIndex(byte style) {    styleIndex = style;    }
    public final boolean isStatic() {    return false;  }
    public int getCount() {    return count;   }
    public void setPadding(byte pad) {     padding = pad;  }
}
