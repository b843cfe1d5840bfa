/*
 * Parses a roaming table XML stream by running a fresh RoamingTableContentHandler through a SAX
 * toolkit that is created once in the constructor, then returns the table the handler built.
 */
package at.draverel.esl.xml.sax;

import at.draverel.esl.core.labeltype.LabelTypeMapping;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.sax.SAXXMLToolkit;

import java.io.InputStream;

public class RoamingTableSAXXMLSerializer implements XMLSerializer<RoamingAssignment>
{
    private final SAXXMLToolkit xmlToolkit;

    public RoamingTableSAXXMLSerializer()
        throws InitializationException
    {
        xmlToolkit = new SAXXMLToolkit();
    }

    public RoamingTable parseXML(InputStream xmlInputStream, final LabelTypeMapping labelTypeMapping)
        throws SerializeException
    {
        try
        {
            // A new handler for each call keeps one document's field state out of the next.
            RoamingTableContentHandler contentHandler = new RoamingTableContentHandler(labelTypeMapping);

            xmlToolkit.parseXML(xmlInputStream, contentHandler);

            return contentHandler.getResult();
        }
        catch (RuntimeException exc)
        {
            // Runtime failures raised while parsing, such as a NumberFormatException for a bad
            // integer attribute, reach the caller as a checked SerializeException.
            throw new SerializeException(exc);
        }
    }
}
