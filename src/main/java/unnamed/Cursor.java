/*
 * Mutable record of a slot index, starting at -1, and a rectangle.
 */
package unnamed;

public final class Cursor {
    public int index = -1;
    public int posX;
    public int posY;
    public int width;
    public int height;
}
