/*
 * Decodes a 27-byte version-2 info block into seven 16-bit and three 32-bit little-endian fields
 * plus a one-byte firmware version. Validity is judged only from the MCU type field, and toString
 * lists every field in hex and decimal.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.InitializationException;

public class FirmwareInfoBlockV2 implements FirmwareInfoBlock {

  public static final int FIRMWARE_INFO_BLOCK_V2_OFFSET = 5;
  public static final int SIZE_OF_FIRMWARE_INFO_BLOCK_V2 = 27;

  private final int externalMemoryType;
  private final int displayType;
  private final int pcbaRevision;
  private final int mcuType;
  private final int productVariant;
  private final int svnRevision;
  private final int buildTimestamp;
  private final int startAddress;
  private final int size;
  private final int firmwareVersionExtension;
  private final int firmwareVersion;

  /**
   * Any length other than 27 is rejected before indexing, so truncated input gives
   * InitializationException rather than an array index error.
   */
  public FirmwareInfoBlockV2(byte[] firmwareInfoBlockV2) throws InitializationException {
    if (firmwareInfoBlockV2.length != SIZE_OF_FIRMWARE_INFO_BLOCK_V2) {
      throw new InitializationException(String.format("Invalid size of firmware info block V2: %d (expected: %d)",
          firmwareInfoBlockV2.length, SIZE_OF_FIRMWARE_INFO_BLOCK_V2));
    }
    // Byte layout: 0-1 external memory type, 2-3 display type, 4-5 PCBA revision, 6-7 MCU type,
    // 8-9 product variant, 10-11 SVN revision, 12-15 build timestamp, 16-19 start address, 20-23
    // size, 24-25 version extension, 26 version. The low byte comes first, so 0x10, 0x00 gives 16.
    externalMemoryType = ((firmwareInfoBlockV2[1] & 0xFF) << 8) | (firmwareInfoBlockV2[0] & 0xFF);
    displayType = ((firmwareInfoBlockV2[3] & 0xFF) << 8) | (firmwareInfoBlockV2[2] & 0xFF);
    pcbaRevision = ((firmwareInfoBlockV2[5] & 0xFF) << 8) | (firmwareInfoBlockV2[4] & 0xFF);
    mcuType = ((firmwareInfoBlockV2[7] & 0xFF) << 8) | (firmwareInfoBlockV2[6] & 0xFF);
    productVariant = ((firmwareInfoBlockV2[9] & 0xFF) << 8) | (firmwareInfoBlockV2[8] & 0xFF);
    svnRevision = ((firmwareInfoBlockV2[11] & 0xFF) << 8) | (firmwareInfoBlockV2[10] & 0xFF);
    // Four bytes fill all 32 bits of an int, so a top byte of 0x80 or more yields a negative
    // value, for example 0x80000000 reads as -2147483648. The 16-bit fields stay within 0..65535.
    buildTimestamp = ((firmwareInfoBlockV2[15] & 0xFF) << 24) | ((firmwareInfoBlockV2[14] & 0xFF) << 16)
        | ((firmwareInfoBlockV2[13] & 0xFF) << 8) | (firmwareInfoBlockV2[12] & 0xFF);
    startAddress = ((firmwareInfoBlockV2[19] & 0xFF) << 24) | ((firmwareInfoBlockV2[18] & 0xFF) << 16)
        | ((firmwareInfoBlockV2[17] & 0xFF) << 8) | (firmwareInfoBlockV2[16] & 0xFF);
    size = ((firmwareInfoBlockV2[23] & 0xFF) << 24) | ((firmwareInfoBlockV2[22] & 0xFF) << 16)
        | ((firmwareInfoBlockV2[21] & 0xFF) << 8) | (firmwareInfoBlockV2[20] & 0xFF);
    firmwareVersionExtension = ((firmwareInfoBlockV2[25] & 0xFF) << 8) | (firmwareInfoBlockV2[24] & 0xFF);
    // The single version byte is masked, so it ranges 0..255.
    firmwareVersion = (firmwareInfoBlockV2[26] & 0xFF);
  }

  /**
   * Offset and size are fixed for V2, and the constructor expects the block already cut to exactly
   * this size.
   */
  @Override
  public int getFirmwareInfoBlockOffset() {
    return FIRMWARE_INFO_BLOCK_V2_OFFSET;
  }

  @Override
  public int getSizeOfFirmwareInfoBlock() {
    return SIZE_OF_FIRMWARE_INFO_BLOCK_V2;
  }

  public int getExternalMemoryType() {
    return externalMemoryType;
  }

  @Override
  public int getDisplayType() {
    return displayType;
  }

  public int getPcbaRevision() {
    return pcbaRevision;
  }

  public int getMcuType() {
    return mcuType;
  }

  public int getProductVariant() {
    return productVariant;
  }

  public int getSvnRevision() {
    return svnRevision;
  }

  public int getBuildTimestamp() {
    return buildTimestamp;
  }

  public int getStartAddress() {
    return startAddress;
  }

  public int getSize() {
    return size;
  }

  public int getFirmwareVersionExtension() {
    return firmwareVersionExtension;
  }

  @Override
  public int getFirmwareVersion() {
    return firmwareVersion;
  }

  /**
   * Looks up the MCUType for the decoded MCU type number and returns that entry's own validity.
   */
  @Override
  public boolean isValid() {
    return MCUType.getMCUType(getMcuType()).isValid();
  }

  /**
   * 32-bit fields print as eight hex digits and 16-bit fields as four. The padding after the
   * shorter hex forms keeps the decimal column aligned.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(String.format("%n"));
    stringBuilder.append(String.format("external memory type      : 0x%04X     (%d)%n", getExternalMemoryType(),
        getExternalMemoryType()));
    stringBuilder.append(String.format("display type              : 0x%04X     (%d)%n", getDisplayType(),
        getDisplayType()));
    stringBuilder.append(String.format("pcba revision             : 0x%04X     (%d)%n", getPcbaRevision(),
        getPcbaRevision()));
    stringBuilder.append(String.format("mcu type                  : 0x%04X     (%d)%n", getMcuType(), getMcuType()));
    stringBuilder.append(String.format("product variant           : 0x%04X     (%d)%n", getProductVariant(),
        getProductVariant()));
    stringBuilder.append(String.format("svn revision              : 0x%04X     (%d)%n", getSvnRevision(),
        getSvnRevision()));
    stringBuilder.append(String.format("build timestamp           : 0x%08X (%d)%n", getBuildTimestamp(),
        getBuildTimestamp()));
    stringBuilder.append(String.format("start address             : 0x%08X (%d)%n", getStartAddress(), getStartAddress()));
    stringBuilder.append(String.format("size                      : 0x%08X (%d)%n", getSize(), getSize()));
    stringBuilder.append(String.format("firmware version extension: 0x%04X     (%d)%n", getFirmwareVersionExtension(),
        getFirmwareVersionExtension()));
    stringBuilder.append(String.format("firmware version          : 0x%02X       (%d)%n", getFirmwareVersion(),
        getFirmwareVersion()));
    return stringBuilder.toString();
  }

}
