package at.draverel.esl.updatetask;

import at.draverel.esl.core.TransmissionStatistic;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Objects;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * An external update task.
 */
public abstract class ExternalUpdateTask implements UpdateTask, Comparable<ExternalUpdateTask> {

    static ESLLogger logger = ESLLogger.getLogger(ExternalUpdateTask.class);

    private final UUID taskId;
    private final Address address;
    private final TaskPriority priority;

    private UpdateTaskStatus status;
    private UpdateError updateError;
    private TransmissionStatistic transmissionStatistic;
    private int revision;

    private DateTime createdAtTime;
    private DateTime updatedAtTime;
    private DateTime localTime;

    /**
     * A new task starts WAITING at revision 1, with no error and no statistic. Its created,
     * updated and local times are the same instant.
     */
    public ExternalUpdateTask(UUID taskId, Address address, TaskPriority priority) {
        this.taskId = taskId;
        this.address = address;
        this.priority = priority;

        status = UpdateTaskStatus.WAITING;
        updateError = null;
        transmissionStatistic = TransmissionStatistic.NO_STATISTIC;
        revision = 1;

        createdAtTime = DateTime.now();
        updatedAtTime = createdAtTime;
        localTime = createdAtTime;
    }

    public UUID getTaskId() {
        return taskId;
    }

    @Override
    public Address getAddress() {
        return address;
    }

    @Override
    public TaskPriority getPriority() {
        return priority;
    }

    @Override
    public boolean isRegistrationRequired() {
        return true;
    }

    public UpdateTaskStatus getStatus() {
        return status;
    }

    public UpdateError getUpdateError() {
        return updateError;
    }

    public TransmissionStatistic getTransmissionStatistic() {
        return transmissionStatistic;
    }

    /**
     * NO_STATISTIC acts as the "none" marker. Because setTransmissionStatistic maps null to it, an
     * identity check is enough.
     */
    public boolean hasTransmissionStatistic() {
        return transmissionStatistic != TransmissionStatistic.NO_STATISTIC;
    }

    public int getRevision() {
        return revision;
    }

    public DateTime getCreatedAtTime() {
        return createdAtTime;
    }

    public DateTime getUpdatedAtTime() {
        return updatedAtTime;
    }

    public DateTime getLocalTime() {
        return localTime;
    }

    /**
     * The size of this update task in bytes.
     *
     * @return The size, <code>0</code> if unknown.
     */
    public int getSize() {
        // Subclasses that know their payload size override this.
        return 0;
    }

    /**
     * Check if this task is finished.
     *
     * @return <code>true</code> if so; <code>false</code> otherwise
     *
     * @see UpdateTaskStatus#isFinished()
     */
    public boolean isFinished() {
        return status.isFinished();
    }

    /**
     * Check if this task is waiting.
     *
     * @return <code>true</code> if so; <code>false</code> otherwise
     *
     * @see UpdateTaskStatus#isWaiting()
     */
    public boolean isWaiting() {
        return status.isWaiting();
    }

    /**
     * Check if this task is canceled.
     *
     * @return <code>true</code> if so; <code>false</code> otherwise
     *
     * @see UpdateTaskStatus#isCanceled()
     */
    public boolean isCanceled() {
        return status.isCanceled();
    }

    /**
     * Check if this task status is an (unspecific) error.
     *
     * @return <code>true</code> if so; <code>false</code> otherwise
     *
     * @see UpdateTaskStatus#isUnsuccessful()
     */
    public boolean isError() {
        return status.isUnsuccessful();
    }

    /**
     * Check if this task is successfully executed.
     *
     * @return <code>true</code> if so; <code>false</code> otherwise
     *
     * @see UpdateTaskStatus#isSuccessful()
     */
    public boolean isSuccessful() {
        return status.isSuccessful();
    }

    /**
     * Change the status of this update task to <code>status</code>.
     *
     * @param status The new status
     * @param updateError The error
     * @param transmissionStatistic The transmission statistic
     */
    public void changeStatus(UpdateTaskStatus status, UpdateError updateError, TransmissionStatistic transmissionStatistic) {
        // The statistic is always replaced. Passing null resets it to NO_STATISTIC instead of
        // keeping the previous one.
        changeStatus(status, updateError);
        setTransmissionStatistic(transmissionStatistic);
    }

    /**
     * Change the status of this update task to <code>status</code>.
     *
     * @param status The new status
     * @param error The error
     */
    public void changeStatus(UpdateTaskStatus status, UpdateError error) {
        // A finished task is only logged here; the new status is still applied.
        if (isFinished()) {
            logger.error("Changing status of finished updated task %s from %s to %s", taskId, this.status, status);
        }
        this.status = status;
        this.updateError = error;
        // Every status change bumps revision and updatedAtTime, so the task no longer equals a
        // copy taken at the earlier revision.
        this.revision++;
        this.updatedAtTime = DateTime.now();
    }

    protected void setTransmissionStatistic(TransmissionStatistic transmissionStatistic) {
        this.transmissionStatistic = transmissionStatistic != null ? transmissionStatistic : TransmissionStatistic.NO_STATISTIC;
    }

    /**
     * These setters write fields directly and never touch revision or updatedAtTime, unlike
     * changeStatus.
     */
    protected void setStatus(UpdateTaskStatus status) {
        this.status = status;
    }

    protected void setUpdateError(UpdateError updateError) {
        this.updateError = updateError;
    }

    protected void setRevision(int revision) {
        this.revision = revision;
    }

    protected void setCreatedAtTime(DateTime createdAtTime) {
        this.createdAtTime = createdAtTime;
    }

    protected void setUpdatedAtTime(DateTime updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    protected void setLocalTime(DateTime localTime) {
        this.localTime = localTime;
    }

    @Override
    public String toString() {
        // Short date style with medium time style.
        final String timeStampString = DateTimeFormat.forStyle("SM").print(new DateTime(updatedAtTime));
        return String.format("[%s, %d] %s <%s>", timeStampString, revision, address, status);
    }

    @Override
    public int compareTo(ExternalUpdateTask other) {
        // Ordering uses only updatedAtTime, while equals uses taskId and revision. A result of 0
        // therefore does not mean the tasks are equal.
        return this.updatedAtTime.compareTo(other.updatedAtTime);
    }

    @Override
    public int hashCode() {
        // The hash uses taskId only. It stays stable across revision changes and still agrees with
        // equals, since equal tasks share a taskId.
        return taskId.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (!(object instanceof ExternalUpdateTask)) {
            return false;
        }

        final ExternalUpdateTask other = (ExternalUpdateTask) object;
        if (!Objects.equals(taskId, other.taskId)) {
            return false;
        }
        // Two instances with the same taskId are equal only at the same revision.
        if (revision != other.revision) {
            return false;
        }

        return true;
    }
}
