/*
 * Builds UpdateResult values from three kinds of source: a stored update, a finished external
 * update task with its wakeup statistic, or an error task. Each method copies the label, task
 * type, task id, external id, status, error code and finish time into the result. Radio details
 * (access point, power status, RSSI, LQI, transmission time) are added when they are known. The
 * paths differ in how missing radio data is filled: the update path leaves it out for unassigned
 * updates, the update-task path defaults to zero and UNKNOWN, and the error-task path defaults to
 * null and UNKNOWN.
 */
package at.draverel.esl.core;

import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.ExecutableTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.UpdateResult;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.update.Update;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.UUID;

import org.joda.time.DateTime;

public class UpdateResultFactory {

    public UpdateResult createFromUpdate(Update update) {
        LabelId labelId = update.getLabelId();
        TaskType taskType = update.getTaskType();
        UUID taskId = update.getTaskId();
        long externalId = update.getExternalId();
        Status status = update.getStatus();
        Integer errorCode = update.getErrorCode();
        DateTime finishedAt = update.getUpdatedAt();
        // Only assigned updates have their access point, power status and radio figures read;
        // unassigned ones use the shorter constructor, which takes none of these values.
        if(update.isAssigned()) {
            Integer accessPointId = update.getAccessPointId();
            PowerStatus powerStatus = update.getPowerStatus();
            Integer rssi = update.getUpdateStatus().getRssi();
            Integer lqi = update.getUpdateStatus().getLqi();
            Integer transmissionTime = update.getUpdateStatus().getTransmissionTime();
            return new UpdateResult(labelId, taskType, taskId, externalId, status, errorCode, accessPointId, finishedAt, powerStatus, rssi, lqi, transmissionTime);
        } else {
            return new UpdateResult(labelId, taskType, taskId, externalId, status, errorCode, finishedAt);
        }
    }

    public UpdateResult createFromUpdateTask(Task task, ExternalUpdateTask updateTask, WakeupStatistic wakeupStatistic) {
        LabelId labelId = new LabelId(updateTask.getAddress());
        // A task that is not an ExecutableTask has no task type of its own, so it is reported as
        // UNKNOWN.
        TaskType taskType = task instanceof ExecutableTask ? ((ExecutableTask) task).getTaskType() : TaskType.UNKNOWN;
        UUID taskId = updateTask.getTaskId();
        long externalId = task.getExternalId();
        UpdateTaskStatus status = updateTask.getStatus();
        // The error code stays null when the update task has no update error.
        Integer errorCode = updateTask.getUpdateError() != null ? updateTask.getUpdateError().getCode() : null;
        DateTime finishedAt = updateTask.getUpdatedAtTime();

        // Defaults are zero rather than null, so a result built without statistics still carries
        // numbers; for example, a null wakeup statistic gives access point 0 and power status
        // UNKNOWN.
        PowerStatus powerStatus = PowerStatus.UNKNOWN;
        Integer accessPointId = 0;
        Integer rssi = 0;
        Integer lqi = 0;
        Integer transmissionTime = 0;

        if (wakeupStatistic != null) {
            powerStatus = wakeupStatistic.getPowerStatus();
            accessPointId = wakeupStatistic.getAccessPointId();
        }

        TransmissionStatistic transmissionStatistic = updateTask.getTransmissionStatistic();
        // RSSI and LQI are copied only from a full statistic, and transmission time is checked
        // separately, so a statistic with only a transmission time gives rssi 0, lqi 0 and the
        // real time.
        if (transmissionStatistic.hasFullStatistic()) {
            rssi = updateTask.getTransmissionStatistic().getRssi();
            lqi = updateTask.getTransmissionStatistic().getLqi();
        }
        if (transmissionStatistic.hasTransmissionTime()) {
            transmissionTime = updateTask.getTransmissionStatistic().getTransmissionTime();
        }

        // The update task's own status type is converted to Status here.
        return new UpdateResult(labelId, taskType, taskId, externalId, status.toStatus(), errorCode, accessPointId, finishedAt, powerStatus, rssi, lqi, transmissionTime);
    }

    public UpdateResult createFromErrorTask(ErrorTask errorTask, WakeupStatistic wakeupStatistic) {
        LabelId labelId = errorTask.getLabelId();
        // Error tasks supply no task id, so each result gets a new random one.
        UUID taskId = UUID.randomUUID();
        long externalId = errorTask.getExternalId();
        Status status = Status.ERROR;
        int errorCode = errorTask.getUpdateError().getCode();

        PowerStatus powerStatus = PowerStatus.UNKNOWN;
        // Here missing radio values stay null, unlike the zero defaults in createFromUpdateTask.
        Integer accessPointId = null;
        Integer rssi = null;
        Integer lqi = null;

        if (wakeupStatistic != null) {
            accessPointId = wakeupStatistic.getAccessPointId();
            powerStatus = wakeupStatistic.getPowerStatus();
            // RSSI and LQI are taken from the wakeup statistic's last values; no transmission
            // statistic is read on this path.
            rssi = wakeupStatistic.getLastRssi();
            lqi = wakeupStatistic.getLastLqi();
        }

        // The finish time is the moment this result is built, and the transmission time is always
        // null for error results.
        return new UpdateResult(labelId, errorTask.getTaskType(), taskId, externalId, status, errorCode, accessPointId, DateTime.now(), powerStatus, rssi, lqi, null);
    }
}
