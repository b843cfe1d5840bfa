/*
 * Turns an XML stream into update tasks by running a fresh UpdateTaskContentHandler through the
 * SAX toolkit and returning the list it built.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.labeltype.LabelTypeResolver;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.xml.SerializeException;
import at.draverel.toolkit.xml.XMLSerializer;
import at.draverel.toolkit.xml.sax.SAXXMLToolkit;

import java.io.InputStream;
import java.util.List;

public class UpdateTaskSAXXMLSerializer implements XMLSerializer<UpdateTask> {
    private final SAXXMLToolkit xmlToolkit = new SAXXMLToolkit();
    private final LabelTypeResolver labelTypeResolver;

    public UpdateTaskSAXXMLSerializer(final LabelTypeResolver labelTypeResolver) throws InitializationException {
        this.labelTypeResolver = labelTypeResolver;
    }

    public List<UpdateTask> parseXML(final InputStream xmlInputStream) throws SerializeException {
        try {
            // A new handler per call, since each handler keeps the state of one parse in fields
            // and holds its own result list.
            final UpdateTaskContentHandler contentHandler = new UpdateTaskContentHandler(labelTypeResolver);
            xmlToolkit.parseXML(xmlInputStream, contentHandler);
            return contentHandler.getResult();
        } catch (final InitializationException exc) {
            // A handler setup failure is rethrown as SerializeException, the only checked
            // exception this method declares.
            throw new SerializeException(exc);
        }
    }
}
