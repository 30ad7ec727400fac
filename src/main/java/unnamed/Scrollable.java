package unnamed;

/**
 * Marks a widget whose content scrolls.
 */
public interface Scrollable {
}
