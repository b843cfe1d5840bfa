/*
 * A data task that carries a firmware image for a label, given either as a decoded image or as an
 * encoded string. The raw bytes, the encoded form and the size are all read from that one image
 * object. The payload is declared not compressible.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.FirmwareImage;

import java.util.UUID;

public class FirmwareUpdateTask extends DataUpdateTask {

	private final FirmwareImage firmwareImage;

	public FirmwareUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final FirmwareImage firmwareImage) {
		super(id, labelAddress, priority);
		this.firmwareImage = firmwareImage;
	}

	/**
	 * Decoding happens here, so a bad string fails when the task is built, not when it is sent.
	 */
	public FirmwareUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority, final String encodedData) {
		super(id, labelAddress, priority);
		this.firmwareImage = FirmwareImage.decode(encodedData);
	}

	public FirmwareImage getFirmwareImage() {
		return this.firmwareImage;
	}

	public byte[] getData() {
		return this.firmwareImage.getBytes();
	}

	public String getEncodedData() {
		return this.firmwareImage.getEncodedData();
	}

	@Override
	public boolean isCompressionAllowed() {
		return false;
	}

	@Override
	public int getSize() {
		return this.firmwareImage.getSize();
	}
}
