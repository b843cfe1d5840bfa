package at.draverel.esl.firmware;

import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.HexFileFormat;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * {@link FirmwareSource} implementation for updates that are performed using a file that represents a
 * {@link Firmware} or a {@link FirmwareImage}.
 */
public class FileFirmwareSource implements FirmwareSource {

    private final String firmwareFilename;
    /**
     * Created on the first getFirmwareImage call, even for HEX files, and reused by later calls.
     */
    private FirmwareLoader firmwareLoader;

    /**
     * Constructs a new file firmware source.
     *
     * @param firmwareFilename the name of the firmware file
     */
    public FileFirmwareSource(final String firmwareFilename) {
        this.firmwareFilename = firmwareFilename;
    }

    /**
     * Returns the filename of the source firmware file.
     *
     * @return the firmware filename
     */
    public String getFirmwareFilename() {
        return firmwareFilename;
    }

    /**
     * Checks if the source firmware file is a {@code HEX} file.
     *
     * @return {@code true} if it is a {@code HEX} file, otherwise {@code false}
     */
    public boolean isHexFormatFile() {
        // The extension match is case-sensitive, so "fw.HEX" is not treated as a HEX file.
        return FilenameUtils.isExtension(firmwareFilename, "hex");
    }

    /**
     * Checks if the source firmware file is an {@code XML} file.
     *
     * @return {@code true} if it is a {@code XML} file, otherwise {@code false}
     */
    public boolean isXmlFormatFile() {
        return FilenameUtils.isExtension(firmwareFilename, "xml");
    }

    @Override
    public boolean isUpdateToLatestFirmware() {
        // The exact, case-sensitive name "latest" requests the newest firmware instead of a file.
        // getFirmwareImage rejects it as an unknown format.
        return firmwareFilename.equals("latest");
    }

    @Override
    public FirmwareImage getFirmwareImage() throws SerializeException, IOException {
        if (firmwareLoader == null) {
            try {
                firmwareLoader = new FirmwareLoader();
            } catch (final InitializationException exc) {
                // A loader setup failure is wrapped so that the method still throws only the
                // exceptions the interface declares.
                throw new SerializeException(exc);
            }
        }

        if (isHexFormatFile()) {
            final File firmwareImageFile = new File(getFirmwareFilename());
            return FirmwareImage.load(firmwareImageFile, HexFileFormat.CC2510);
        } else if (isXmlFormatFile()) {
            final Firmware firmware = firmwareLoader.loadFirmware(getFirmwareFilename());
            return firmware.getFirmwareImage();
        } else {
            throw new SerializeException("Unknown firmware file format");
        }
    }

    @Override
    public String getData() {
        // Returns the raw filename, so "latest" is reported unchanged.
        return firmwareFilename;
    }

}
