/*
 * Decodes an 8-byte version-1 info block into display type, external flash type and PCB revision,
 * which are 16-bit little-endian each, plus a one-byte firmware type and version, or builds one
 * from given values. All values are kept as non-negative ints.
 */
package at.draverel.toolkit.firmware;

import at.draverel.toolkit.InitializationException;

public class FirmwareInfoBlockV1 implements FirmwareInfoBlock {

  public static final int FIRMWARE_INFO_BLOCK_V1_OFFSET = 3;
  public static final int SIZE_OF_FIRMWARE_INFO_BLOCK_V1 = 8;

  private final int displayType;
  private final int extFlashType;
  private final int pcbRevision;
  private final int firmwareType;
  private final int firmwareVersion;

  /**
   * Rejects any array that is not exactly 8 bytes before indexing, so a short block gives
   * InitializationException rather than an index error. A null array fails on the length check.
   */
  public FirmwareInfoBlockV1(byte[] firmwareInfoBlockV1) throws InitializationException {
    if (firmwareInfoBlockV1.length != SIZE_OF_FIRMWARE_INFO_BLOCK_V1) {
      throw new InitializationException(String.format("Invalid size of firmware info block V1: %d (expected: %d)",
          firmwareInfoBlockV1.length, SIZE_OF_FIRMWARE_INFO_BLOCK_V1));
    }
    // Byte 0 is the low byte, so bytes 0x34, 0x12 give 0x1234 (4660). The 0xFF masks stop negative
    // Java bytes from sign-extending into the upper bits.
    displayType = ((firmwareInfoBlockV1[1] & 0xFF) << 8) | (firmwareInfoBlockV1[0] & 0xFF);
    extFlashType = ((firmwareInfoBlockV1[3] & 0xFF) << 8) | (firmwareInfoBlockV1[2] & 0xFF);
    pcbRevision = ((firmwareInfoBlockV1[5] & 0xFF) << 8) | (firmwareInfoBlockV1[4] & 0xFF);
    firmwareType = ((firmwareInfoBlockV1[6] & 0xFF));
    firmwareVersion = ((firmwareInfoBlockV1[7] & 0xFF));
  }

  /**
   * Masking turns signed arguments into their unsigned values, so a short of -1 becomes 65535, the
   * same as the byte-array constructor yields.
   */
  public FirmwareInfoBlockV1(short displayType, short extFlashType, short pcbRevision, byte firmwareType,
      byte firmwareVersion) {
    this.displayType = displayType & 0xFFFF;
    this.extFlashType = extFlashType & 0xFFFF;
    this.pcbRevision = pcbRevision & 0xFFFF;
    this.firmwareType = firmwareType & 0xFF;
    this.firmwareVersion = firmwareVersion & 0xFF;
  }

  /**
   * Offset and size are constants of the V1 format, and the byte-array constructor receives the
   * block already cut to size.
   */
  @Override
  public int getFirmwareInfoBlockOffset() {
    return FIRMWARE_INFO_BLOCK_V1_OFFSET;
  }

  @Override
  public int getSizeOfFirmwareInfoBlock() {
    return SIZE_OF_FIRMWARE_INFO_BLOCK_V1;
  }

  @Override
  public int getDisplayType() {
    return displayType;
  }

  public int getExtFlashType() {
    return extFlashType;
  }

  public int getPcbRevision() {
    return pcbRevision;
  }

  public int getFirmwareType() {
    return firmwareType;
  }

  @Override
  public int getFirmwareVersion() {
    return firmwareVersion;
  }

  /**
   * info block v1 has no magic value, any information could be wrong
   */
  @Override
  public boolean isValid() {
    // there is no magic value, any information could be wrong
    // we don't know if this firmware is really valid

    return true;
  }

  /**
   * The leading line break makes the fields start on a fresh line after any prefix. 16-bit fields
   * print as four hex digits and 8-bit fields as two.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(String.format("%n"));
    stringBuilder.append(String.format("display type    : 0x%04X (%d)%n", getDisplayType(), getDisplayType()));
    stringBuilder.append(String.format("ext flash type  : 0x%04X (%d)%n", getExtFlashType(), getExtFlashType()));
    stringBuilder.append(String.format("pcb revision    : 0x%04X (%d)%n", getPcbRevision(), getPcbRevision()));
    stringBuilder.append(String.format("firmware type   : 0x%02X   (%d)%n", getFirmwareType(), getFirmwareType()));
    stringBuilder.append(String.format("firmware version: 0x%02X   (%d)%n", getFirmwareVersion(), getFirmwareVersion()));
    return stringBuilder.toString();
  }

}
