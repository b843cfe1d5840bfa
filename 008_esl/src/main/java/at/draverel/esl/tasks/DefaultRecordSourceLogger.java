/*
 * Writes the XML record source of a task to the debug log, after a line naming the task's external
 * ID and label ID, and does nothing when debug logging is off.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.log.ESLLogger;

import org.w3c.dom.Document;

/**
 * This logger logs the record source of a task.
 */
public class DefaultRecordSourceLogger implements RecordSourceLogger {

    static ESLLogger logger = ESLLogger.getLogger(DefaultRecordSourceLogger.class);

    private final XMLContentProducerFactory contentProducerFactory;

    public DefaultRecordSourceLogger() {
        // One serializer is created per logger and reused for every call.
        contentProducerFactory = XMLContentProducerFactory.newInstance();
    }

    @Override
    public void logRecordSource(LabelId labelId, long externalId, Document document) {
        // Checked first so the document is turned into a string only when debug output is actually
        // written.
        if (logger.isDebugEnabled()) {
            logger.debug("Record source for task with external ID %d to label %s", externalId, labelId.getLabelIdString());
            try {
                String message = contentProducerFactory.toString(document);
                logger.debug(message);
            }
            catch (Exception exc) {
                // Any serialization failure stops here as a warning without the exception, so
                // logging never throws to the caller.
                logger.warn("Failed to log record source");
            }
        }
    }

}
