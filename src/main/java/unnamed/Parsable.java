package unnamed;

/**
 * Marks a widget read from markup.
 */
public interface Parsable {
}
