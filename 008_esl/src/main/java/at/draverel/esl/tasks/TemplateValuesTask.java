/*
 * Carries a flat map of names and values that is rendered into a label image through a template.
 * The factory turns each entry into a child element of a Values node in the record document.
 * Neither constructor lets callers set skipOnEqualImage or a retry window: both pass false and
 * null.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.template.TemplateSource;
import at.draverel.esl.updatetask.TaskPriority;

import java.util.Collections;
import java.util.Map;

/**
 * Task for rendering an image and transferring it to a label based on a template and a map of values.
 *
 */
public class TemplateValuesTask extends TemplateTask {

    private final Map<String, String> values;

    public TemplateValuesTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks,
                              TemplateSource templateSource, Map<String, String> values, Page page, boolean preload) {

        this(labelId, priority, externalId, null, replaceWaitingTasks, templateSource, values, page, preload);
    }

    public TemplateValuesTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks,
                              TemplateSource templateSource, Map<String, String> values, Page page, boolean preload) {
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks, templateSource, page, preload, false, null);
        // The map is stored as given, without a copy.
        this.values = values;
    }

    public Map<String, String> getValues() {
        // Returns a read-only view, so callers cannot change the map through it. Changes made to
        // the map the task was built with still show through.
        return Collections.unmodifiableMap(values);
    }

}
