/*
 * Computes the CRC16 of a byte array, feeding bytes in order.
 */
package at.draverel.toolkit.checksum;

public class ChecksumUtils {

  public static int getCrc16(byte[] buffer) {
    Checksum checksum = new CRC16();
    for (byte b : buffer) {
      // Negative bytes sign-extend, but calc reads only their low eight bits.
      checksum.calc(b);
    }
    return checksum.getChecksum();
  }

}
