/*
 * Base class for a UI tree built from markup. Each widget parses its own attributes from a pull
 * parser and is measured and drawn through layout. Its parent link serves findChild, root lookup
 * and offset changes. Static helpers build one widget from an XML stream by its root tag and wrap
 * text into lines by pixel width, breaking after spaces, around CJK characters and at backticks.
 */
package unnamed;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public abstract class Widget {

    /** Predefined colour schemes, ten colours each. */
    public static final int[][] COLOR_SCHEMES = {{15109601, 9381250, 9276813, 15100382, 3147832, 16777215, 13500897, 12539291,
            16777215, 11744422},
            {14333035, 10315041, 5111295, 15504158, 5846820, 2424832, 16747520, 16753924, 6952704, 10637312},
            {8249855, 884159, 16777214, 962047, 11617, 466746, 3970283, 5607615, 343937, 32193},
            {8225169, 3883345, 16777214, 5923964, 2434841, 2236962, 4605510, 8424596, 16753944, 4605510},
            {13051685, 5706772, 16777215, 13051685, 6115133, 0, 14992896, 13553358, 16753944, 5706772}};

    public int innerW;
    public int innerH;
    public boolean dirty;
    public int heightHint;
    public int widthHint;
    public short minX;
    public int posX;
    public int posY;
    public short padY;
    public short padX;
    public byte align;
    public int maxH;
    public int maxWidth;
    public String title;
    public boolean visible;
    public Widget parent;
    public byte kind;
    public int index;
    public String tag;
    public int depth;

    public Sprite border;
    public String label;
    public int[][] hitRects;
    public int bottom;
    public int right;
    public int offX;
    public int offY;
    public int spanW;
    public int spanH;

    public String content;

    /**
     * Short.MIN_VALUE marks sizes and coordinates as unset; index, depth and align start at -1,
     * padding starts at 0, and the widget starts visible.
     */
    public Widget() {
        label = null;
        kind = 0;
        index = -1;
        dirty = false;
        depth = -1;
        align = -1;
        parent = null;
        tag = null;
        content = null;
        visible = false;
        title = null;
        hitRects = null;
        padX = 0;
        padY = 0;
        maxWidth = Short.MIN_VALUE;
        minX = Short.MIN_VALUE;
        posX = Short.MIN_VALUE;
        posY = Short.MIN_VALUE;
        maxH = Short.MIN_VALUE;
        widthHint = Short.MIN_VALUE;
        heightHint = Short.MIN_VALUE;
        bottom = Short.MIN_VALUE;
        right = Short.MIN_VALUE;
        innerW = Short.MIN_VALUE;
        innerH = Short.MIN_VALUE;
        visible = true;
        tag = null;
        parent = null;
        content = null;
        title = null;
        dirty = false;
        padX = 0;
        padY = 0;
    }

    /**
     * Stops at the first closing tag with that name, whatever its depth.
     */
    public static void skipTo(Tokenizer m, String s) {
        while (!s.equals(m.name) || m.eventType != XmlPullParser.END_TAG) {
            m.next();
        }
    }

    public boolean hasFocus() {
        return false;
    }

    /**
     * Delegates up the parent chain and returns null once there is no parent.
     */
    public Widget findChild(Widget widget, byte direction) {
        if (parent != null) {
            return parent.findChild(widget, direction);
        } else {
            return null;
        }
    }

    public abstract void measure();

    public boolean isVisible() {
        return visible;
    }

    public boolean canFocus() {
        return false;
    }

    public boolean canHandle(int i, int j) {
        return false;
    }

    public int getNaturalWidth() {
        return 0;
    }

    public char getChar() {
        return '\0';
    }

    public abstract ScrollBox draw(GraphicsContext g, ScrollBox bnobject);

    public void setTitle(String s) {
        title = s;
    }

    public void setWidthHint(int i) {
        widthHint = i;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public int getSelected() {
        return -1;
    }

    /**
     * Matches on tag, which readName takes from the nm attribute; the base version checks only
     * this widget.
     */
    public Widget findById(String s) {
        if (tag != null && tag.equals(s)) {
            return this;
        } else {
            return null;
        }
    }

    public void onKey(int i) {
    }

    public void onDepth(int i) {
    }

    public void onTap(int i, int j) {
    }

    public void activate() {
    }

    /**
     * The topmost widget must be a UiComponent, or this cast throws.
     */
    public final UiComponent getRoot() {
        if (parent != null) {
            return parent.getRoot();
        } else {
            return (UiComponent) this;
        }
    }

    public void readAttributes(Tokenizer tokenizer) {
    }

    /**
     * Adds this widget's span and offset to the parent's inner size and content origin.
     * removeOffset subtracts the same amounts, so a matched pair leaves the parent as it was.
     */
    public void addOffset() {
        if (parent == null) {
            return;
        } else {
            parent.innerW += spanW;
            parent.innerH += spanH;
            parent.bottom += offX;
            parent.right += offY;
            return;
        }
    }

    public void removeOffset() {
        if (parent == null) {
            return;
        } else {
            parent.innerW -= spanW;
            parent.innerH -= spanH;
            parent.bottom -= offX;
            parent.right -= offY;
            return;
        }
    }

    public final void readName(Tokenizer tokenizer) {
        tag = tokenizer.getAttributeValue(null, "nm");
    }

    /**
     * Order matters: measure runs before the sizes are read, then the border background is drawn,
     * then the content, then the border frames over it. A null box is returned unchanged.
     */
    public final ScrollBox layout(GraphicsContext gc, ScrollBox box) {
        if (box == null) {
            return box;
        }
        measure();
        posY = box.itemY;
        if (border != null) {
            border.draw(gc, posX, posY, widthHint, heightHint);
        }
        box = draw(gc, box);
        if (border != null) {
            border.drawFrames(gc, posX, posY, widthHint, heightHint);
        }
        return box;
    }

    /**
     * The stream must hold exactly one element named s. Errors are printed, and the stream is
     * closed in every case.
     */
    public final void parseStream(InputStream inputstream, String s) {
        try {
            Tokenizer m = new Tokenizer();
            m.setInput(inputstream, "UTF-8");
            m.next();
            m.require(XmlPullParser.START_TAG, null, s);
            readAttributes(m);
            m.require(XmlPullParser.END_TAG, null, s);
            m.next();
            m.require(XmlPullParser.END_DOCUMENT, null, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                inputstream.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Returns the end index of the break unit that starts at i, so i must be a valid index. A CJK
     * character stands alone; otherwise the unit runs up to and including the next space, or to
     * the end, and stops short of any CJK character. Example: "ab cd" from 0 gives 3, covering "ab
     * ".
     */
    public static int findBreak(String s, int i) {
        if (isCjk(s.charAt(i))) {
            return i + 1;
        }
        int j;
        while (true) {
            j = s.indexOf(' ', i);
            // Only a space at index 0 returns 0; i then moves past it and the search repeats.
            if (j != 0) {
                break;
            }
            i++;
        }
        if (j == -1) {
            j = s.length();
        } else {
            j++;
        }
        while (++i < j) {
            if (isCjk(s.charAt(i))) {
                return i;
            }
        }
        return j;
    }

    /**
     * Characters in these three half-open ranges count as single-character break units in
     * findBreak and wrapText.
     */
    public static boolean isCjk(int i) {
        return i >= 11904 && i < 44032 || i >= 63744 && i < 64256 || i >= 65280 && i < 65504;
    }

    public static Widget parse(InputStream inputstream, Widget bnobject) {
        Tokenizer m;
        Widget bnobject1;
        bnobject1 = null;
        try {
            m = new Tokenizer();
            m.setInput(inputstream, "UTF-8");
            m.next();

            String tag = m.name;

            // The root tag picks the widget class; an unknown tag yields null.
            if ("tb".equals(tag))
                bnobject1 = new Panel(bnobject);
            else if ("tr".equals(tag))
                bnobject1 = new LinkElement(bnobject);
            else if ("td".equals(tag))
                bnobject1 = new LayoutBox(bnobject);
            else if ("a".equals(tag))
                bnobject1 = new MenuCell(bnobject);
            else if ("i".equals(tag))
                bnobject1 = new TextInputField(bnobject);
            else if ("br".equals(tag))
                bnobject1 = new LineBreakElement(bnobject);
            else if ("ddl".equals(tag))
                bnobject1 = new DropdownElement(bnobject);
            else if ("exp".equals(tag)) {
                bnobject1 = new GroupElement(bnobject);
            } else {
                bnobject1 = null;
            }
        } catch (Exception e) {
            // A failure here returns whatever widget was chosen so far, which is null if none was.
            return bnobject1;
        }
        try {
            // Errors while reading attributes are ignored, and the widget is returned as far as it
            // was filled.
            if (bnobject1 != null) {
                bnobject1.readAttributes(m);
            }

            m.next();
            m.require(XmlPullParser.END_DOCUMENT, null, null);
            inputstream.close();
        } catch (Exception e1) {
        }

        return bnobject1;
    }

    /**
     * Null or empty text gives one empty line. Each outer pass emits one line starting at j and
     * grows it by break units while it fits within i pixels. Example, with room for five
     * characters: "ab cd ef" grows from "ab" to "ab cd", fails on "ab cd ef" and emits "ab cd",
     * then emits "ef".
     */
    public static String[] wrapText(String s, int i, FontCache fontcache) {
        if (s != null && !"".equals(s)) {
            ObjectVector aobjectvector = new ObjectVector();
            int k = s.length();
            String s1 = null;
            int j = 0;
            do {
                // a backtick forces a line break
                int l = s.indexOf('`', j);
                int i1 = j;
                while (true) {
                    int breakIndex = findBreak(s, i1);
                    // A backtick before the next break ends the line there; when the line fits,
                    // the index then steps past the backtick so it is not shown.
                    if (l > -1 && l < breakIndex) {
                        breakIndex = l;
                    }
                    String s2 = s.substring(j, breakIndex).trim();
                    fit:
                    {
                        if (fontcache.stringWidth(s2) > i) {
                            if (i1 == j) {
                                // a single word is too wide: cut it down until it fits
                                int j1 = s2.length() - 1;
                                // The prefix must be strictly narrower than i; that prefix becomes
                                // the line and i1 advances past it. If even a single character is
                                // too wide, the whole word goes out on its own line.
                                while (true) {
                                    if (j1 <= 0) {
                                        break fit;
                                    }
                                    s1 = s2.substring(0, j1);
                                    if (fontcache.stringWidth(s1) < i) {
                                        i1 += j1;
                                        break;
                                    }
                                    j1--;
                                }
                            }
                            // Too wide after at least one fitting unit: the line ends at the last
                            // unit that fitted, which is kept in s1.
                            j = i1;
                            break;
                        }
                        if (breakIndex != l) {
                            // A fitting unit that is not the last one extends the line, and the
                            // loop tries the next unit.
                            if (breakIndex < k) {
                                i1 = breakIndex;
                                s1 = s2;
                                continue;
                            }
                        } else {
                            breakIndex++;
                        }
                    }
                    // Reached at the end of the text, at a backtick, or when a single word can't
                    // be cut: the line ends here.
                    j = breakIndex;
                    s1 = s2;
                    break;
                }
                aobjectvector.addElement(s1);
            } while (j < k);
            String as[] = new String[aobjectvector.size()];
            aobjectvector.copyInto(as);
            return as;
        }
        String as1[] = {""};
        return as1;
    }


}
