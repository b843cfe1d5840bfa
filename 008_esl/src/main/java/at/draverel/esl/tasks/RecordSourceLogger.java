package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;

import org.w3c.dom.Document;

/**
 * Logs the XML record source of a task.
 */
public interface RecordSourceLogger {

    /**
     * Implementations receive the whole document and decide for themselves whether to output it.
     */
    void logRecordSource(LabelId labelId, long externalId, Document document);

}
