package at.draverel.toolkit.firmware;

import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Represents firmware in an easier format than the original FirmwareImage.
 */
public class Firmware implements Comparable<Firmware> {

    /**
     * Set but not used by any code in this class.
     */
    private static final int BOOTLOADER_SIZE = 0x800;
    private static final int FIRMWARE_SIZE = 0x7400;
    private static final int FIRMWARE_SIZE2 = 0xE000;
    private static final int FIRMWARE_SIZE3 = 0x1D000;
    private static final int FIRMWARE_SIZE4 = 0x1E000;

    /**
     * All info block addresses count back from FIRMWARE_SIZE, e.g. 0x7400 - 0x03 = 0x73FD. They
     * are read only from images of exactly FIRMWARE_SIZE.
     */
    private static final int INFO_BLOCK_VERSION_ADDRESS = FIRMWARE_SIZE - 0x03;
    private static final int FIRMWARE_VERSION_ADDRESS = FIRMWARE_SIZE - 0x04;
    private static final int DEVICE_TYPE_ADDRESS = FIRMWARE_SIZE - 0x05;
    private static final int EXTENDED_FIRMWARE_VERSION_ADDRESS_LSB = FIRMWARE_SIZE - 0x0F;
    private static final int EXTENDED_FIRMWARE_VERSION_ADDRESS_MSB = FIRMWARE_SIZE - 0x0E;

    private static final int INFO_BLOCK_VERSION_1 = 0x01;
    private static final int INFO_BLOCK_VERSION_2 = 0x02;

    private int deviceType;
    private Version version;
    private final FirmwareImage firmwareImage;
    private boolean forceFirmwareUpdate;


    public Firmware(FirmwareImage firmwareImage) throws SerializeException {

        this(firmwareImage, false);
    }

    public Firmware(FirmwareImage firmwareImage, boolean forceFirmwareUpdate) throws SerializeException {

        this.firmwareImage = firmwareImage;
        this.forceFirmwareUpdate = forceFirmwareUpdate;

        // Only these four exact sizes are accepted. Anything else fails before any byte is read.
        if (firmwareImage.getSize() != FIRMWARE_SIZE && firmwareImage.getSize() != FIRMWARE_SIZE2 && firmwareImage.getSize() != FIRMWARE_SIZE3 && firmwareImage.getSize() != FIRMWARE_SIZE4) {
            throw new SerializeException("Wrong firmware image size");
        }

        // The fixed-address block is tried first on FIRMWARE_SIZE images only. Otherwise, or if that
        // byte is not 1, the end-relative block is tried.
        if (firmwareImage.getSize() == FIRMWARE_SIZE && firmwareImage.getByte(INFO_BLOCK_VERSION_ADDRESS) == INFO_BLOCK_VERSION_1) {
            //Info block located at fixed addresses near the end of a FIRMWARE_SIZE image
            deviceType = firmwareImage.getByte(DEVICE_TYPE_ADDRESS);
            version = loadInfoBlockVersion(firmwareImage, FIRMWARE_VERSION_ADDRESS, EXTENDED_FIRMWARE_VERSION_ADDRESS_MSB, EXTENDED_FIRMWARE_VERSION_ADDRESS_LSB);
        } else if (firmwareImage.getByte(firmwareImage.getSize() - 5) == INFO_BLOCK_VERSION_1 || firmwareImage.getByte(firmwareImage.getSize() - 5) == INFO_BLOCK_VERSION_2) {
            //Info block located relative to the end of the image
            deviceType = 0;

            // For a 0xE000 image, the version byte is at 0xDFFA, the build MSB at 0xDFEB and the
            // build LSB at 0xDFEA. No device type is read here, so it stays 0.
            version = loadInfoBlockVersion(firmwareImage, firmwareImage.getSize() - 6, firmwareImage.getSize() - 21, firmwareImage.getSize() - 22);
        } else {
            // The message shows the byte at the fixed address, not the end-relative one.
            throw new SerializeException("Unsupported info block version %02X", firmwareImage.getByte(INFO_BLOCK_VERSION_ADDRESS));
        }
    }

    private Version loadInfoBlockVersion(FirmwareImage firmwareImage, int versionAddress, int extendedAddressMSB, int extendedAddressLSB) {
        Version firmwareVersion = Version.fromByte(firmwareImage.getByte(versionAddress));
        // Masking with 0xFF keeps each byte in 0..255 so the value cannot sign-extend into the
        // high bits. For example, MSB 0x01 and LSB 0x2C give build 300.
        int buildNumber = ((0xFF & firmwareImage.getByte(extendedAddressMSB)) << 8) | (0xFF & firmwareImage.getByte(extendedAddressLSB));

        // A build of 0xFFFF is stored as 0.
        return new Version(firmwareVersion, buildNumber == 0xFFFF ? 0 : buildNumber);
    }

    public int getDeviceType() {
        return deviceType;
    }

    public Version getVersion() {
        return version;
    }

    public boolean getForceUpdateFlag() {
        return forceFirmwareUpdate;
    }

    public FirmwareImage getFirmwareImage() {
        return firmwareImage;
    }

    public void clearForceUpdateFlag() {
        this.forceFirmwareUpdate = false;
    }

    /**
     * Ordering uses the version only. Device type, image and force flag are ignored.
     */
    @Override
    public int compareTo(Firmware that) {

        return version.compareTo(that.version);
    }

}
