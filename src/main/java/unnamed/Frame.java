/*
 * Single column of a frameset. readAttributes takes its name, the raw w and h strings that
 * FrameSet resolves later, and the bt value for the border sprite, then hands each child event to
 * parseText and parseTag until its own closing tag. draw stacks its MenuCell children inside a
 * 2-pixel inset.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class Frame extends ContainerElement {

    public String widthAttr;
    public String heightAttr;

    public Frame(Widget parent) {
    }

    @Override
    public ScrollBox draw(GraphicsContext m, ScrollBox ln) {
        // Moves the start 2 pixels right and down; innerW loses 4, which keeps 2 pixels on each
        // side.
        ln.offsetX += 2;
        ln.itemY += 2;
        bottom = ln.offsetX;
        innerW = (short) (widthHint - 4);
        for (int i = 0; i < count; i++) {
            // Any child that is not a MenuCell fails this cast.
            MenuCell acol = (MenuCell) getChild(i);
            ln = acol.drawFocused(m, ln, false);
        }

        ln.itemY += 2;
        return ln;
    }

    @Override
    public void measure() {
    }

    @Override
    public void readAttributes(Tokenizer m) {
        tagDepth = m.depth;

        readName(m);

        widthAttr = m.getAttributeValue(null, "w");
        heightAttr = m.getAttributeValue(null, "h");
        String btv = m.getAttributeValue(null, "bt");
        if (btv != null) {
            align = Byte.parseByte(btv);
        }

        String tag;
        // Ends only at a closing frame tag at the starting depth, so deeper closing tags keep the
        // loop going.
        do {
            m.next();
            tag = m.name;
            parseText(m);
            if (m.eventType == XmlPullParser.START_TAG) {
                parseTag(m);
                m.require(XmlPullParser.END_TAG, null, tag);
            }
        } while (m.eventType != XmlPullParser.END_TAG || !m.name.equals("frame") || tagDepth != m.depth);
        border = Sprite.createWithFill(align);

    }

}
