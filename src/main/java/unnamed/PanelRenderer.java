package unnamed;

/**
 * Panel, frame and widget background drawing helpers.
 */
public class PanelRenderer {
    /* Colour bands for the nested frame outlines, one array per frame style. */
    public static final int[][] frameColors = {
        {3746862, 10016752, 7579581, 3746862},
        {0, 10016752, 0},
        {0, 7236463, 0},
        {0, 10016752, 0, 13881804},
        {10016752, 3746866},
        {3746866, 10255471, 8546142},
        {7255260, 0},
        {3746866, 12688514},
        {12688514, 0},
    };

    /**
     * Title label for the sect-select screen.
     */
    public static void drawSectSelectTitle(GraphicsContext g) {
        // Centred on half the view width, 10 pixels from the top.
        MessageOverlay.drawOutlinedText(g, GameView.width >> 1, 10, "\u9009\u62e9\u95e8\u6d3e", 0x98d7f0, 0, 0x11);
    }

    /**
     * Generic panel frame: filled rect with a dark line below it, plus
     * sprite tiles at the top-left and (mirrored) top-right corners.
     */
    public static void drawPanelFrame(GraphicsContext g, int bx, int by, int w, int h) {
        g.setColorRgb(139, 146, 146);
        g.fillRect(bx, by, w, h);
        g.setColorRgb(81, 88, 88);
        g.drawLine(bx, by + h + 1, bx + w, by + h + 1);

        Image spriteImage = Game.getImage(7);
        TileScroller.drawTileClipped(g, spriteImage, bx,           by + 2, 0, 0, 34, 23,  0);
        // The right tile starts at w - 35, so its 34 pixels end one pixel short of the right edge.
        // The last argument 2 draws it mirrored.
        TileScroller.drawTileClipped(g, Game.getImage(7), bx + w - 35, by + 2, 0, 0, 34, 23,  2);

        g.setColor(0);
    }

    /**
     * Labelled panel header: left/right sprite pieces, a filled header
     * bar with border lines, and the centred text via {@code drawBox}.
     */
    public static void drawLabeledPanel(GraphicsContext g, int px, int py, int w, int h, String text, boolean bothSides) {
        if (bothSides) {
            Image spriteImage = Game.getImage(7);
            TileScroller.drawTileClipped(g, spriteImage, px + 12,     py + 3, 41, 0, 26, 18,  0);
            TileScroller.drawTileClipped(g, Game.getImage(7), px + w - 35, py + 3, 41, 0, 26, 18,  2);
        }

        {
            Image spriteImage = Game.getImage(7);
            TileScroller.drawTileClipped(g, spriteImage, px + 42, py + 2, 34, 0, 7, 24,  0);
            TileScroller.drawTileClipped(g, Game.getImage(7), px + w - 48, py + 2, 34, 0, 7, 24,  2);
        }

        g.setColor(0x435c76);
        // The bar and its two border lines on each side span 24 rows (headerY - 2 to headerY +
        // 21), so this centres them in defaultHeight; e.g. 30 gives headerY = py + 4.
        int headerY = py + 1 + (UiComponent.defaultHeight - 24) / 2;
        // The bar starts after the 7-pixel left cap (42 + 7 = 49) and ends at px + w - 47, meeting
        // the mirrored right cap drawn at w - 48.
        g.fillRect(px + 49, headerY, w - 96, 20);
        g.setColor(0x5b9ad7);
        g.drawLine(px + 49, headerY - 1, px + 49 + (w - 96), headerY - 1);
        g.drawLine(px + 49, headerY + 20, px + 49 + (w - 96), headerY + 20);
        g.setColor(0);
        // These black lines sit just outside the light border lines, one row above and one row
        // below.
        g.drawLine(px + 49, headerY - 2, px + 49 + (w - 96), headerY - 2);
        g.drawLine(px + 49, headerY + 21, px + 49 + (w - 96), headerY + 21);

        int textCentreX;
        if (ScrollBox.mode == 0) {
            textCentreX = w / 2 + px + 2;
        } else {
            textCentreX = w / 2 + px + 2;
            // In any mode other than 0 the label is raised 4 pixels.
            py -= 4;
        }
        MessageOverlay.drawOutlinedText(g, textCentreX, py, text, 0xffc429, 0, 0x11);
        g.setColor(0);
    }

