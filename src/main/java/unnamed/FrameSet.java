/*
 * Lays out a row of side-by-side frames parsed from a frameset element. fitTo sizes the set
 * against a parent and setPosition places it. layoutWith runs layoutChildren, which gives each
 * frame a width from its w attribute or an equal share of the space left, then gives every frame
 * the tallest one's height. layoutSelf repaints with those stored sizes through draw, between the
 * border's background and frame passes, and adjustHeight measures the content offscreen to shrink
 * the set's height.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class FrameSet extends ContainerElement {
    public int anchorY;
    public String name;
    public String widthAttr;
    public String heightAttr;
    /**
     * Half of the parent's inner height, set by fitTo; the upper bound for the set's height in
     * fitTo and adjustHeight.
     */
    public short halfHeight;
    public ScrollBox bounds;

    public FrameSet(Widget parent) {
        halfHeight = 0;
        bounds = new ScrollBox();
    }

    public ScrollBox layoutChildren(GraphicsContext m, ScrollBox box, boolean flag) {
        int p = box.itemY;
        if (count <= 0) {
            return box;
        }
        int[] a = new int[count];
        int accWidth = 0;
        int cellnum = 0;
        Frame frame;
        for (int i = 0; i < count; i++) {
            frame = (Frame) getChild(i);
            if (frame.widthAttr != null) {
                // Width is a pixel count or a percentage of innerW: with innerW 200, "30%" gives
                // 200*30/100 = 60.
                if (frame.widthAttr.indexOf('%') < 0) {
                    a[i] = Short.parseShort(frame.widthAttr);
                } else {
                    String ws = frame.widthAttr.substring(0, frame.widthAttr.indexOf('%'));
                    a[i] = this.innerW * Integer.parseInt(ws) / 100;
                }
                accWidth += a[i];
                cellnum++;
                frame.widthHint = a[i];
            }
        }

        // frames without a width share the remaining space
        int restnum = count - cellnum;
        if (restnum > 0) {
            // Example: innerW 200, one frame fixed at 60 and three unsized gives x = 140, j1 = 46
            // and k1 = 2, so the first unsized frame gets 48 and the other two get 46.
            int x = innerW - accWidth;
            int j1 = x / restnum;
            int k1 = x % restnum;
            for (int i = 0; i < count; i++) {
                frame = (Frame) getChild(i);
                if (a[i] == 0) {
                    a[i] = j1;
                    if (k1 != 0) {
                        a[i] += k1;
                        k1 = 0;
                    }
                    frame.widthHint = a[i];
                }
            }
        }

        // Children are placed left to right from the content left edge, bottom, which setPosition
        // sets 2 pixels inside posX.
        int x = bottom;
        int i1 = 0;
        Widget child;
        for (int i = 0; i < count; i++) {
            child = getChild(i);
            child.posX = (short) x;
            child.posY = p;
            // Each child's content origin is its corner plus padding: bottom takes the x and right
            // takes the y.
            child.bottom = (short) (child.posX + child.padY);
            child.right = (short) (child.posY + child.padX);
            child.innerW = (short) (child.widthHint - child.padY * 2);
            x += child.widthHint;
            box.offsetX = child.bottom;
            box.itemY = child.right;
            box.marginTop = 0;
            // layout measures and draws the child; the returned itemY plus marginTop marks the
            // lowest point it reached.
            box = child.layout(m, box);
            // Height below the row top, at least 1: with p 10, itemY 30 and marginTop 5, j is 25.
            int j = (box.itemY + box.marginTop) - p;
            if (j < 1) {
                j = 1;
            }
            if (i1 < j) {
                i1 = j;
            }
            // i1 is a running maximum, so at this point a child only gets the tallest height seen
            // so far; the next loop evens them out.
            child.heightHint = (short) i1;
            child.innerH = (short) (child.heightHint - child.padX * 2);
        }

        // give all frames the height of the tallest one
        for (int i = 0; i < count; i++) {
            child = getChild(i);
            if (child.heightHint != (short) i1) {
                child.heightHint = (short) i1;
                child.innerH = (short) (child.heightHint - child.padX * 2);
            }
        }

        // The set's height can only grow here. The returned box is rewound to the row top and
        // carries the whole row height in marginTop, so the caller treats the row as one block.
        i1 += padX;
        heightHint = i1 <= heightHint ? heightHint : (short) i1;
        box.itemY = p;
        box.marginTop = (short) i1;
        return box;
    }

    /**
     * Repaints without recomputing sizes: border background first, then the children through draw,
     * then the border frames on top.
     */
    public void layoutSelf(GraphicsContext m) {
        if (bounds == null) {
            bounds = new ScrollBox();
        }
        bounds.offsetX = bottom;
        bounds.itemY = anchorY;
        bounds.viewHeight = innerH;
        bounds.viewTop = right;
        if (border != null) {
            border.draw(m, posX, posY, widthHint, heightHint);
        }
        draw(m, bounds);
        if (border != null) {
            border.drawFrames(m, posX, posY, widthHint, heightHint);
        }
    }

    public void layoutWith(GraphicsContext m, boolean flag) {
        if (bounds == null) {
            bounds = new ScrollBox();
        }
        bounds.offsetX = bottom;
        bounds.itemY = anchorY;
        bounds.viewHeight = innerH;
        bounds.viewTop = right;
        layoutChildren(m, bounds, flag);
    }

    public int[] getBounds() {
        return new int[]{widthHint, heightHint};
    }

    /**
     * Repositions the children using their stored widthHint and lays each out again; widths and
     * heights are not recomputed, and the height reported in marginTop is only padX.
     */
    @Override
    public ScrollBox draw(GraphicsContext m, ScrollBox box) {
        int p = box.itemY;
        int q = 0;
        if (count <= 0) {
            return box;
        }

        int x = bottom;
        Widget child;
        for (int i = 0; i < count; i++) {
            child = getChild(i);
            child.posX = x;
            child.posY = p;
            child.bottom = (short) (child.posX + child.padY);
            child.right = (short) (child.posY + child.padX);
            x += child.widthHint;
            box.offsetX = child.bottom;
            box.itemY = child.right;
            box.marginTop = 0;
            box = child.layout(m, box);
        }

        q += padX;
        box.itemY = p;
        box.marginTop = (short) q;
        return box;
    }

    public void setSize(int i, int j) {
        widthHint = i;
        heightHint = j;
        // Inner sizes are 4 smaller, matching the 2-pixel inset that setPosition applies on each
        // side.
        innerW = i - 4;
        innerH = j - 4;
    }

    public void fitTo(Widget parent) {
        if (parent == null) {
            return;
        }
        int j = parent.innerW;
        int k = parent.innerH;
        // Example: a parent inner size of 240 by 300 gives halfHeight 150; w "50%" makes the width
        // 120, and with no h attribute the height of 300 is capped to 150.
        int i = k >> 1;
        halfHeight = (short) i;
        int l = j;
        int i1 = k;
        if (widthAttr != null) {
            if (widthAttr.indexOf('%') < 0) {
                l = Short.parseShort(widthAttr);
            } else {
                String ws = widthAttr.substring(0, widthAttr.indexOf('%'));
                l = (short) (Integer.parseInt(ws) * j / 100);
            }
        }
        if (heightAttr != null) {
            if (heightAttr.indexOf('%') < 0) {
                i1 = Short.parseShort(heightAttr);
            } else {
                String h = heightAttr.substring(0, heightAttr.indexOf('%'));
                i1 = (short) (k * Integer.parseInt(h) / 100);
            }
        }
        // Width is capped at the parent's inner width and height at half its inner height.
        setSize(l <= j ? l : j, i1 <= i ? i1 : (short) i);
    }

    public void setPosition(int i, int j) {
        posX = i;
        posY = j;
        bottom = posX + 2;
        right = posY + 2;
        // anchorY keeps the content top, which layoutSelf and layoutWith use as the starting
        // itemY.
        anchorY = right;
    }

    @Override
    public void readAttributes(Tokenizer m) {
        tagDepth = m.depth;

        readName(m);
        name = m.getAttributeValue(null, "n");
        widthAttr = m.getAttributeValue(null, "w");
        heightAttr = m.getAttributeValue(null, "h");
        String btv = m.getAttributeValue(null, "bt");
        if (btv != null) {
            align = Byte.parseByte(btv);
        }

        String tag;
        do {
            m.next();
            tag = m.name;
            if (m.eventType == XmlPullParser.START_TAG) {
                readFrame(m);
                m.require(XmlPullParser.END_TAG, null, tag);
            }
        } while (m.eventType != XmlPullParser.END_TAG || !m.name.equals("frameset") || tagDepth != m.depth);
        // A set without an n attribute is named "n".
        if (name == null) {
            name = "n";
        }

        border = Sprite.createWithFill(align);
    }

    public final void readFrame(Tokenizer m) {
        String tag = m.name;
        // Only frame children are kept. Frame.readAttributes consumes up to its own closing tag,
        // so the caller's END_TAG check then holds.
        if ("frame".equals(tag)) {
            Frame f = new Frame(this);
            f.readAttributes(m);
            addChild(f);
        }
    }

    public void adjustHeight() {
        // Lays out on an offscreen image the size of the game view only to measure the content
        // height.
        layoutWith(Image.create(GameView.width, GameView.height).getRenderer(), true);
        // Adds 4 for the inset. Both branches below end with heightHint = min(measured + 4,
        // halfHeight): with halfHeight 150, a measured 96 gives 100 and a measured 200 gives 150.
        bounds.marginTop += 4;
        if (bounds.marginTop <= heightHint) {
            heightHint = bounds.marginTop;
        }
        if (bounds.marginTop >= heightHint) {
            if (bounds.marginTop <= halfHeight) {
                heightHint = bounds.marginTop;
            } else {
                heightHint = halfHeight;
            }
        }
    }

    @Override
    public void measure() {
    }
}
