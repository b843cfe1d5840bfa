/*
 * Base state of every update task sent to a label: a fixed identity (id, target address, priority)
 * plus a mutable status, error and transmission statistic. A new task starts WAITING at revision
 * 1, with all three timestamps set to its creation moment. Each changeStatus call bumps the
 * revision and refreshes the update time, while the protected setters let a loader restore stored
 * state without touching the revision. Equality pairs id with revision, and natural ordering
 * follows the last update time, not the priority.
 */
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

public abstract class UpdateTask implements Comparable<UpdateTask> {
    static ESLLogger logger = ESLLogger.getLogger(UpdateTask.class);

    private final UUID taskId;
    private final Address address;
    private final TaskPriority priority;

    private UpdateTaskStatus status;
    private UpdateError updateError;
    /**
     * Never null after construction or setTransmissionStatistic: absence is the NO_STATISTIC
     * constant, which hasTransmissionStatistic tests by identity.
     */
    private TransmissionStatistic transmissionStatistic;

    /**
     * Starts at 1 and grows by one per changeStatus, so two snapshots of one task can be told
     * apart; equals relies on it.
     */
    private int revision;
    private DateTime createdAtTime;
    private DateTime updatedAtTime;
    private DateTime localTime;

    public UpdateTask(final UUID taskId, final Address address, final TaskPriority priority) {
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

    public Address getAddress() {
        return address;
    }

    public TaskPriority getPriority() {
        return priority;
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
     * Base tasks report 0; subclasses with a payload may override this.
     */
    public int getSize() {
        return 0;
    }

    public boolean isFinished() {
        return status.isFinished();
    }

    public boolean isWaiting() {
        return status.isWaiting();
    }

    public boolean isSending() {
        return status.isSending();
    }

    public boolean isError() {
        return status.isUnsuccessful();
    }

    public boolean isSuccessful() {
        return status.isSuccessful();
    }

    /**
     * Applies status and error first, then the statistic, and a null statistic is stored as
     * NO_STATISTIC.
     */
    public void changeStatus(final UpdateTaskStatus status, final UpdateError updateError, final TransmissionStatistic transmissionStatistic) {
        changeStatus(status, updateError);
        setTransmissionStatistic(transmissionStatistic);
    }

    /**
     * A change to a finished task is logged as an error but still applied. Example: a task at
     * revision 1 given a new status ends at revision 2, with updatedAtTime set to now.
     */
    public void changeStatus(final UpdateTaskStatus status, final UpdateError updateError) {
        if (isFinished()) {
            logger.error("Changing status of finished updated task %s from %s to %s", taskId, this.status, status);
        }
        this.status = status;
        this.updateError = updateError;
        revision++;
        updatedAtTime = DateTime.now();
    }

    protected void setTransmissionStatistic(final TransmissionStatistic transmissionStatistic) {
        this.transmissionStatistic = transmissionStatistic != null ? transmissionStatistic : TransmissionStatistic.NO_STATISTIC;
    }

    /**
     * Unlike changeStatus, these setters leave revision and updatedAtTime alone, so restored state
     * matches what was stored.
     */
    protected void setStatus(final UpdateTaskStatus status) {
        this.status = status;
    }

    protected void setUpdateError(final UpdateError updateError) {
        this.updateError = updateError;
    }

    protected void setRevision(final int revision) {
        this.revision = revision;
    }

    protected void setCreatedAtTime(final DateTime createdAtTime) {
        this.createdAtTime = createdAtTime;
    }

    protected void setUpdatedAtTime(final DateTime updatedAtTime) {
        this.updatedAtTime = updatedAtTime;
    }

    protected void setLocalTime(final DateTime localTime) {
        this.localTime = localTime;
    }

    @Override
    public String toString() {
        // Joda style SM gives a short date and a medium time, so the result reads like [date time,
        // 3] address <status>.
        final String timeStampString = DateTimeFormat.forStyle("SM").print(new DateTime(updatedAtTime));
        return String.format("[%s, %d] %s <%s>", timeStampString, revision, address, status);
    }

    @Override
    public int compareTo(final UpdateTask other) {
        // Orders by last update time, earliest first; tasks with equal times compare as 0 even
        // when their ids differ.
        return updatedAtTime.compareTo(other.updatedAtTime);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which stays consistent with equals because equal tasks always share
        // an id.
        return taskId.hashCode();
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (!(object instanceof UpdateTask)) {
            return false;
        }
        final UpdateTask other = (UpdateTask) object;
        if (!Objects.equals(taskId, other.taskId)) {
            return false;
        }
        // A task and a later snapshot of it taken after changeStatus differ in revision, so they
        // are not equal.
        if (revision != other.revision) {
            return false;
        }
        return true;
    }
}
