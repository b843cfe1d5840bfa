/*
 * A SAX ContentHandler that exposes the value it builds through getResult.
 */
package at.draverel.toolkit.xml.sax;

import org.xml.sax.ContentHandler;

public interface SAXContentHandler<T> extends ContentHandler {

    public T getResult();

}
