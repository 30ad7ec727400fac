package unnamed;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * The markup reader: an XmlPullParser whose state (name, event type, depth, attribute count) sits
 * in public fields, refreshed after every move. Event codes: 1 END_DOCUMENT, 2 START_TAG, 3
 * END_TAG, 4 TEXT. Parser failures come out unchecked.
 */
public final class Tokenizer {
    public final XmlPullParser parser = Xml.newPullParser();
    public String name;
    public int eventType;
    public int depth;
    public int count;

    public void setInput(InputStream in, String encoding) {
        try {
            parser.setInput(in, encoding);
            update(parser.getEventType());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void next() {
        try {
            update(parser.next());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Moves on until the event of the given type (and name, when one is given) or the end of the
     * document. Callers sitting on it already stay put; one whose child parser stopped early (an
     * unknown tag) is carried to that child's end.
     */
    public void require(int type, String ns, String name) {
        while (eventType != XmlPullParser.END_DOCUMENT && (eventType != type || name != null && !name.equals(this.name))) {
            next();
        }
    }

    public String getAttributeName(int i) {
        return parser.getAttributeName(i);
    }

    public String getAttributeValue(int i) {
        return parser.getAttributeValue(i);
    }

    public String getAttributeValue(String ns, String name) {
        return parser.getAttributeValue(ns, name);
    }

    /** The text of a TEXT event; otherwise null. */
    public String getText() {
        return eventType == XmlPullParser.TEXT ? parser.getText() : null;
    }

    /** On a START_TAG, the element's text, leaving the parser on its END_TAG. */
    public String nextText() {
        try {
            String text = parser.nextText();
            update(parser.getEventType());
            return text;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void update(int type) {
        eventType = type;
        name = parser.getName();
        depth = parser.getDepth();
        count = parser.getAttributeCount();
    }
}
