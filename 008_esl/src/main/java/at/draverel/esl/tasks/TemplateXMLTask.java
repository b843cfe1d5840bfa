/*
 * Carries an XML document whose root element the factory copies into the record document that a
 * template renders into a label image. All three constructors chain to the last one. The two
 * shorter ones set skipOnEqualImage to false and the retry window to null, and the first also
 * leaves the correlation id null.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.template.TemplateSource;
import at.draverel.esl.updatetask.TaskPriority;

import org.w3c.dom.Document;

/**
 * Task for rendering an image and transferring it to a label based on a template and a xml document. The values
 * are provided directly in the xml document.
 *
 */
public class TemplateXMLTask extends TemplateTask {

    /**
     * Stored as given. buildRecordSource imports a deep copy of its root element, so rendering
     * leaves this document unchanged. It also hands the document itself to the record source
     * logger.
     */
    private final Document document;

    public TemplateXMLTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks,
                           TemplateSource templateSource, Document document, Page page, boolean preload) {

        this(labelId, priority, externalId, null, replaceWaitingTasks, templateSource, document, page, preload, false, null);
    }

    public TemplateXMLTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks,
                           TemplateSource templateSource, Document document, Page page, boolean preload) {
        this(labelId, priority, externalId, correlationId, replaceWaitingTasks, templateSource, document, page, preload, false, null);
    }

    public TemplateXMLTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks,
                           TemplateSource templateSource, Document document, Page page, boolean preload, boolean skipOnEqualImage,
                           Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks, templateSource, page, preload, skipOnEqualImage, retryValidInMinutes);
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

}
