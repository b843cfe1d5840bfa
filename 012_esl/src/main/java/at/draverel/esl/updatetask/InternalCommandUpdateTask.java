/*
 * Abstract internal task tagged as a command, passing address, priority and retry count straight
 * to the base.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

public abstract class InternalCommandUpdateTask extends InternalUpdateTask implements CommandUpdateTask {
	public InternalCommandUpdateTask(Address address, TaskPriority priority, int retriesLeft) {
		super(address, priority, retriesLeft);
	}
}
