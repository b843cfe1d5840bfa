/*
 * Wraps one persisted UpdateStatus record for a single label's update and exposes its task data
 * and lifecycle state through typed accessors. The static factories build the record in a starting
 * status: WAITING for ready tasks and plain retries, DELAYED for held-back tasks and retries with
 * a transmission delay, and ERROR for tasks that failed before sending. Mutators such as
 * setRemoved, setError and assignToAccessPoint write straight into the wrapped record, so every
 * Update built on the same UpdateStatus sees the same state. Getters read through the record's
 * TaskRecord, and several replace null values with defaults such as 0, -1 or false.
 */
package at.draverel.esl.update;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.Page;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.Status;
import at.draverel.esl.persistence.record.LabelIdRecord;
import at.draverel.esl.persistence.record.TaskRecord;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.persistence.record.UpdateImage;
import at.draverel.esl.persistence.record.UpdateStatus;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.ExecutableTask;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Update for a single label
 */
public class Update implements LabelIdRecord {

    /**
     * The only state of an Update; every read and write goes through this record, and it is null
     * only if the public constructor was given null.
     */
    private final UpdateStatus updateStatus;

    /**
     * Like createWaiting, but the update starts DELAYED: it waits until the label's other tasks
     * are finished before it is processed.
     */
    public static Update createDelayed(TransactionRecord transaction, ExecutableTask task, UUID taskUUID, int retriesLeft)
            throws SerializeException {

        // retriesLeft is stored in the task record here and again in the status below.
        TaskRecord taskRecord = new TaskRecord(transaction, task, retriesLeft);

        // The null argument is the update error, since a freshly created update has none.
        UpdateStatus updateStatus = new UpdateStatus(
                taskRecord,
                taskUUID,
                Status.DELAYED,
                null,
                retriesLeft);

        return new Update(updateStatus);
    }

    public static Update createWaiting(TransactionRecord transaction, ExecutableTask task, UUID taskUUID, int retriesLeft)
            throws SerializeException {

        TaskRecord taskRecord = new TaskRecord(transaction, task, retriesLeft);

        UpdateStatus updateStatus = new UpdateStatus(
                taskRecord,
                taskUUID,
                Status.WAITING,
                null,
                retriesLeft);

        return new Update(updateStatus);
    }

    /**
     * Retries reuse the stored TaskRecord, so nothing is serialized and no checked exception is
     * thrown; negative counts are clamped, e.g. -1 is stored as 0, which makes isValidRetry false
     * unless a retry window is open.
     */
    public static Update createRetry(TaskRecord taskRecord, UUID taskUUID, int retriesLeft) {

        UpdateStatus updateStatus = new UpdateStatus(
                taskRecord,
                taskUUID,
                Status.WAITING,
                null,
                Math.max(0, retriesLeft));

        return new Update(updateStatus);
    }

    /**
     * A retry that waits the given seconds before it is sent: it starts DELAYED, so the delayed
     * processing starts it once the delay has passed.
     */
    public static Update createRetry(TaskRecord taskRecord, UUID taskUUID, int retriesLeft, int transmissionDelayInSeconds) {
        Update update = createRetry(taskRecord, taskUUID, retriesLeft);
        // A delay of 0 or less keeps the plain WAITING retry and leaves the delay unset here.
        if (transmissionDelayInSeconds > 0) {
            update.updateStatus.setStatus(Status.DELAYED);
            update.updateStatus.setTransmissionDelay(transmissionDelayInSeconds);
        }
        return update;
    }

    public static Update createError(TransactionRecord transaction, ErrorTask task, UUID taskUUID, UpdateError error)
            throws SerializeException {

        // Error tasks get a record without a retry count, and the status below stores 0 retries.
        TaskRecord taskRecord = new TaskRecord(transaction, task);

        UpdateStatus updateStatus = new UpdateStatus(
                taskRecord,
                taskUUID,
                Status.ERROR,
                error,
                0);

        return new Update(updateStatus);
    }

    public Update() {
        updateStatus = new UpdateStatus();
    }

    public Update(UpdateStatus updateStatus) {
        this.updateStatus = updateStatus;
    }

    @Override
    public LabelId getLabelId() {
        return updateStatus.getTaskRecord().getLabelId();
    }

    @Override
    public String getLabelIdString() {
        return updateStatus.getTaskRecord().getLabelIdString();
    }

    /**
     * Get the task id.
     *
     * @return  The task id
     */
    public UUID getTaskId() {
        return updateStatus.getTaskId();
    }

    public Status getStatus() {
        return updateStatus.getStatus();
    }

    /**
     * Zeroing the retries makes isValidRetry false unless the task still has an open retry window.
     */
    public void setRemoved() {
        updateStatus.setStatus(Status.REMOVED);
        updateStatus.setRetriesLeft(0);
    }

    public void setSuccessful() {
        // Only the status changes; the retry count and any earlier error stay in the record.
        updateStatus.setStatus(Status.SUCCESSFUL);
    }

    /**
     * Marks the update as handed to the access point of the label's last wakeup.
     */
    public void assignToAccessPoint(WakeupStatistic wakeupStatistic, ExternalUpdateTask updateTask, PowerStatus powerStatus) {
        // Setting an access point id makes isAssigned true and getAccessPointId return it instead
        // of -1.
        updateStatus.setAccessPointId(wakeupStatistic.getAccessPointId());
        updateStatus.setPowerStatus(powerStatus);
    }

    public void setDelayed() {
        updateStatus.setStatus(Status.DELAYED);
    }

    public void setError(UpdateError updateError) {
        updateStatus.setStatus(Status.ERROR);
        // The new error replaces any earlier one in the record.
        updateStatus.setUpdateError(updateError);

        // Without the clear-retries flag the remaining retries are kept, so the failed update can
        // still be retried.
        if (updateError.isClearRetries()) {
            updateStatus.setRetriesLeft(0);
        }
    }

