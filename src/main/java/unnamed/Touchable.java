package unnamed;

/**
 * An area that answers whether a touch point falls in it.
 */
public interface Touchable {
    boolean contains(int x, int y);
}
