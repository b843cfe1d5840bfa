/*
 * Holds a result of type T that subclasses build while SAX parsing; startDocument clears it to
 * null before calling onStartDocument, so each parse starts empty.
 */
package at.draverel.toolkit.xml.sax;

import org.xml.sax.SAXException;

public abstract class AbstractSAXContentHandler<T> implements SAXContentHandler<T> {

    protected T result;

    @Override
    public T getResult() {
        return result;
    }

    public boolean hasResult() {
        return result != null;
    }

    protected void clear() {
        result = null;
    }

    @Override
    public void startDocument() {
        clear();
        onStartDocument();
    }

    /**
     * Text content is ignored by default; subclasses override this to collect it.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public abstract void onStartDocument();
}
