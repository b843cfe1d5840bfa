/*
 * Common view of an info block's offset, size, display type, version and validity.
 */
package at.draverel.toolkit.firmware;

public interface FirmwareInfoBlock {

  int getFirmwareInfoBlockOffset();

  int getSizeOfFirmwareInfoBlock();

  int getDisplayType();

  int getFirmwareVersion();

  boolean isValid();

}
