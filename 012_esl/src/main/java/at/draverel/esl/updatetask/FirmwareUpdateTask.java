/*
 * Carries a firmware image to one address as an external data task. Its bytes, encoded form and
 * size all come from the held FirmwareImage, and compression is always refused.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.FirmwareImage;

import java.util.UUID;

public class FirmwareUpdateTask extends ExternalDataUpdateTask {
	private final FirmwareImage firmwareImage;

	public FirmwareUpdateTask(UUID taskId, Address address, TaskPriority priority, FirmwareImage firmwareImage) {
		super(taskId, address, priority);
		this.firmwareImage = firmwareImage;
	}

	public FirmwareUpdateTask(UUID taskId, Address address, TaskPriority priority, String encodedData) {
		super(taskId, address, priority);
		this.firmwareImage = FirmwareImage.decode(encodedData);
	}

	public FirmwareImage getFirmwareImage() {
		return firmwareImage;
	}

	public byte[] getData() {
		return firmwareImage.getBytes();
	}

	public String getEncodedData() {
		return firmwareImage.getEncodedData();
	}

	@Override
	public boolean isCompressionAllowed() {
		return false;
	}

	@Override
	public int getSize() {
		// Size is read from the image rather than stored, so it always matches the firmware held.
		return firmwareImage.getSize();
	}
}
