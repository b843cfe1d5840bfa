/*
 * Reads a list of task UUIDs from an XML stream by feeding it through a SAX toolkit, built once
 * per serializer, into a new TaskIdContentHandler and returning that handler's result.
 */
package at.draverel.esl.xml.sax;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.sax.SAXXMLToolkit;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class TaskIdSAXXMLSerializer implements XMLSerializer<UUID>
{
    private final SAXXMLToolkit xmlToolkit;

    public TaskIdSAXXMLSerializer()
        throws InitializationException
    {
        xmlToolkit = new SAXXMLToolkit();
    }

    public List<UUID> parseXML(InputStream inputStream)
        throws SerializeException
    {
        // No catch wraps runtime exceptions here, so they reach the caller unchanged.
        TaskIdContentHandler contentHandler = new TaskIdContentHandler();

        xmlToolkit.parseXML(inputStream, contentHandler);

        return contentHandler.getResult();
    }
}
