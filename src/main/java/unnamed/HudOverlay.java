/*
 * Draws a minimap in the top-right corner. A grid of blocked and free map cells, scaled by
 * `scale`, is split into top and bottom images by rebuildBackground, which also empties the sprite
 * list. drawHud paints those images, the listed sprite markers and the player's marker inside the
 * map's clip, then the status text and Game.drawStatus below it without that clip. drawHud reads
 * the top image's height unchecked, so rebuildBackground must have run before drawHud while flag
 * 64 is set. Sprites are found and removed by their timestamp.
 */
package unnamed;

public class HudOverlay {
    public static Image topBackground;
    public static Image bottomBackground;
    public static ObjectVector sprites = new ObjectVector();
    public static Piece hudSprite;
    /**
     * Screen pixels per map cell, used both when scaling the background and when placing markers.
     */
    public static int scale;
    static {
        // The marker drawn at the player's cell on every HUD draw.
        hudSprite = new Piece(); hudSprite.setFrame(0xff); hudSprite.setState(1);
        HudOverlay.scale = 2;
    }

    /**
     * Returns -1 without drawing when flag 64 is not set, otherwise the map's left x. With 40
     * columns, scale 2 and a screen 800 wide, hudX is 800 - 80 - 5 = 715.
     */
    public static int drawHud(GraphicsContext g) {
        if (!Game.hasFlag(64)) { return -1; }

        int mapWidth = TileScroller.mapCols * scale;
        int mapHeight = TileScroller.mapRows * scale;
        int hudX = GameView.width - mapWidth - 5;
        if(topBackground != null) {
            g.drawImageAligned(topBackground, hudX, 2, 0);
        }
        if(bottomBackground != null) {
            // The bottom half sits directly under the top half.
            g.drawImageAligned(bottomBackground, hudX, 2 + topBackground.getHeight(), 0);
        }
        g.setColor(0x000000);
        // The clip and the map hit region cover the same rectangle, 2 left of the map and 3 larger
        // than it in each dimension.
        g.clipTo(hudX - 2, 0, mapWidth + 3, mapHeight + 3);
        HitRegion.mapRegion.setRectWithImage(null, hudX - 2, 0, mapWidth + 3, mapHeight + 3);

        for (int j = 0; j < sprites.size(); j++) {
            ((Piece) HudOverlay.sprites.elementAt(j)).draw(g, hudX, 2, scale);
        }

        hudSprite.setCell(Game.player.posX, Game.player.posY);
        hudSprite.draw(g, hudX, 2, scale);
        // The status text and lines go below the map, outside its clip.
        g.setClip(0, 0, GameView.width, GameView.height);

        int textY = 2 + topBackground.getHeight();
        if(bottomBackground != null){ textY += bottomBackground.getHeight(); }
        // The status text is right-aligned 10 pixels from the screen edge, with a black copy one
        // pixel right and down as a shadow.
        final int textWidth = ScrollBox.primaryFont.stringWidth(Game.statusText);
        final int savedColor = g.getColor();
        g.setColor(0x000000);
        g.drawTextAligned(Game.statusText, GameView.width - textWidth + 1 - 10, textY + 10, 0);
        g.setColor(0xFFFFFFFF);
        g.drawTextAligned(Game.statusText, GameView.width - textWidth - 10, textY + 9, 0);
        g.setColor(savedColor);
        // Game.drawStatus starts one line below the status text.
        Game.drawStatus(g, textY + ScrollBox.primaryFont.getLineHeight());

        return hudX;
    }

    /**
     * Linear search that returns the first sprite with a matching timestamp, or null.
     */
    public static Piece findSprite(long timestamp) {
        if(sprites.size() < 1) {
            return null;
        }
        for(int i = -1; ++i < sprites.size();) {
            final Piece spriteTmp = (Piece) sprites.elementAt(i);
            if(spriteTmp.timestamp == timestamp) {
                return spriteTmp;
            }
        }

        return null;
    }

    public static void clearSprites() {
        if(sprites.size() > 0){ sprites.removeAllElements(); }
    }

    /**
     * Removes only the first sprite with a matching timestamp.
     */
    public static void removeSprite(long timestamp) {
        final int count = sprites.size();
        for(int i = 0; i < count; i++) {
            Piece sprite = (Piece) sprites.elementAt(i);
            if(sprite.timestamp == timestamp) {
                sprites.removeElementAt(i);
                return;
            }
        }
    }

    public static void addSprite(Piece sprite) {
        sprites.addElement(sprite);
    }

    /**
     * Rows are split at rows >> 1, so with 7 rows the top image has 3 and the bottom 4. Blocked
     * and free cells get different colours, and each half is scaled by `scale`. The sprite list is
     * cleared at the end, so markers must be added again after a rebuild.
     */
    public static void rebuildBackground() {
        int rows =  TileScroller.mapRows;
        int cols = TileScroller.mapCols;
        int[] pixels = new int[((rows) >> 1) * cols];
        int k = 0;
        for(; k < (rows >> 1); k++) {
            for(int col = 0; col < cols; col++) {
                if(Game.isBlocked(col, k)) {
                    pixels[k * cols + col] = 0x6f99ccff;
                } else {
                    pixels[k * cols + col] = 0x6f000000;
                }
            }

        }
        topBackground = null;
        topBackground = Image.fromPixels(pixels, cols, rows >> 1, true);
        topBackground = new Image(BitmapUtil.scaleBitmap(topBackground.getBitmap(), scale));
        pixels = new int[cols * (rows - (rows >> 1))];
        int l = k;
        for(; l < rows ; l++) {
            for(int j1 = 0; j1 < cols; j1++) {
                if(Game.isBlocked(j1, l)) {
                    // Row l is written at (l - rows/2) * cols, so the bottom buffer starts at
                    // index 0.
                    pixels[l * cols + j1 - (rows >> 1) * cols] = 0x6f99ccff;
                } else {
                    pixels[l * cols + j1 - (rows >> 1) * cols] = 0x6f000000;
                }
            }
        }
        bottomBackground = null;
        bottomBackground = Image.fromPixels(pixels, cols, rows - (rows >> 1), true);
        bottomBackground = new Image(BitmapUtil.scaleBitmap(bottomBackground.getBitmap(), scale));
        clearSprites();
    }
}