    /**
     * Paints the background matching the given widget kind (e.g. kind 4 =
     * filled box with outline, kind 18 = translucent rounded box).
     */
    public static void drawWidgetBackground(GraphicsContext g, Widget hint, int type, int color, int x, int y, int w, int h) {
        switch (type) {
            case 23: {
                g.setColor(color);
                g.fillRoundRect(x + 3, y + 2, w - 4, h - 4, 10, 10);
                break;
            }
            case 22: {
                g.setColor(0x403a31);
                g.setColor(0x9c6d51);
                g.fillRect(x + 10, y - 4, w - 10, h + 9);
                break;
            }
            case 51: {
                // Walks three parent levels up without failing; a null hint or a shorter chain
                // leaves the ancestor null.
                Widget p1 = hint == null ? null : hint.parent;
                Widget p2 = p1 == null ? null : p1.parent;
                Widget p4 = p2 == null ? null : p2.parent;
                if (p4 == null) {
                    g.setColor(-1);
                    g.setAlpha(200);
                    g.fillRoundRect(x, y, w, h, 10, 10);
                    break;
                }
                if (!(p4 instanceof Panel)) {
                    g.setColor(-1);
                    g.setAlpha(200);
                    g.fillRoundRect(x, y, w, h, 10, 10);
                    break;
                } else if (!((Panel)p4).highlightStyle.startsWith("l")) {
                    return;
                } else {
                    g.setColor(-1);
                    g.setAlpha(200);
                    // A Panel ancestor whose highlightStyle starts with "l" gets a fixed 595-pixel box,
                    // 102 pixels into an 800-pixel column centred in the view; e.g. width 1000
                    // puts it at x = 202.
                    g.fillRoundRect((GameView.width - 800) / 2 + 102, y, 595, h, 20, 20);
                    break;
                }
            }
            case 50: {
                Widget p1 = hint == null ? null : hint.parent;
                Widget p2 = p1 == null ? null : p1.parent;
                Widget p3 = p2 == null ? null : p2.parent;
                // Kind 50 draws only under a Panel three levels up whose highlightStyle starts with "l";
                // any other ancestor, or none, draws nothing.
                if (!(p3 instanceof Panel) || !((Panel)p3).highlightStyle.startsWith("l")) {
                    return;
                }
                g.setColor(-1);
                g.setAlpha(200);
                g.fillRoundRect(x, y, w, h, 20, 20);
                break;
            }
            case 18: {
                g.setColor(color);
                g.setAlpha(200);
                g.fillRoundRect(x, y, w, h, 10, 10);
                // Only a colour other than -1 gets the yellow outline.
                if (color != -1) {
                    g.setPaintColor(Color2.YELLOW);
                    g.strokeRoundRect(x, y, w, h, 10, 10);
                    break;
                }
                break;
            }
            case 5: {
                g.setColor(0xb0000000);
                g.setAlpha(200);
                g.fillRect(x - 6, y, w - 6, h - 2);
                break;
            }
            case 4: {
                g.setColorRgb(76, 77, 78);
                g.fillRect(x, y, w, h);
                g.setColor(color);
                // The outline uses w - 1 by h - 1, the same size drawColorBands gives its first
                // band.
                g.strokeRect(x, y, w - 1, h - 1);
                break;
            }
            case 28: {
                g.setColor(0);
                g.setAlpha(100);
                g.fillRoundRect(x, y, w, h, 6, 6);
                g.setColor(0xa6a6a6);
                // This outline is inset 2 pixels on every side of the fill.
                g.strokeRoundRect(x + 2, y + 2, w - 4, h - 4, 6, 6);
                break;
            }
            case 27: {
                g.setColor(0);
                g.setAlpha(100);
                g.fillRoundRect(x, y, w, h, 6, 6);
                g.setColor(0xffe952);
                g.strokeRoundRect(x + 2, y + 2, w - 4, h - 4, 6, 6);
                break;
            }
            case 24: {
                Image spriteImage = Game.getImage(35);
                spriteImage.doubleSize();
                int tileW = spriteImage.getWidth();
                int tileH = spriteImage.getHeight();
                // The clip leaves a 6-pixel margin at each side of the view.
                g.setClip(6, y - 7, GameView.width - 12, 500);
                // Tiles alternate between normal and mirrored
                for (int i = GameView.width / tileW + 1 - 1; i >= -1; i--) {
                    TileScroller.drawTileClipped(g, spriteImage, i * tileW + 6, y - 7, 0, 0, tileW, tileH, i % 2 == 0 ? 0 : 2);
                }
                break;
            }
        }
    }

