package unnamed;

/**
 * Opens the form templates the client shows itself, by name, from assets.
 */
public final class Popups {
    public static void show(String name) {
        Game.ui.setContent(Clock.loadTemplate(name));
    }
}
