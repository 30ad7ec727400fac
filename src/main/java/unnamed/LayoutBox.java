/*
 * Parses one table cell from a pull parser, storing its width, colour, border kind, alignment and
 * text, then reads child content up to the cell's own closing td tag. Drawing paints the cell
 * background. It adds a highlight background when the grandparent Panel's style starts with g and
 * a link inside the cell has focus. It then passes the shared ScrollBox through each child's
 * layout in order and returns it.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class LayoutBox extends ContainerElement {
    public String text;
    public short width = 0;
    /**
     * Set to 1 after a percent width and 2 after a plain number, and reset to 0 when the number
     * fails to parse.
     */
    public byte widthUnit = 0;

    public LayoutBox(Widget parent) {
        // Short.MIN_VALUE replaces the field initializer's 0 until a w attribute is read.
        this.width = Short.MIN_VALUE;
        this.widthUnit = 0;
        this.heightHint = 0;
        this.parent = parent;
        this.padY = 1;
        this.padX = 0;
    }

    @Override
    public final ScrollBox draw(GraphicsContext g, ScrollBox box) {
        if (!visible) {
            return box;
        }
        PanelRenderer.drawWidgetBackground(g, this, kind, index, posX, posY, widthHint, heightHint);
        String lnk = ((Panel) this.parent.parent).highlightStyle;
        if (lnk.startsWith("g") && this.hasLinkTo()) {
            // Field 1 of the style gives the border type, or 6 when it is absent or empty. Field 2
            // gives a hex colour, or 3099199 when absent. The highlight is drawn at the box's
            // current offsetX and itemY rather than at posX and posY.
            String color = Clock.getField(lnk, 1);
            byte borderType = color == null || color.length() <= 0 ? (byte) 6 : Byte.parseByte(color);
            color = Clock.getField(lnk, 2);
            int highlight = color == null || color.length() <= 0 ? 3099199 : Integer.parseInt(color, 16);
            PanelRenderer.drawWidgetBackground(g, this, borderType, highlight, box.offsetX, box.itemY, widthHint, heightHint);
        }
        int i;
        // Alignment 1 centres the children. If their widths sum to 60 in a widthHint of 100, x
        // shifts by 20.
        if (this.align == 1) {
            i = 0;
            for (int y = 0; y < count; ++y) {
                i += getChild(y).getNaturalWidth();
            }
            if (i < widthHint) {
                box.offsetX += (widthHint - i) >> 1;
            }
        }
        for (i = 0; i < count; ++i) {
            box = getChild(i).layout(g, box);
        }
        box.marginTop += padX;
        return box;
    }

    @Override
    public final void readAttributes(Tokenizer g) {
        // The depth is kept so the loop at the end stops only at this cell's own td end tag, not
        // at one inside a nested table.
        tagDepth = g.depth;
        readName(g);
        int attributeCount = g.count;
        readName(g);
        for (int i = 0; i < attributeCount; ++i) {
            String key = g.getAttributeName(i);
            String attr = g.getAttributeValue(i);

            if (key.equals("w") && attr != null) {
                attr = attr.trim();
                if (attr.length() != 0) {
                    try {
                        int value;
                        if (attr.indexOf('%') >= 0) {
                            // The last character is taken to be the percent sign. A value of 100
                            // or more continues the loop before width is written, so widthUnit
                            // becomes 1 while width keeps its previous value.
                            String s = attr.substring(0, attr.length() - 1);
                            this.widthUnit = 1;
                            value = Integer.parseInt(s);
                            if (value >= 100) {
                                continue;
                            }
                        } else {
                            this.widthUnit = 2;
                            value = Integer.parseInt(attr);
                            // Plain widths of 100 or less are multiplied by 4, so "40" becomes
                            // 160, while "150" stays 150. A number that fails to parse is caught
                            // and only widthUnit is reset.
                            if (value <= 100) {
                                value = (int) (value * 2.0F * 2.0F);
                            }
                        }
                        width = (short) value;
                    } catch (Exception ex) {
                        widthUnit = 0;
                    }
                    continue;
                }
            }

            if ("c".equals(key)) {
                index = Integer.parseInt(attr, 16);
            } else if ("bt".equals(key)) {
                kind = Byte.parseByte(attr);
            } else if ("pl".equals(key)) {
                // min gives alignment 1, the centring case in draw; s gives 2 and r gives 3, and
                // any other value leaves align unchanged.
                if (attr.equals("min")) {
                    align = 1;
                } else if (attr.equals("s")) {
                    align = 2;
                } else if (attr.equals("r")) {
                    align = 3;
                }
            } else if ("txt".equals(key)) {
                this.text = g.getAttributeValue(null, "txt");
            }
        }
        do {
            g.next();
            String name = g.name;
            this.parseText(g);

            // parseTag must leave the parser on the end tag of the element it started on, because
            // require checks that name right afterwards.
            if (g.eventType == XmlPullParser.START_TAG) {
                this.parseTag(g);
                g.require(XmlPullParser.END_TAG, null, name);
            }
        } while (g.eventType != XmlPullParser.END_TAG || !g.name.equals("td") || tagDepth != g.depth);
    }

    @Override
    public void measure() {
    }

    public boolean hasLinkTo() {
        // A fresh list of the links under this cell is built on every call and compared by
        // identity with the root's focused item.
        ObjectVector vector = ContainerElement.collectLinks(this, new ObjectVector());

        for (int i = 0; i < vector.size(); i++) {
            if (getRoot().focusItem == vector.elementAt(i)) {
                return true;
            }
        }
        return false;
    }
}
