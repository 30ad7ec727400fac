package unnamed;

/**
 * The open forms over the scene: render paints them through the page manager (Game.ui), and
 * reset closes them all.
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
