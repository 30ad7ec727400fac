package unnamed;

/**
 * Marks a widget that takes taps.
 */
public interface Clickable {
}
