/*
 * Holds the template source that a label image is rendered from, on top of the image-rendering
 * state kept by the superclass. Subclasses supply the record data, either a value map or an XML
 * document, which the factory merges with this template.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.template.TemplateSource;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * Base class for tasks rendering an image for a label based on a template.
 *
 */
public abstract class TemplateTask extends ImageRenderingTask {

    private final TemplateSource templateSource;

    public TemplateTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks, TemplateSource templateSource, Page page,
                        boolean preload) {

        // Delegates with a null correlation id, skipOnEqualImage set to false and a null retry
        // window.
        this(labelId, priority, externalId, null, replaceWaitingTasks, templateSource, page, preload, false, null);
    }

    public TemplateTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, TemplateSource templateSource,
                        Page page, boolean preload, boolean skipOnEqualImage, Integer retryValidInMinutes) {
        // Every argument except the template source goes unchanged to ImageRenderingTask.
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks, page, preload, skipOnEqualImage, retryValidInMinutes);
        this.templateSource = templateSource;
    }

    public TemplateSource getTemplateSource() {
        return templateSource;
    }

}
