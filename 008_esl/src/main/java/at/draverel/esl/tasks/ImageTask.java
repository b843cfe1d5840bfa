package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a displayable page of a label.
 */
public class ImageTask extends ImageRenderingTask {

    /**
     * Only a file name is kept, not image data. Page and preload come from ImageRenderingTask.
     */
    private final String imageFilename;

    /**
     * Creates a new image task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param imageFilename        The filename where the image is stored.
     * @param page                 The page to be rendered.
     * @param preload              Whether this task should preload an image.
     */
    public ImageTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, String imageFilename, Page page, boolean preload) {
        // Page and preload are passed up unchanged, so preload handling and error conversion
        // follow ImageRenderingTask.
        super(labelId, priority, externalId, abortAllWaitingTasks, page, preload);
        this.imageFilename = imageFilename;
    }

    /**
     * @return The filename where the image is stored.
     */
    public String getImageFilename() {
        return imageFilename;
    }
}
