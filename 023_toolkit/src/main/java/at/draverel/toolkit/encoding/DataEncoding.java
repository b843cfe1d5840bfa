/*
 * Common contract for the encoders here: each one maps a byte array to another byte array, in both
 * directions.
 */
package at.draverel.toolkit.encoding;

public interface DataEncoding {
  byte[] encode(byte[] decoded);
  byte[] decode(byte[] encoded);
}
