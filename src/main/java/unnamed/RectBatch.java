/*
 * Collects queued rectangles in the static pendingRects list, each an int array of x, y, width and
 * height. flushRects strokes them all in red, restores the previous color and empties the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RectBatch {
    public static List pendingRects = new ArrayList();

    public static void flushRects(GraphicsContext canvas) {
        List rects = pendingRects;
        if (rects.isEmpty()) {
            return;
        }
        int prevColor = canvas.getColor();
        canvas.setPaintColor(Color2.RED);
        Iterator i = rects.iterator();
        while (i.hasNext()) {
            int[] params = (int[]) i.next();
            canvas.strokeRect(params[0], params[1], params[2], params[3]);
        }
        canvas.setColor(prevColor);
        rects.clear();
    }
}
