/*
 * Carries an aux page payload to one label address as an external data task. It holds the payload
 * as decoded AuxPageData and reads the raw bytes, the encoded string and the byte size from it.
 * Compression is always refused.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.AuxPageData;

import java.util.UUID;

/**
 * Update task for updating the aux page of an ESL.
 */
public class AuxPageUpdateTask extends ExternalDataUpdateTask {
	private final AuxPageData auxPageData;

	public AuxPageUpdateTask(UUID taskId, Address address, TaskPriority priority, AuxPageData auxPageData) {
		super(taskId, address, priority);
		this.auxPageData = auxPageData;
	}

	public AuxPageUpdateTask(UUID taskId, Address address, TaskPriority priority, String encodedData) {
		// A null encoded string yields a null payload, after which getData, getEncodedData and
		// getSize throw NullPointerException.
		this(taskId, address, priority, encodedData != null ? AuxPageData.decode(encodedData) : null);
	}

	public AuxPageData getAuxPageData() {
		return auxPageData;
	}

	public byte[] getData() {
		return auxPageData.getBytes();
	}

	public String getEncodedData() {
		return auxPageData.getEncodedData();
	}

	@Override
	public boolean isCompressionAllowed() {
		return false;
	}

	@Override
	public int getSize() {
		return auxPageData.getSize();
	}
}
