/*
 * Accepts a raw firmware image at only five lengths and, while constructing, reads a device type
 * and a version from an info block near the image end, so both stay fixed for the object's life.
 * The constructor tries a layout at fixed addresses first, then one counted back from the image
 * end, and otherwise falls back to Version.UNDEFINED with device type 0. Instances sort by version
 * alone. The force-update flag is set at construction and can afterwards only be cleared.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Firmware datatype
 */
public class Firmware implements Comparable<Firmware> {

  /**
   * Logger
   */
  static ESLLogger logger = ESLLogger.getLogger(Firmware.class);

  private static final int BOOTLOADER_SIZE = 2048;
  private static final int FIRMWARE_SIZE = 29696;
  private static final int FIRMWARE_SIZE2 = 57344;
  private static final int FIRMWARE_SIZE3 = 118784;
  private static final int FIRMWARE_SIZE4 = 122880;
  private static final int FIRMWARE_SIZE5 = 196608;

  /**
   * These addresses are counted from the smallest accepted size. Every accepted image is at least
   * 29696 bytes long, so they are in range for all five sizes.
   */
  private static final int INFO_BLOCK_VERSION_ADDRESS = FIRMWARE_SIZE - 3; // =29693
  private static final int FIRMWARE_VERSION_ADDRESS = FIRMWARE_SIZE - 4; // =29692
  private static final int DEVICE_TYPE_ADDRESS = FIRMWARE_SIZE - 5; // =29691
  private static final int EXTENDED_FIRMWARE_VERSION_ADDRESS_LSB = FIRMWARE_SIZE - 15; // =29681
  private static final int EXTENDED_FIRMWARE_VERSION_ADDRESS_MSB = FIRMWARE_SIZE - 14; // =29682
  private static final int INFO_BLOCK_VERSION_1 = 1;
  private static final int INFO_BLOCK_VERSION_2 = 2;
  private static final int INFO_BLOCK_VERSION_3 = 3;

  private int deviceType;
  private Version version;

  private final FirmwareImage firmwareImage;

  private boolean forceFirmwareUpdate;

  /**
   * We can create a valid firmware object with reading data and force header
   *
   * @param firmwareImage
   *     the firmware image
   * @throws SerializeException
   *     if the image has an unsupported size
   */
  public Firmware(FirmwareImage firmwareImage) throws SerializeException {
    this(firmwareImage, false);
  }

  /**
   * A null image fails with NullPointerException at the first size check. forceHeader only sets
   * the update flag and does not change how the info block is read.
   */
  public Firmware(FirmwareImage firmwareImage, boolean forceHeader) throws SerializeException {
    this.firmwareImage = firmwareImage;
    forceFirmwareUpdate = forceHeader;

    if (firmwareImage.getSize() != FIRMWARE_SIZE && firmwareImage.getSize() != FIRMWARE_SIZE2
        && firmwareImage.getSize() != FIRMWARE_SIZE3 && firmwareImage.getSize() != FIRMWARE_SIZE4
        && firmwareImage.getSize() != FIRMWARE_SIZE5) {
      System.out.println("Firmware image size " + firmwareImage.getSize());
      throw new SerializeException("Wrong firmware image size");
    }
    // This fixed-address layout is checked first for every size, so a larger image whose byte
    // 29693 equals 1 is also read this way.
    if (firmwareImage.getByte(INFO_BLOCK_VERSION_ADDRESS) == INFO_BLOCK_VERSION_1) {
      deviceType = firmwareImage.getByte(DEVICE_TYPE_ADDRESS);
      version = loadInfoBlockVersion(firmwareImage, FIRMWARE_VERSION_ADDRESS,
          EXTENDED_FIRMWARE_VERSION_ADDRESS_MSB, EXTENDED_FIRMWARE_VERSION_ADDRESS_LSB);
    } else if (firmwareImage.getByte(firmwareImage.getSize() - 5) == INFO_BLOCK_VERSION_1
        || firmwareImage.getByte(firmwareImage.getSize() - 5) == INFO_BLOCK_VERSION_2
        || firmwareImage.getByte(firmwareImage.getSize() - 5) == INFO_BLOCK_VERSION_3) {
      // This branch runs when the byte at size-5 is 1, 2 or 3, with addresses taken from the end.
      // For example, a 57344-byte image has its version at 57338, build MSB at 57323 and LSB at
      // 57322, and no device type is read.
      deviceType = 0;
      version = loadInfoBlockVersion(firmwareImage,
          firmwareImage.getSize() - 6, firmwareImage.getSize() - 21, firmwareImage.getSize() - 22);
    } else {
      logger.warn("Unsupported info block detected, setting undefined version");
      deviceType = 0;
      version = Version.UNDEFINED;
    }
  }

  /**
   * Joins the version byte with a big-endian build number made from two bytes. For example, MSB
   * 0x01 and LSB 0x2C give 300, and the all-ones value 0xffff is stored as build 0.
   */
  private Version loadInfoBlockVersion(FirmwareImage firmwareImage, int firmwareVersionAddress,
      int extendedFirmwareVersionMSBAddress, int extendedFirmwareVersionLSBAddress) {
    Version firmwareVersion = Version.fromByte(firmwareImage.getByte(firmwareVersionAddress));
    int buildNumber = (firmwareImage.getByte(extendedFirmwareVersionMSBAddress) & 0xff) << 8
        | (firmwareImage.getByte(extendedFirmwareVersionLSBAddress) & 0xff);
    return new Version(firmwareVersion, buildNumber == 0xffff ? 0 : buildNumber);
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
    forceFirmwareUpdate = false;
  }

  /**
   * Orders by version only, so images of different device types with equal versions compare as 0.
   */
  @Override
  public int compareTo(Firmware o) {
    return version.compareTo(o.version);
  }

}
