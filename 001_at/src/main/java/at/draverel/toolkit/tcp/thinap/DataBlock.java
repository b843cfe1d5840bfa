/*
 * Holds a slot id with its byte data; the array is stored and returned as given, not copied.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.log.ESLLogger;

public class DataBlock {
	static ESLLogger logger = ESLLogger.getLogger(DataBlock.class);

	private int slotId;
	private byte[] data;

	DataBlock(int slotId, byte[] data) {
		this.slotId = slotId;
		this.data = data;
	}

	public int getSlotId() {
		return slotId;
	}

	public byte[] getData() {
		return data;
	}
}
