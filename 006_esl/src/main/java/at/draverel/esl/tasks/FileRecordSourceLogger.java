/*
 * Writes an XML record document to its own file in a configured directory, but only while file
 * logging is enabled in configuration. A factory is created once per instance and builds a fresh
 * content producer on each call to serialize the document. Failures are caught and reported as a
 * warning rather than thrown to the caller.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.LabelId;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.http.entity.ContentProducer;
import org.w3c.dom.Document;

public class FileRecordSourceLogger implements RecordSourceLogger
{
    static ESLLogger logger = ESLLogger.getLogger(FileRecordSourceLogger.class);

    private final XMLContentProducerFactory contentProducerFactory;

    public FileRecordSourceLogger() {
        this.contentProducerFactory = XMLContentProducerFactory.newInstance();
    }

    @Override
    public void logRecordSource(LabelId labelId, long externalId, Document recordSource) {
        // The setting is read on every call, so a change takes effect without a new instance.
        if (!Config.isLogRecordsToFileEnabled()) return;

        FileOutputStream outputStream = null;

        try {
            File logDirectory = new File(Config.getLogRecordsToFilePath());
            // A random UUID name gives each call a new file, so calls don't overwrite each other's
            // output.
            File logFile = new File(logDirectory, UUID.randomUUID() + ".xml");

            // Creates any missing directories first, because opening the stream would fail without
            // them.
            FileUtils.forceMkdir(logDirectory);
            outputStream = new FileOutputStream(logFile);

            ContentProducer contentProducer = contentProducerFactory.createContentProducer(recordSource);
            contentProducer.writeTo(outputStream);

        } catch (Exception exc) {
            logger.warn("Failed to log record source for task with external ID %d for label %s",
                    new Object[]{Long.valueOf(externalId), labelId.getLabelIdString()});

        } finally {
            // The stream is closed on every path, including after a failed write.
            StreamUtils.close(outputStream);
        }
    }
}
