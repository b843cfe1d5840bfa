/*
 * Internal high-priority command task for one address and an event type. It reports its outcome
 * back through the commit callback's event methods, and each retry is a fresh instance with one
 * fewer retry.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;

import org.joda.time.DateTime;

public class EventConfirmUpdateTask extends InternalCommandUpdateTask {
	private final int eventType;

	public EventConfirmUpdateTask(Address address, int eventType) {
		this(address, eventType, 5);
	}

	private EventConfirmUpdateTask(Address address, int eventType, int retriesLeft) {
		super(address, TaskPriority.HIGH, retriesLeft);
		this.eventType = eventType;
	}

	@Override
	public EventConfirmUpdateTask createRetry() {
		// The count is floored at zero, so the chain runs 5, 4, 3, 2, 1, 0 and then stays at 0.
		return new EventConfirmUpdateTask(getAddress(), eventType, Math.max(0, getRetriesLeft() - 1));
	}

	@Override
	public void taskCommitted(InternalUpdateTaskCommit commit, DateTime now) {
		commit.eventCommitted(getAddress(), now);
	}

	@Override
	public void taskFailed(InternalUpdateTaskCommit commit, DateTime now) {
		commit.eventFailed(getAddress(), now);
	}

	public int getEventType() {
		return eventType;
	}
}
