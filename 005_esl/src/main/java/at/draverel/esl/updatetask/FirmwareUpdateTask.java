/*
 * Data task carrying a firmware image, built from a FirmwareImage or by decoding an encoded string
 * at construction. Its data bytes, encoded form and size are all read from that image, and unlike
 * the image and animation tasks it reports that compression is not allowed.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.firmware.FirmwareImage;

import java.util.UUID;

public class FirmwareUpdateTask extends ExternalDataUpdateTask {

    private final FirmwareImage firmwareImage;

    public FirmwareUpdateTask(final UUID taskId, final Address address,
                              final TaskPriority taskPriority, final FirmwareImage firmwareImage) {
        super(taskId, address, taskPriority);
        this.firmwareImage = firmwareImage;
    }

    public FirmwareUpdateTask(final UUID taskId, final Address address,
                              final TaskPriority taskPriority, final String encodedData) {
        super(taskId, address, taskPriority);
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
        return firmwareImage.getSize();
    }
}
