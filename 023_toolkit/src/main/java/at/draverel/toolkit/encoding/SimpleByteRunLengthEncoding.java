/*
 * Run-length encodes bytes as pairs of value and run length minus one. A run of up to 256 equal
 * bytes costs two bytes, and a lone byte also costs two. ByteRunLength gathers the pairs during
 * encode, and decode expands each pair in order.
 */
package at.draverel.toolkit.encoding;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleByteRunLengthEncoding implements DataEncoding {

  private static class ByteRunLength {
    List<Byte> data = new ArrayList<Byte>();
    byte value = 0;
    int runLength = 0;

    public void write() {
      if (runLength > 0) {
        data.add(Byte.valueOf(value));
        data.add(Byte.valueOf((byte) (runLength - 1)));
        runLength = 0;
      }
    }
  }

  @Override
  public byte[] encode(byte[] decoded) {
    ByteRunLength rle = new ByteRunLength();
    for (int index = 0; index < decoded.length; ++index) {
      byte value = decoded[index];

      if (decoded[index] == rle.value) {
        // Runs stop at 256, which the length byte stores as 0xFF. For example, {5,5,5,7} encodes
        // to {5,2,7,0}.
        if (rle.runLength == 0x100) {
          rle.write();
        }
      } else {
        rle.write();
        rle.value = value;
      }
      rle.runLength++;
    }
    rle.write();
    return ArrayUtils.toPrimitive( rle.data.toArray(new Byte[rle.data.size()]) );
  }

  @Override
  public byte[] decode(byte[] encoded) {
    List<Byte> decoded = new ArrayList<Byte>();
    int position = 0;
    for (int index = 0; index < encoded.length; index += 2) {
      byte value = encoded[index];
      // Masking with 0xFF reads the length as unsigned, so 0xFF means a run of 256 rather than a
      // negative count.
      int runLength = (encoded[index + 1] & 0xFF) + 1;
      for (int offset = 0; offset < runLength; offset++) {
        decoded.add(position + offset, value);
      }
      position += runLength;
    }
    return ArrayUtils.toPrimitive( decoded.toArray(new Byte[decoded.size()]) );
  }
}
