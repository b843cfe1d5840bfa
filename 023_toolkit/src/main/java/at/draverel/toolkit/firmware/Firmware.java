/*
 * Validates a raw firmware image and exposes the device type and version read from its trailing
 * info block, alongside a mutable force-update flag. The constructor rejects an image whose size
 * differs from FIRMWARE_SIZE or whose info block version byte is not INFO_BLOCK_VERSION_1,
 * throwing SerializeException. Ordering compares versions only.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.xml.SerializeException;

public class Firmware implements Comparable<Firmware>
{

    // Constants
    private static final int BOOTLOADER_SIZE = 0x800;
    private static final int FIRMWARE_SIZE = 0x7400;
    /**
     * The info block sits at the end of the image: the info block version is the third-to-last
     * byte, the firmware version the fourth-to-last and the device type the fifth-to-last.
     */
    private static final int INFO_BLOCK_VERSION_ADDRESS = FIRMWARE_SIZE - 3;
    private static final int FIRMWARE_VERSION_ADDRESS = FIRMWARE_SIZE - 4;
    private static final int DEVICE_TYPE_ADDRESS = FIRMWARE_SIZE - 5;

    private static final int INFO_BLOCK_VERSION_1 = 0x01;

    /**
     * Firmware members
     */
    private final int deviceType;
    private final Version version;
    private final FirmwareImage firmwareImage;
    private boolean forceFirmwareUpdate;

    /**
     * Create new Firmware object from firmware image.
     *
     * @param firmwareImage
     * @throws SerializeException
     */
    public Firmware(FirmwareImage firmwareImage) throws SerializeException
    {
        this(firmwareImage, false);
    }

    /**
     * Create new Firmware object from firmware image.
     *
     * @param firmwareImage
     * @param forceFirmwareUpdate
     * @throws SerializeException
     */
    public Firmware(FirmwareImage firmwareImage, boolean forceFirmwareUpdate) throws SerializeException
    {
        this.firmwareImage = firmwareImage;

        // firmware file size check
        if (firmwareImage.getSize() != FIRMWARE_SIZE)
        {
            throw new SerializeException("Wrong firmware image size");
        }

        // check info block version
        if (firmwareImage.getByte(INFO_BLOCK_VERSION_ADDRESS) != INFO_BLOCK_VERSION_1)
        {
            throw new SerializeException("Unsupported info block version %02X", firmwareImage.getByte(INFO_BLOCK_VERSION_ADDRESS));
        }

        // read device type
        this.deviceType = firmwareImage.getByte(DEVICE_TYPE_ADDRESS);

        // read firmware version
        this.version = Version.fromByte(firmwareImage.getByte(FIRMWARE_VERSION_ADDRESS));

        // This flag is the only mutable state; clearForceUpdateFlag resets it, and nothing sets it
        // back to true after construction.
        this.forceFirmwareUpdate = forceFirmwareUpdate;
    }

    public int getDeviceType()
    {
        return deviceType;
    }

    public Version getVersion()
    {
        return version;
    }

    public boolean getForceUpdateFlag()
    {
        return forceFirmwareUpdate;
    }

    public FirmwareImage getFirmwareImage()
    {
        return firmwareImage;
    }

    public void clearForceUpdateFlag()
    {
        forceFirmwareUpdate = false;
    }

    @Override
    public int compareTo(Firmware other)
    {
        // Two firmwares for different device types but with equal versions compare as equal here.
        return version.compareTo(other.version);
    }
}
