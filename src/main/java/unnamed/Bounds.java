/*
 * Holds a rectangle, given by its top-left corner, width and height, with an optional image. Both
 * constructors go through setRectWithImage. setRect changes only the rectangle and leaves image as
 * it was.
 */
package unnamed;

public class Bounds {
    
    
    public Image image;

    public int height;

    public int width;

    public int x;

    public int y;

    public Bounds() {
        setRectWithImage(null, 0, 0, 0, 0);
    }

    public Bounds(Image image2, int x2, int y2, int w, int h) {
        setRectWithImage(image2, x2, y2, w, h);
    }

    public void setRect(int x2, int y2, int w, int h) {
        x = x2;
        y = y2;
        width = w;
        height = h;
    }

    public void setRectWithImage(Image img, int x2, int y2, int w, int h) {
        image = img;
        x = x2;
        y = y2;
        width = w;
        height = h;
    }
}
