package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a task that forces the label to do a channel scan.
 */
public class ForceChannelScanTask extends ExecutableTask {

    /**
     * Stored as given and passed on unchanged. This class does not check it or combine it with
     * other settings.
     */
    private final boolean scanAllChannels;

    /**
     * Creates a new force channel scan task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param scanAllChannels      Whether all channels should be scanned.
     */
    public ForceChannelScanTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, boolean scanAllChannels) {
        this(labelId, priority, externalId, abortAllWaitingTasks, scanAllChannels, null);
    }

    public ForceChannelScanTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, boolean scanAllChannels,
                                Integer retryValidInMinutes) {
        super(labelId, priority, externalId, abortAllWaitingTasks, retryValidInMinutes);
        this.scanAllChannels = scanAllChannels;
    }

    /**
     * The flag as text, as the update status reads it back.
     */
    @Override
    public String getData() {
        return Boolean.toString(scanAllChannels);
    }

    @Override
    public TaskType getTaskType() {
        // The type is fixed, so all channel scan tasks share FORCE_CHANNEL_SCAN, whatever the flag
        // says.
        return TaskType.FORCE_CHANNEL_SCAN;
    }

    /**
     * @return Whether all channels should be scanned.
     */
    public boolean isScanAllChannels() {
        return scanAllChannels;
    }
}
