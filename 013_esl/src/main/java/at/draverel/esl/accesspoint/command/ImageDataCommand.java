/*
 * Image transfer whose header is chosen by the preload flag and carries the page index in its low
 * bits. Compression settings come from the task. One constructor sends the task's bytes; the other
 * passes only a data size. toString adds page and preload to the base description.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.TransmissionSettings;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.updatetask.ImageUpdateTask;

public class ImageDataCommand extends CommittedDataCommand<ImageUpdateTask> {
    public static final int DATA_IMAGE = 0x20;
    public static final int DATA_PRELOAD_IMAGE = 0x40;

    public ImageDataCommand(ImageUpdateTask updateTask, Key key, TransmissionSettings transmissionSettings, int dataTransmissionId) {
        // 0x40 for preload, otherwise 0x20, OR'd with the page, e.g. preload page 3 gives 0x43;
        // page indexes 0 to 15 fit below the compression bit 0x10.
        super(updateTask.getTaskId(),
                (updateTask.isPreload() ? DATA_PRELOAD_IMAGE : DATA_IMAGE) | updateTask.getPage().getPageIndex(),
                updateTask, key, updateTask.getData(), updateTask.getCompressionProperties(), transmissionSettings, dataTransmissionId);
    }

    /**
     * Takes a data size in place of the task's bytes; header and compression are derived the same
     * way as above.
     */
    public ImageDataCommand(ImageUpdateTask updateTask, Key key, int dataSize, TransmissionSettings transmissionSettings, int dataTransmissionId) {
        super(updateTask.getTaskId(),
                (updateTask.isPreload() ? DATA_PRELOAD_IMAGE : DATA_IMAGE) | updateTask.getPage().getPageIndex(),
                updateTask, key, dataSize, updateTask.getCompressionProperties(), transmissionSettings, dataTransmissionId);
    }

    @Override
    public String toString() {
        ImageUpdateTask updateTask = getUpdateTask();
        int page = updateTask.getPage().getPageIndex();
        boolean preload = updateTask.isPreload();
        return String.format("IMAGE %s, page=%s, preload=%b", super.toString(), page, preload);
    }
}
