/*
 * Base for internally generated tasks with an immutable address, priority and retry count. A retry
 * is a new instance made by createRetry, and outcomes go to an InternalUpdateTaskCommit through
 * taskCommitted or taskFailed together with the current time.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;

import org.joda.time.DateTime;

public abstract class InternalUpdateTask implements UpdateTask {
	private final Address address;
	private final TaskPriority priority;
	private final int retriesLeft;

	public InternalUpdateTask(Address address, TaskPriority priority, int retriesLeft) {
		this.address = address;
		this.priority = priority;
		this.retriesLeft = retriesLeft;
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

	public int getRetriesLeft() {
		return retriesLeft;
	}

	public boolean hasRetriesLeft() {
		// Only a positive count reports retries left; the subclasses shown floor their counts at
		// 0.
		return retriesLeft > 0;
	}

	public abstract InternalUpdateTask createRetry();

	public abstract void taskCommitted(InternalUpdateTaskCommit commit, DateTime now);

	public abstract void taskFailed(InternalUpdateTaskCommit commit, DateTime now);
}
