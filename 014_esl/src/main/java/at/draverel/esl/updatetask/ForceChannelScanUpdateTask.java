/*
 * A command task telling a label to scan channels. A flag, fixed at construction, chooses whether
 * all channels are scanned.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class ForceChannelScanUpdateTask extends CommandUpdateTask {

	private final boolean scanAllChannels;

	public ForceChannelScanUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final boolean scanAllChannels) {
		super(id, labelAddress, priority);
		this.scanAllChannels = scanAllChannels;
	}

	public boolean isScanAllChannels() {
		return this.scanAllChannels;
	}
}
