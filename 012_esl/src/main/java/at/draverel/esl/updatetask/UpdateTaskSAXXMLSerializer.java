/*
 * Parses an XML stream into a list of external update tasks. It runs a fresh
 * UpdateTaskContentHandler over the stream with a SAX toolkit and returns the handler's result.
 */
package at.draverel.esl.updatetask;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.sax.SAXXMLToolkit;

import java.io.InputStream;
import java.util.List;

public class UpdateTaskSAXXMLSerializer implements XMLSerializer<ExternalUpdateTask> {

    private final SAXXMLToolkit xmlToolkit;

    public UpdateTaskSAXXMLSerializer() throws InitializationException {
        this.xmlToolkit = new SAXXMLToolkit();
    }

    public List<ExternalUpdateTask> parseXML(InputStream xmlInputStream) throws SerializeException {
        try {
            // A new handler per call keeps one stream's parse state out of the next. A failure to
            // set up the handler surfaces as SerializeException.
            final UpdateTaskContentHandler contentHandler = new UpdateTaskContentHandler();
            xmlToolkit.parseXML(xmlInputStream, contentHandler);
            return contentHandler.getResult();
        } catch (InitializationException exc) {
            throw new SerializeException(exc);
        }
    }

}
