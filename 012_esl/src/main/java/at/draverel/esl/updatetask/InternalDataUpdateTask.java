/*
 * Abstract internal task tagged as data, forwarding address, priority and retry count to the base.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

public abstract class InternalDataUpdateTask extends InternalUpdateTask implements DataUpdateTask {
	public InternalDataUpdateTask(Address address, TaskPriority priority, int retriesLeft) {
		super(address, priority, retriesLeft);
	}
}
