package unnamed;

/**
 * The open forms as the overlay sees them (the page manager under another name; Timer.base was
 * Clock.baseWidth): render paints them over the scene, reset closes them all.
 */
public final class Timer {
    public static void render(GraphicsContext g) {
        Game.ui.render(g);
    }

    public static void reset() {
        while (Game.ui.getTopLevel() != null) {
            Game.ui.closeCurrent();
        }
    }
}
