package at.draverel.esl.tasks;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.firmware.FirmwareSource;
import at.draverel.esl.updatetask.TaskPriority;

/**
 * This class represents a task that updates the firmware of an {@link at.draverel.esl.core.ImageSink}.
 */
public class FirmwareTask extends ExecutableTask {

    /**
     * The task keeps only this source. Data and the latest-firmware flag are read from it on each
     * call, not copied into the task.
     */
    private final FirmwareSource firmwareSource;

    /**
     * Creates a new firmware task.
     *
     * @param labelId              The ID of the label that is responsible for this task.
     * @param priority             The priority of this task.
     * @param externalId           The ID of the job that requested the task.
     * @param abortAllWaitingTasks Whether all waiting tasks should be aborted when this task is queued.
     * @param firmwareSource       The source of the firmware that should be flashed on to the label.
     */
    public FirmwareTask(LabelId labelId, TaskPriority priority, long externalId, boolean abortAllWaitingTasks, FirmwareSource firmwareSource) {
        this(labelId, priority, externalId, null, abortAllWaitingTasks, firmwareSource, null);
    }

    public FirmwareTask(LabelId labelId, TaskPriority priority, long externalId, String correlationId, boolean abortAllWaitingTasks, FirmwareSource firmwareSource,
                        Integer retryValidInMinutes) {
        super(labelId, priority, externalId, correlationId, abortAllWaitingTasks, retryValidInMinutes);
        this.firmwareSource = firmwareSource;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.FIRMWARE;
    }

    @Override
    public String getData() {
        // Passes on exactly what the source returns. Nothing is cached, so two calls may differ if
        // the source changes.
        return firmwareSource.getData();
    }

    /**
     * @return Whether the update should be done with the latest firmware.
     */
    public boolean isUpdateToLatestFirmware() {
        // Also read straight from the source, so it always agrees with the source held by this
        // task.
        return firmwareSource.isUpdateToLatestFirmware();
    }

    /**
     * @return The source of the binary data itself.
     */
    public FirmwareSource getFirmwareSource() {
        return firmwareSource;
    }
}
