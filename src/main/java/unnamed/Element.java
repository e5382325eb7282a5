package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML pull reader used by the form markup. The public fields mirror the parser state and are
 * refreshed after every move: eventType is 1 end of document, 2 start tag, 3 end tag.
 */
public final class Element {
    public String tagName = null;

    public int eventType = 0;

    public int depth = 0;

    public int attrCount = 0;

    private XmlPullParser parser = null;

    public Element() {
    }

    public final void open(InputStream in, String enc) throws IOException {
        try {
            this.parser = Xml.newPullParser();
            // A null enc lets the parser detect the encoding itself.
            this.parser.setInput(in, enc);
        } catch (XmlPullParserException e) {
            throw new NestedException(null, this, e);
        }
        // Reads the start-of-document state, so the fields are valid before the first next().
        sync();
    }

    /**
     * Moves to the next event. Unlike the parser, refuses to move past the end of the document, so
     * the read loops stop on truncated markup.
     */
    public final int next() throws IOException {
        if (this.eventType == XmlPullParser.END_DOCUMENT) {
            throw new NestedException("unexpected end of document", this, null);
        }
        try {
            this.parser.next();
        } catch (XmlPullParserException e) {
            throw new NestedException(null, this, e);
        }
        sync();
        return this.eventType;
    }

    /**
     * Throws unless the current event has the given type and, when name is not null, that tag
     * name. Does not move.
     */
    public final void expect(int type, String name) throws IOException {
        if (this.eventType != type || (name != null && !name.equals(this.tagName))) {
            throw new NestedException("expected " + type + " " + name, this, null);
        }
    }

    /**
     * Value of the named attribute of the current start tag, or null if absent.
     */
    public final String attr(String name) {
        // A null namespace matches the attribute by its plain name.
        return this.parser.getAttributeValue(null, name);
    }

    public final String attrName(int i) {
        return this.parser.getAttributeName(i);
    }

    public final String attrValue(int i) {
        return this.parser.getAttributeValue(i);
    }

    /**
     * Text of a text event; null on tags.
     */
    public final String getText() {
        return this.parser.getText();
    }

    /**
     * At a start tag: its text content ("" if empty); leaves the reader on the end tag.
     */
    public final String nextText() throws IOException {
        try {
            String text = this.parser.nextText();
            // nextText moves the parser itself, so the fields are synced afterwards.
            sync();
            return text;
        } catch (XmlPullParserException e) {
            throw new NestedException(null, this, e);
        }
    }

    public final String getPosition() {
        // Returns an empty string before open(), so error messages can call this at any time.
        return this.parser != null ? this.parser.getPositionDescription() : "";
    }

    private void sync() throws IOException {
        try {
            this.eventType = this.parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new NestedException(null, this, e);
        }
        // These follow the parser: off start tags the name can be null and the attribute count is
        // -1.
        this.tagName = this.parser.getName();
        this.depth = this.parser.getDepth();
        this.attrCount = this.parser.getAttributeCount();
    }
}
