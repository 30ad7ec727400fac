/*
 * Holds a cursor position in static fields and reports whether a point falls on the cursor image
 * drawn there; hitTest just forwards to hitTestRegion.
 */
package unnamed;

public class HitRegion {
    /**
     * −1 means no cursor is drawn. After clear, hitTestRegion always returns 0.
     */
    public static int cursorX = -1;
    public static int cursorY = -1;
    public static Bounds mapRegion = new Bounds();

    public static int hitTest(int x, int y) {
        return hitTestRegion(x, y);
    }

    public static void clear() {
        cursorX = -1;
        cursorY = -1;
    }

    // 点落在以(cursorX, cursorY)为左上角、屏幕尺寸的区域内时返回1
    public static int hitTestRegion(int x, int y) {
        // The test box is the cursor image's own width and height, with the cursor as its top-left
        // corner.
        if (cursorX != -1 && cursorY != -1 && TouchController.pointInRect(x, y, cursorX, cursorY, Game.cursorImage.getWidth(), Game.cursorImage.getHeight())) {
            return 1;
        } else {
            return 0;
        }
    }
}
