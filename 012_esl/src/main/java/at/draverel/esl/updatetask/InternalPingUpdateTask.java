/*
 * Internal ping command with PING priority and zero retries. createRetry throws
 * UnsupportedOperationException, a commit reports nothing, and a failure reports pingFailed for
 * the address.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;

import org.joda.time.DateTime;

public class InternalPingUpdateTask extends InternalCommandUpdateTask {
	public InternalPingUpdateTask(Address address) {
		super(address, TaskPriority.PING, 0);
	}

	@Override
	public InternalPingUpdateTask createRetry() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void taskCommitted(InternalUpdateTaskCommit commit, DateTime now) {}

	@Override
	public void taskFailed(InternalUpdateTaskCommit commit, DateTime now) {
		commit.pingFailed(getAddress(), now);
	}
}
