/*
 * A container whose children are rows of cells, each cell holding widgets. findChild moves focus
 * vertically between rows. draw sizes the panel from its "w" and "h" attributes, either as a
 * number doubled or as a percentage of the parent's inner size, lays the children top to bottom,
 * and grows the height to fit them. readAttributes reads those attributes and the child tags up to
 * the closing "tb". It then builds a border Sprite from the "bt" value, so that value must be read
 * first.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public final class Panel extends ContainerElement {
    /**
     * highlightStyle comes from "ln"; width and height hold the raw "w" and "h" strings.
     */
    public String highlightStyle = "l", width, height;
    /**
     * -32768 marks a size not yet resolved.
     */
    public int resolvedWidth = -32768, resolvedHeight = -32768;
    public boolean wrapped = false;

    /**
     * In draw, padX is the vertical inset and padY the horizontal one, while maxWidth holds the
     * measured content height.
     */
    public Panel(Widget parent) { this.parent = parent; heightHint = 2; padX = 2; padY = 20; maxWidth = -32768; wrapped = false; }

    /**
     * Moves focus to the same cell index in the row before (dirFlag 0) or after (dirFlag 1). It
     * returns that cell's first child if it can take focus, and otherwise defers to the parent. from
     * must sit two ContainerElement levels below one of this panel's rows.
     */
    @Override public final Widget findChild(Widget from, byte dirFlag) {
        ContainerElement hwidget = (ContainerElement) from.parent;
        final ContainerElement grandParent = (ContainerElement) hwidget.parent;
        // i is the cell's column within its row, and i2 is the row's index in this panel.
        int i = grandParent.indexOf(hwidget);
        int i2 = indexOf(grandParent);
        switch (dirFlag) {
            default:
                break;
            case 0:
                int j = i2;
                for( ; j >= 0; ) {
                        if (j >= 0 && count > 0) {
                            // j is decremented before use, so the search starts at the row above
                            // and keeps going upward.
                            j--;
                            hwidget = (ContainerElement) getChild(j);
                            if (hwidget != null && hwidget.getChild(i) != null){
                                hwidget = (ContainerElement) hwidget.getChild(i);
                                if (hwidget != null && hwidget.count > 0 && hwidget.getChild(0).canFocus()) {
                                    return (hwidget.getChild(0));
                                }
                            }
                        }
                }
                break;
            case 1:
                int k = i2;
                for(  ; k < count; ) {
                        // k is incremented before the test, so the search starts at the row below
                        // and ends past the last row.
                        if (++k < count && count > 0) {
                            hwidget = (ContainerElement) getChild(k);
                            if (hwidget != null && hwidget.getChild(i) != null){
                                hwidget = (ContainerElement) hwidget.getChild(i);
                                if (hwidget != null && hwidget.count > 0 && hwidget.getChild(0).canFocus()) {
                                    return hwidget.getChild(0);
                                }
                            }
                        }
                }
                break;
        }
        // Reached when no row in that direction has a focusable widget at that column.
        return parent.findChild(this, dirFlag);
    }

    /**
     * A hidden panel returns the box unchanged without laying out its children. The width is
     * resolved once and cached: "50%" of an inner width of 600 gives 300, and "100" gives 200.
     * With padY 20 the content width is then 300 - 40 = 260, and posX centres the panel, here 150
     * past the parent's left.
     */
    @Override public final ScrollBox draw(GraphicsContext g, ScrollBox _scrollBox) {
        if (!visible) {
            return _scrollBox;
        }
        addOffset();

        if (parent != null) {
            if (width != null) {
                if (resolvedWidth == -32768) {
                    if (width.indexOf('%') < 0) {
                        resolvedWidth = Short.parseShort(width) * 2;
                    } else {
                        resolvedWidth = parent.innerW * Integer.parseInt(width.substring(0, width.indexOf('%'))) / 100;
                    }
                }
                widthHint = resolvedWidth;
                innerW = widthHint - (padY * 2);
                posX = parent.bottom + ((parent.innerW - widthHint) >> 1);
                super.bottom = posX + padY;
            } else {
                widthHint = parent.innerW;
                innerW = widthHint - (padY * 2);
                posX = parent.bottom + ((parent.innerW - widthHint) >> 1);
                super.bottom = posX + padY;
            }
            // After the first draw resolvedHeight always holds the last height, so "h" is parsed
            // only once. Because heightHint only ever grows to fit the content, the panel never
            // shrinks between draws.
            if (height != null) {
                if (resolvedHeight == -32768) {
                    if (height.indexOf('%') >= 0) {
                        resolvedHeight = parent.innerH * Integer.parseInt(this.height.substring(0, height.indexOf('%'))) / 100;
                    } else {
                        resolvedHeight = Short.parseShort(this.height) * 2;
                    }
                    heightHint = resolvedHeight;
                    innerH = heightHint - (padX * 2);
                } else {
                    heightHint = resolvedHeight;
                    innerH = heightHint - (padX * 2);
                }
            }
        }
        _scrollBox.offsetX = posX;
        // Any pending top margin is folded into the cursor and cleared before the panel claims its
        // top.
        _scrollBox.itemY += _scrollBox.marginTop;
        _scrollBox.marginTop = 0;

        posY = _scrollBox.itemY;
        _scrollBox.itemY = super.right = posY + padX;

        final int rootType = super.getRoot().type;
        for(int i = 0; i < count; i++) {
            _scrollBox = getChild(i).layout(g, _scrollBox);
            // Root types 2 and 4 add 5 pixels after every child.
            if (rootType == 2 || rootType == 4) {
                _scrollBox.itemY += 5;
            }
        }

        // The content height includes the trailing margin and the bottom inset: with posY 100,
        // itemY 180, margin 0 and padX 2 it is 82.
        maxWidth = (_scrollBox.itemY + _scrollBox.marginTop - posY);
        maxWidth += padX;
        if (maxWidth > heightHint) {
            heightHint = resolvedHeight = maxWidth;
        } else {
            resolvedHeight = maxWidth = heightHint;
        }
        // The next sibling starts just below the panel's final height.
        _scrollBox.itemY = posY + heightHint;

        removeOffset();
        return _scrollBox;
    }

    @Override public final void readAttributes(Tokenizer xt) {
        tagDepth = xt.depth;
        final int nbattr = xt.count;
        readName(xt);
        for(int k = 0; k < nbattr; k++) {
            String _key = xt.getAttributeName(k), _value = xt.getAttributeValue(k);
            if ("ln".equals(_key)) {
                highlightStyle = _value;
            } else if ("w".equals(_key)) {
                width = _value;
            } else if ("h".equals(_key)) {
                height = _value;
            } else if ("c".equals(_key)) {
                // An empty or null "c" or "bt" value leaves the field unchanged; "c" is parsed as
                // hexadecimal.
                if (_value != null && !"".equals(_value)) {
                    index = Integer.parseInt(_value, 16);
                }
            } else if ("bt".equals(_key)) {
                if (_value != null && !"".equals(_value)) {
                    align = Byte.parseByte(_value);
                }
            } else if ("xp".equals(_key)) {
                padY = Short.parseShort(_value);
            }
        }

        // read sub-node to find items
        String tag;
        do {
            xt.next();
            tag = xt.name;
            if (xt.eventType == XmlPullParser.START_TAG) {
                parseTag(xt);
                xt.require(XmlPullParser.END_TAG, null, tag);
            }
        } while (xt.eventType != XmlPullParser.END_TAG || !xt.name.equals("tb") || tagDepth != xt.depth);
        border = Sprite.createWithFill(align);
    }

    @Override public void measure() { }
}
