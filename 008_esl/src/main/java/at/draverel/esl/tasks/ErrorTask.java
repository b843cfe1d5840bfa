package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.TaskPriority;

import java.awt.image.BufferedImage;

/**
 * This class is an error task.
 */
public class ErrorTask extends Task {

    private final TaskType taskType;
    private final BufferedImage image;
    private final Page page;
    private final UpdateError updateError;

    /**
     * Creates a new error task.
     *
     * @param task        The task for which the error occurred.
     * @param updateError The error that occurred.
     */
    public ErrorTask(ImageRenderingTask task, UpdateError updateError) {
        // No image is taken over from a rendering task. The type is IMAGE or PRELOAD_IMAGE, chosen
        // by the preload flag.
        this(task.getLabelId(), task.getPriority(), task.getExternalId(), task.isPreload() ? TaskType.PRELOAD_IMAGE : TaskType.IMAGE,
                null, task.getPage(), updateError);
    }

    /**
     * Creates a new error task.
     *
     * @param task        The task for which the error occurred.
     * @param updateError The error that occurred.
     */
    public ErrorTask(BinaryImageTask task, UpdateError updateError) {
        // A binary task already holds its image, so the image is kept along with the page and
        // preload type.
        this(task.getLabelId(), task.getPriority(), task.getExternalId(), task.isPreload() ? TaskType.PRELOAD_IMAGE : TaskType.IMAGE,
                task.getImage(), task.getPage(), updateError);
    }

    /**
     * Creates a new error task.
     *
     * @param task        The task for which the error occurred.
     * @param updateError The error that occurred.
     */
    public ErrorTask(Task task, UpdateError updateError) {
        // Any other task gets the type UNKNOWN and no image. isPreload is then false, even if the
        // original task was a preload.
        this(task.getLabelId(), task.getPriority(), task.getExternalId(), TaskType.UNKNOWN, null, task.getPage(), updateError);
    }

    /**
     * Creates a new error task.
     *
     * @param labelId     The ID of the label that is responsible for this task.
     * @param priority    The priority of this task.
     * @param externalId  The ID of the job that requested the task with this error.
     * @param updateError The error that occurred.
     */
    public ErrorTask(LabelId labelId, TaskPriority priority, long externalId, UpdateError updateError) {
        // Without a source task there is no page either, so getPage returns null for this error.
        this(labelId, priority, externalId, TaskType.UNKNOWN, null, null, updateError);
    }

    /**
     * Creates a new error task.
     *
     * @param labelId     The ID of the label that is responsible for this task.
     * @param priority    The priority of this task.
     * @param externalId  The ID of the job that requested the task with this error.
     * @param taskType    The original task type that caused this error.
     * @param image       The original image that caused this error. Can be null, for example, if we have an asynchronous image rendering task.
     * @param page        The original page that caused this error. Can be null.
     * @param updateError The error that occurred.
     */
    private ErrorTask(LabelId labelId, TaskPriority priority, long externalId, TaskType taskType, BufferedImage image, Page page, UpdateError updateError) {
        // An error task is always queued with abortAllWaitingTasks false, whatever the original
        // task asked for.
        super(labelId, priority, externalId, false);
        this.taskType = taskType;
        this.image = image;
        this.page = page;
        this.updateError = updateError;
    }

    /**
     * @return The original task type that caused this error.
     */
    public TaskType getTaskType() {
        return taskType;
    }

    /**
     * @return The error that occurred.
     */
    public UpdateError getUpdateError() {
        return updateError;
    }

    /**
     * @return The image that caused this error.
     */
    @Override
    public BufferedImage getImage() {
        return image;
    }

    /**
     * @return The page that causes this error.
     */
    @Override
    public Page getPage() {
        return page;
    }

    /**
     * @return Whether the original task was a preload image task.
     */
    @Override
    public boolean isPreload() {
        // Derived from the type rather than stored. Only PRELOAD_IMAGE counts as preload, so
        // UNKNOWN always gives false.
        return taskType == TaskType.PRELOAD_IMAGE;
    }
}
