/*
 * Stores a rectangle linked to another through next; set also keeps x and y packed as (x << 16) +
 * y, and width + height as extent.
 */
package unnamed;

public final class Region {
    public Region next;

    public int x, y;
    public int width, height;

    public int packed;
    public int extent;

    public void set(int x, int y, int width, int height) {
        this.packed = (x << 16) + y;
        this.width = width;
        this.height = height;
        this.extent = width + height;
        this.x = x;
        this.y = y;
    }
}
