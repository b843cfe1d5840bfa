package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;

import java.awt.image.BufferedImage;

/**
 * This class represents an image task for an {@link at.draverel.esl.core.ImageSink} that sends the image data as binary data.
 */
public class BinaryImageTask extends ExecutableTask {

    private final BufferedImage image;
    private final Page page;
    /**
     * This flag alone separates preload image tasks from normal image tasks. Both kinds share this
     * class.
     */
    private final boolean preload;
    private final boolean skipOnEqualImage;

    /**
     * Creates a new binary image task for an image sink.
     *
     * @param labelId        The ID of the label that is responsible for this task.
     * @param priority       The priority of this task.
     * @param externalId     The ID of the job that requested the task.
     * @param replace        Whether all tasks in queue to be replaced by this task.
     * @param image          The binary image of the task.
     * @param page           The page that has been displayed for the task.
     * @param preload        Whether this task should preload an image.
     */
    public BinaryImageTask(LabelId labelId, TaskPriority priority, long externalId, boolean replace, BufferedImage image, Page page, boolean preload) {
        this(labelId, priority, externalId, null, replace, image, page, preload, false, null);
    }

    /**
     * @param skipOnEqualImage Whether the update is skipped when the label already shows the same image.
     */
    public BinaryImageTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean replace, BufferedImage image, Page page,
                           boolean preload, boolean skipOnEqualImage, Integer retryValidInMinutes) {
        // The replace flag becomes abortAllWaitingTasks in the parent task.
        super(labelId, priority, externalId, correlationId, replace, retryValidInMinutes);
        this.image = image;
        this.page = page;
        this.preload = preload;
        this.skipOnEqualImage = skipOnEqualImage;
    }

    @Override
    public TaskType getTaskType() {
        // ErrorTask picks its type from the preload flag in the same way, so a failed task keeps
        // the same type.
        return preload ? TaskType.PRELOAD_IMAGE : TaskType.IMAGE;
    }

    /**
     * @return The width of the image.
     */
    public int getWidth() {
        // Width and height are read from the image on every call and are not stored. They always
        // match the image held.
        return image.getWidth();
    }

    /**
     * @return The height of the image.
     */
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public BufferedImage getImage() {
        return image;
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public boolean isPreload() {
        return preload;
    }

    public boolean isSkipOnEqualImage() {
        return skipOnEqualImage;
    }
}