    /**
     * Draws nested rectangle outlines, one per colour, each inset by one
     * pixel from the previous one.
     */
    public static void drawColorBands(GraphicsContext g, int[] colorBands, int x, int y, int w, int h) {
        // A null array draws nothing. Each later band is inset one pixel on every side, so with w
        // = 20 the outlines are 19, 17 and 15 wide.
        if (colorBands == null) return;
        int bandW = w - 1;
        int bandH = h - 1;
        for (int i = 0; i < colorBands.length; i++) {
            if (i > 0) {
                x++;
                bandW -= 2;
                y++;
                bandH -= 2;
            }
            g.setColor(colorBands[i]);
            g.strokeRect(x, y, bandW, bandH);
        }
    }

    /**
     * Rounded variant of {@code drawColorBands} without an alpha override.
     */
    public static void drawColorBandsSized(GraphicsContext g, int[] colorBands, int x, int y, int w, int h, int arcW, int arcH) {
        // An alpha of -1 leaves the current alpha as it is.
        drawColorBandsAlpha(g, colorBands, x, y, w, h, arcW, arcH, -1);
    }

    /**
     * Draws nested rounded rectangle outlines, one per colour, each inset
     * by one pixel; a non-negative alpha is applied to every band.
     */
    public static void drawColorBandsAlpha(GraphicsContext g, int[] colorBands, int x, int y, int w, int h, int arcW, int arcH, int alpha) {
        if (colorBands == null) return;
        int bandW = w - 1;
        int bandH = h - 1;
        for (int i = 0; i < colorBands.length; i++) {
            if (i > 0) {
                x++;
                bandW -= 2;
                y++;
                bandH -= 2;
            }
            g.setColor(colorBands[i]);
            // Any alpha above -1 is applied again before every band is drawn.
            if (alpha > -1) {
                g.setAlpha(alpha);
            }
            g.strokeRoundRect(x, y, bandW, bandH, arcW, arcH);
        }
    }

    /**
     * Draws the frame for the given slot kind; kinds 0 and 26 also get
     * corner sprites. The previous colour is restored at the end.
     */
    public static void drawItemSlot(GraphicsContext g, Widget hint, int type, int color, int x, int y, int w, int h) {
        int oldColor = g.getColor();
        switch (type) {
            case 0: {
                PanelRenderer.drawColorBandsSized(g, PanelRenderer.frameColors[0], x, y, w, h, 4, 4);
                break;
            }
            case 26: {
                PanelRenderer.drawColorBandsSized(g, PanelRenderer.frameColors[0], x, y, w, h, 4, 4);
                break;
            }
            case 1: {
                // The fill uses whatever colour is current on entry; the color argument is not
                // used here.
                g.fillRoundRect(x, y, w, h, 4, 4);
                PanelRenderer.drawColorBandsSized(g, PanelRenderer.frameColors[6], x, y, w, h, 4, 4);
                break;
            }
            case 28: {
                drawColorBandsSized(g, PanelRenderer.frameColors[2], x, y, w, h, 4, 4);
                break;
            }
            case 27: {
                drawColorBandsSized(g, PanelRenderer.frameColors[1], x, y, w, h, 4, 4);
                break;
            }
            case 35: {
                drawColorBands(g, PanelRenderer.frameColors[8], x, y, w, h);
                break;
            }
            case 29: {
                drawColorBands(g, PanelRenderer.frameColors[5], x, y, w, h);
                break;
            }
            case 30: {
                drawColorBands(g, PanelRenderer.frameColors[4], x, y, w, h);
                break;
            }
            // Kinds 32 and 33 share the same bands.
            case 33:
            case 32: {
                drawColorBands(g, PanelRenderer.frameColors[3], x, y, w, h);
                break;
            }
            case 34: {
                drawColorBands(g, PanelRenderer.frameColors[7], x, y, w, h);
                break;
            }
            case 4: {
                g.setColor(color);
                g.strokeRect(x, y, w - 1, h - 1);
                break;
            }
        }
        // Drawn after the bands so the 8x8 corner tiles sit over the frame corners. The right-hand
        // pair is mirrored.
        if (type == 0 || type == 26) {
            TileScroller.drawTileClipped(g, Game.getImage(0), x, y, 101, 12, 8, 8, 0);
            TileScroller.drawTileClipped(g, Game.getImage(0), x, y + h - 8, 109, 12, 8, 8, 0);
            TileScroller.drawTileClipped(g, Game.getImage(0), x + w - 8, y, 101, 12, 8, 8, 2);
            TileScroller.drawTileClipped(g, Game.getImage(0), x + w - 8, y + h - 8, 109, 12, 8, 8, 2);
        }
        g.setColor(oldColor);
    }
}
