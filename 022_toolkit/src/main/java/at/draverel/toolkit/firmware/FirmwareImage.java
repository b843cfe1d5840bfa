/*
 * Holds a firmware image as bytes, built by Base64-decoding text or by reading an Intel HEX file,
 * and gives them out by index, whole, or as Base64.
 */
package at.draverel.toolkit.firmware;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

public class FirmwareImage {

  private final byte[] data;

  public static FirmwareImage decode(String encodedData) {
    return new FirmwareImage(new Base64().decode(encodedData));
  }

  public static FirmwareImage load(File firmwareFile) throws IOException {
    return new FirmwareImage(IntelHexFileReader.read(firmwareFile));
  }

  private FirmwareImage(byte[] data) {
    this.data = data;
  }

  public byte getByte(int index) {
    return data[index];
  }

  /**
   * Returns the backing array itself, so a caller's writes change this image.
   */
  public byte[] getBytes() {
    return data;
  }

  public String getEncodedData() {
    return new Base64().encodeToString(data);
  }

  public int getSize() {
    return data.length;
  }

}
