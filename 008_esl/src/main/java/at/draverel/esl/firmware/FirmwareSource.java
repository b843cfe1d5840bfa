package at.draverel.esl.firmware;

import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;

/**
 * Interface specifying the firmware source of a firmware update. Each {@link FirmwareSource} implementation must offer
 * an additional text information describing the source and a way of creating the source firmware image.
 */
public interface FirmwareSource {

    /**
     * Creates the source firmware image.
     *
     * @return the source {@link FirmwareImage}
     * @throws at.draverel.toolkit.xml.SerializeException if an unsupported firmware file format is used
     * @throws java.io.IOException                             if an I/O error occurs while reading in the firmware image
     */
    FirmwareImage getFirmwareImage() throws SerializeException, IOException;

    /**
     * Checks if to update to the latest available firmware from the firmware loader source.
     *
     * @return {@code true} if the latest firmware image shall be used for the update, otherwise {@code false}
     */
    boolean isUpdateToLatestFirmware();

    /**
     * Returns a text information describing the source.
     *
     * @return a text information
     */
    String getData();

}
