/*
 * Base for externally submitted update tasks: the task id, address and priority are fixed at
 * creation, while status, error, transmission statistic, revision and timestamps change over time.
 * changeStatus is the path that bumps the revision and the update time, whereas the protected
 * setters write fields directly without that bookkeeping. Equality is by task id plus revision,
 * hashing is by task id alone, and natural ordering is by last update time.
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

public abstract class ExternalUpdateTask implements UpdateTask, Comparable<ExternalUpdateTask> {
	static ESLLogger logger = ESLLogger.getLogger(ExternalUpdateTask.class);

	private final UUID taskId;
	private final Address address;
	private final TaskPriority priority;
	private UpdateTaskStatus status;
	private UpdateError updateError;
	private TransmissionStatistic transmissionStatistic;
	/**
	 * Starts at 1 and rises with each changeStatus call, so two snapshots of one task with
	 * different revisions are not equal.
	 */
	private int revision;
	private DateTime createdAtTime;
	private DateTime updatedAtTime;
	private DateTime localTime;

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
		// All three timestamps start at the same instant, so a new task's update time equals its
		// creation time.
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

	public boolean hasTransmissionStatistic() {
		// Compared by identity against the sentinel; because setTransmissionStatistic maps null to
		// the sentinel, a null statistic also reports false here.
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

	/* Size in bytes that the payload has. This is zero if the task has no payload. */
	public int getSize() {
		return 0;
	}

	public boolean isFinished() {
		return status.isFinished();
	}

	public boolean isWaiting() {
		return status.isWaiting();
	}

	public boolean isError() {
		return status.isUnsuccessful();
	}

	public boolean isSuccessful() {
		return status.isSuccessful();
	}

	public void changeStatus(UpdateTaskStatus status, UpdateError updateError, TransmissionStatistic transmissionStatistic) {
		changeStatus(status, updateError);
		// Runs after the status change so that a null statistic is normalised to NO_STATISTIC; the
		// revision is bumped only once per call.
		setTransmissionStatistic(transmissionStatistic);
	}

	public void changeStatus(UpdateTaskStatus status, UpdateError updateError) {
		// A finished task is only logged as an error here; the change still goes through.
		if (isFinished())
			logger.error("Changing status of finished updated task %s from %s to %s", new Object[] { taskId, this.status, status });
		this.status = status;
		this.updateError = updateError;
		// Every call advances the revision even if the status is unchanged: a new task at 1 goes
		// to 2 after its first change.
		revision++;
		updatedAtTime = DateTime.now();
	}

	protected void setTransmissionStatistic(TransmissionStatistic transmissionStatistic) {
		this.transmissionStatistic = transmissionStatistic != null ? transmissionStatistic : TransmissionStatistic.NO_STATISTIC;
	}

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
		// Formats the last update time in Joda's short-date, medium-time style, followed by
		// revision, address and status.
		String timeStampString = DateTimeFormat.forStyle("SM").print(new DateTime(updatedAtTime));
		return String.format("[%s, %d] %s <%s>", timeStampString, revision, address, status);
	}

	@Override
	public int compareTo(ExternalUpdateTask other) {
		// Orders by last update time, oldest first; two tasks updated at the same instant compare
		// as 0 even with different ids.
		return updatedAtTime.compareTo(other.updatedAtTime);
	}

	@Override
	public int hashCode() {
		// Uses only taskId, which equals also compares, so equal tasks always share a hash code.
		return taskId.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		} else if (object == null) {
			return false;
		} else if (!(object instanceof ExternalUpdateTask)) {
			return false;
		}
		ExternalUpdateTask other = (ExternalUpdateTask) object;
		if (!Objects.equals(taskId, other.taskId)) {
			return false;
		} else if (revision != other.revision) {
			return false;
		}
		return true;
	}
}
