package at.draverel.esl.firmware;

import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;

/**
 * {@link FirmwareSource} implementation for updates that are performed using a {@link FirmwareImage} that is already
 * in memory.
 */
public class MemoryFirmwareSource implements FirmwareSource {

    private final FirmwareImage firmwareImage;

    /**
     * Constructs a new memory firmware source.
     *
     * @param firmwareImage the loaded firmware image
     */
    public MemoryFirmwareSource(final FirmwareImage firmwareImage) {
        // The image is kept by reference, and the same instance is returned on every call.
        this.firmwareImage = firmwareImage;
    }

    @Override
    public FirmwareImage getFirmwareImage() throws SerializeException, IOException {
        return firmwareImage;
    }

    @Override
    public boolean isUpdateToLatestFirmware() {
        // An in-memory image is always an explicit choice, never the inventory's latest firmware.
        return false;
    }

    @Override
    public String getData() {
        return firmwareImage.getEncodedData();
    }

}
