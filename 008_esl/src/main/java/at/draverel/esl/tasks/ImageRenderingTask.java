package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a task for image rendering that is done by the {@link at.draverel.esl.core.renderer.ImageRenderer}s.
 */
public class ImageRenderingTask extends InternalTask {

    private final Page page;
    private final boolean preload;
    private final boolean skipOnEqualImage;

    /**
     * Creates a new task for an image that has to be rendered.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param page                 The page to be rendered.
     * @param preload              Whether this task should preload an image.
     */
    public ImageRenderingTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, Page page, boolean preload) {
        // The task holds no image, so ErrorTask passes null for it.
        this(labelId, priority, externalId, null, abortAllWaitingTasks, page, preload, false, null);
    }

    /**
     * @param skipOnEqualImage Whether the update is skipped when the label already shows the same image.
     */
    public ImageRenderingTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, Page page, boolean preload,
                              boolean skipOnEqualImage, Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, retryValidInMinutes);
        this.page = page;
        this.preload = preload;
        this.skipOnEqualImage = skipOnEqualImage;
    }

    @Override
    public Page getPage() {
        return page;
    }

    /**
     * ErrorTask reads this flag to choose PRELOAD_IMAGE or IMAGE when this task fails.
     */
    @Override
    public boolean isPreload() {
        return preload;
    }

    public boolean isSkipOnEqualImage() {
        return skipOnEqualImage;
    }
}