    public boolean isAssigned() {
        return updateStatus.getAccessPointId() != null;
    }

    public boolean isWaiting() {
        return getStatus().isWaiting();
    }

    public boolean isDelayed() {
        return getStatus().isDelayed();
    }

    public boolean isAbortRequested() {
        return getStatus().isAbortRequested();
    }

    public boolean isReplaceRequested() {
        // Compares with a single Status constant rather than asking Status, so no other status
        // counts as a replace request.
        return getStatus() == Status.REPLACE_REQUESTED;
    }

    public boolean isAborted() {
        return getStatus().isAborted();
    }

    public boolean isSuccessful() {
        return getStatus().isSuccessful();
    }

    public boolean isUnsuccessful() {
        return getStatus().isUnsuccessful();
    }

    public boolean isFinished() {
        return getStatus().isFinished();
    }

    /**
     * A failed update is retried while its task's retry window is open, or, without a window,
     * while retries are left.
     */
    public boolean isValidRetry() {
        DateTime retryValidUntil = getTaskRecord().getRetryValidUntil();
        // The retry window takes precedence over the count: with a future window and 0 retries
        // left this is true, with a past window and 3 retries left it is false.
        return retryValidUntil != null ? retryValidUntil.isAfterNow() : getRetriesLeft() > 0;
    }

    public int getTransmissionDelayInSeconds() {
        // A missing delay reads as 0 seconds.
        return updateStatus.getTransmissionDelay() != null ? updateStatus.getTransmissionDelay() : 0;
    }

    public boolean isReplaceWaitingTasks() {
        // Boolean.TRUE.equals treats a null flag as false.
        return Boolean.TRUE.equals(getTaskRecord().getReplaceWaitingTasks());
    }

    public boolean isSkipOnEqualImage() {
        return Boolean.TRUE.equals(getTaskRecord().getSkipOnEqualImage());
    }

    /**
     * Queries bring label details (counters, sensors, configuration values) back.
     */
    public boolean hasLabelDetails() {
        return getTaskType().isQuery();
    }

    public int getAccessPointId() {
        // -1 stands for no access point, matching isAssigned returning false.
        return updateStatus.getAccessPointId() != null ? updateStatus.getAccessPointId() : -1;
    }

    public int getRetriesLeft() {
        return updateStatus.getRetriesLeft();
    }

    /**
     * Whether the update belongs to a transaction the server created itself.
     */
    public boolean isInternal() {
        // A null flag counts as not internal.
        return updateStatus.getInternal() != null && updateStatus.getInternal();
    }

    public UpdateImage getUpdateImage() {
        return updateStatus.getTaskRecord().getUpdateImage();
    }

    /**
     * Get the underlying {@code UpdateStatus} object.
     *
     * @return  {@code UpdateStatus} object
     */
    public UpdateStatus getUpdateStatus() {
        return updateStatus;
    }

    /**
     * Get the underlying {@code TaskRecord} object.
     *
     * @return  {@code TaskRecord} object
     */
    public TaskRecord getTaskRecord() {
        return updateStatus.getTaskRecord();
    }

    public TaskType getTaskType() {
        return updateStatus.getTaskRecord().getTaskType();
    }

    public boolean isLabelMaintenance() {
        return updateStatus.getTaskRecord().getTaskType().isLabelMaintenance();
    }

    public boolean isImageTask() {
        return updateStatus.getTaskRecord().getTaskType().isImage();
    }

    public TaskPriority getPriority() {
        return updateStatus.getTaskRecord().getPriority();
    }

    public long getExternalId() {
        // Returns 0 when the task record has no external id; hasExternalId tells that case apart.
        return hasExternalId() ? updateStatus.getTaskRecord().getExternalId() : 0;
    }

    public Page getPage() {
        // The record stores the page as an integer, converted to a Page on every call.
        return Page.fromInteger(updateStatus.getTaskRecord().getPage());
    }

    public boolean isPreload() {
        return updateStatus.getTaskRecord().getTaskType() == TaskType.PRELOAD_IMAGE;
    }

    public boolean hasExternalId() {
        return updateStatus.getTaskRecord().hasExternalId();
    }

    public DateTime getUpdatedAt() {
        return updateStatus.getUpdatedAt();
    }

    public int getErrorCode() {
        // A missing error code reads as 0.
        return updateStatus.getErrorCode() != null ? updateStatus.getErrorCode() : 0;
    }

    public UpdateError getUpdateError() {
        return updateStatus.getUpdateError();
    }

    public PowerStatus getPowerStatus() {
        return updateStatus.getPowerStatus();
    }

    public boolean isPowerGood() {
        // Without a stored power status the power is reported as not good.
        return updateStatus.getPowerStatus() != null
                ? updateStatus.getPowerStatus().isGood() : false;
    }

    public String getData() {
        return updateStatus.getTaskRecord().getData();
    }

    public BufferedImage getImage()
            throws SerializeException {

        // Decodes the stored UpdateImage into a new BufferedImage, which can throw
        // SerializeException; returns null when the task has no image.
        return hasImage()
                ? updateStatus.getTaskRecord().getUpdateImage().getBufferedImage()
                : null;
    }

    public boolean hasUpdateStatus() {
        return updateStatus != null;
    }

    public boolean hasData() {
        return updateStatus.getTaskRecord().hasData();
    }

    public boolean hasImage() {
        return updateStatus.getTaskRecord().getUpdateImage() != null;
    }

    public boolean isLicenceRequired() {
        return updateStatus.getTaskRecord().getTaskType().isLicenceRequired();
    }
}
