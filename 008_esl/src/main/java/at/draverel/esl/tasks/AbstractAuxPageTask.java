/*
 * Base for label tasks that carry an auxiliary-page source of type T alongside the usual task
 * settings. The source is kept in a final field set once at construction, is exposed to subclasses
 * through getAuxPageSource(), and is turned into a toolkit AuxPageData on request.
 */
package at.draverel.esl.tasks;

import at.draverel.esl.auxpage.AuxPageSource;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.AuxPageData;

public abstract class AbstractAuxPageTask<T extends AuxPageSource> extends ExecutableTask {

    private final T data;

    public AbstractAuxPageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks,
                               T data, Integer retryValidInMinutes) {
        // Shorter form: delegates with a null correlation id, leaving every other argument
        // unchanged.
        this(labelId, priority, externalId, null, replaceWaitingTasks, data, retryValidInMinutes);
    }

    public AbstractAuxPageTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks,
                               T data, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, replaceWaitingTasks, retryValidInMinutes);
        this.data = data;
    }

    /**
     * Subclasses read their typed source through this, as NDEFMessageTask does for its URL.
     */
    public T getAuxPageSource() {
        return data;
    }

    public AuxPageData createAuxPageData() {
        // A new AuxPageData is built on each call from the source's revision and data, with the
        // middle byte always zero.
        return new AuxPageData(getAuxPageSource().getRevision(), (byte) 0, getAuxPageSource().getData());
    }
}
