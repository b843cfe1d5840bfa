/*
 * Command task for one address that carries a single flag choosing whether all channels are
 * scanned; it adds no behaviour beyond storing that flag.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class ForceChannelScanUpdateTask extends ExternalCommandUpdateTask {
	private final boolean scanAllChannels;

	public ForceChannelScanUpdateTask(UUID taskId, Address address, TaskPriority priority, boolean scanAllChannels) {
		super(taskId, address, priority);
		this.scanAllChannels = scanAllChannels;
	}

	public boolean isScanAllChannels() {
		return scanAllChannels;
	}
}
