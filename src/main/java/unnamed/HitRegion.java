package unnamed;

public class HitRegion {
    /**
     * −1 means no press is recorded. After clear, hitTestRegion always returns 0.
     */
    public static int downX = -1;
    public static int downY = -1;
    public static Bounds pointer = new Bounds();

    public static int hitTest(int x, int y) {
        return hitTestRegion(x, y);
    }

    public static void clear() {
        downX = -1;
        downY = -1;
    }

    // 点落在以(downX, downY)为左上角、屏幕尺寸的区域内时返回1
    public static int hitTestRegion(int x, int y) {
        if (downX != -1 && downY != -1 && TouchController.pointInRect(x, y, downX, downY, Game.cursorImage.getWidth(), Game.cursorImage.getHeight())) {
            return 1;
        } else {
            return 0;
        }
    }
}
