package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;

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

    public Task(LabelId labelId, TaskPriority priority, long externalId, boolean replaceWaitingTasks) {
        this.labelId = labelId;
        this.priority = priority;
        this.externalId = externalId;
        this.replaceWaitingTasks = replaceWaitingTasks;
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

    /**
     * These defaults return null or false; each subclass overrides only the ones its task type
     * carries.
     */
    public String getData() {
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
