/*
 * Updates a 16-bit CRC register one bit at a time, most significant bit first, with polynomial
 * 0x8005. getChecksum returns the register with no final XOR.
 */
package at.draverel.toolkit.checksum;

public class CRC16 implements Checksum {

  private static final int POLYNOM = 0x8005;
  private static final int INIT = 0xFFFF;

  private int crcReg;

  public CRC16() {
    this(INIT);
  }

  public CRC16(int init) {
    crcReg = init;
  }

  @Override
  public void calc(int crcData) {
    for (int i = 0; i < 8; i++) {
      // Nonzero when data bit 7 differs from register bit 15.
      int k = (crcData & 0x80) ^ ((crcReg & 0x8000) >> 8);
      crcReg <<= 1;
      crcReg &= 0xffff;
      if (k != 0) {
        crcReg ^= POLYNOM;
      }
      crcData <<= 1;
    }
  }

  @Override
  public int getChecksum() {
    return crcReg;
  }

}
