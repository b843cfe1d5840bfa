package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;

/**
 * Each Task represents an operation transferred to a label. The concrete operation of each task type must be
 * implemented in corresponding subclasses.
 *
 */
public abstract class Task {

    private final LabelId labelId;
    private final long externalId;
    private final TaskPriority priority;
    private final boolean replaceWaitingTasks;
    private final String correlationId;
    private final Integer retryValidInMinutes;

    public Task(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks) {
        this(labelId, priority, externalId, null, replaceWaitingTasks, null);
    }

    /**
     * @param correlationId       Caller's id that groups tasks across orders; null if none.
     * @param retryValidInMinutes How long a failed task may still be retried; null if not set.
     */
    public Task(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replaceWaitingTasks, Integer retryValidInMinutes) {
        this.labelId = labelId;
        this.priority = priority;
        this.externalId = externalId;
        this.correlationId = correlationId;
        this.replaceWaitingTasks = replaceWaitingTasks;
        this.retryValidInMinutes = retryValidInMinutes;
    }

    public LabelId getLabelId() {
        return labelId;
    }

    public TaskPriority getPriority() {
        return priority;
    }

    public long getExternalId() {
        return externalId;
    }

    /**
     * Zero means no external id was given; any other value, including a negative one, counts as
     * set.
     */
    public boolean hasExternalId() {
        return externalId != 0;
    }

    public boolean isReplaceWaitingTasks() {
        return replaceWaitingTasks;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public Integer getRetryValidInMinutes() {
        return retryValidInMinutes;
    }

    /**
     * These defaults return null or false; each subclass overrides only the ones its task type
     * carries.
     */
    public String getData() throws SerializeException {
        return null;
    }

    public BufferedImage getImage() {
        return null;
    }

    public Page getPage() {
        return null;
    }

    public boolean isPreload() {
        return false;
    }

}
