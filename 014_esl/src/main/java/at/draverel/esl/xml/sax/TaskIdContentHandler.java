/*
 * Gathers task ids from a SAX parse. onStartDocument puts a new list in the inherited result, and
 * startElement appends the UUID from the id attribute of every element named task. Every other
 * callback is left empty, so text, nesting and other elements have no effect on the list.
 */
package at.draverel.esl.xml.sax;

import at.draverel.toolkit.xml.sax.AbstractSAXContentHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Collects the id attribute of every task element, in document order, as TaskIdXMLSerializer
 * writes them: tasks with one task element per id.
 */
public class TaskIdContentHandler extends AbstractSAXContentHandler<List<UUID>>
{
    @Override
    public void onStartDocument()
    {
        // A new list per document, so a handler that parses again starts empty.
        result = new ArrayList<UUID>();
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
        // NOP
    }

    @Override
    public void endDocument()
        throws SAXException
    {
        // NOP
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void endPrefixMapping(String prefix)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException
    {
        // Compared by local name, so with a namespace-aware parser a prefix does not matter.
        if (localName.equals("task"))
        {
            // A missing id gives null from getValue, and a malformed one is rejected by
            // UUID.fromString; either exception propagates out of the parse.
            result.add(UUID.fromString(atts.getValue("id")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void processingInstruction(String target, String data)
        throws SAXException
    {
        // NOP
    }

    @Override
    public void skippedEntity(String name)
        throws SAXException
    {
        // NOP
    }
}
