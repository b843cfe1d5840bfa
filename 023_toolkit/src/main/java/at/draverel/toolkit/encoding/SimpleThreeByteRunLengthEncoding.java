/*
 * Run-length encodes bytes using an escape marker. A lone byte is copied unchanged. A run, or any
 * 0xAA byte, becomes the marker 0xAA, then the value, then the run length minus one. Decode copies
 * plain bytes and expands each marker triple.
 */
package at.draverel.toolkit.encoding;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleThreeByteRunLengthEncoding implements DataEncoding {

  private static final byte MAGIC_NUMBER = (byte) 0xAA;

  private static class ThreeByteRunLength {
    List<Byte> data = new ArrayList<Byte>();
    byte value = 0;
    int runLength = 0;

    public void write() {
      // A single 0xAA still takes the triple form, so the decoder never reads a literal as a
      // marker. A run of two grows to three bytes this way.
      if (value != MAGIC_NUMBER && runLength == 1) {
        data.add(Byte.valueOf(value));
      } else if (runLength > 0) {
        data.add(Byte.valueOf(MAGIC_NUMBER));
        data.add(Byte.valueOf(value));
        data.add(Byte.valueOf((byte) (runLength - 1)));
      }
      runLength = 0;
    }
  }

  @Override
  public byte[] encode(byte[] decoded) {
    ThreeByteRunLength rle = new ThreeByteRunLength();
    for (int index = 0; index < decoded.length; ++index) {
      byte value = decoded[index];

      if (decoded[index] == rle.value) {
        // Runs stop at 256. For example, {1,2,2,2,0xAA} becomes {1, 0xAA,2,2, 0xAA,0xAA,0}.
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
    for (int index = 0; index < encoded.length; ) {
      byte value = encoded[index++];

      if (value == MAGIC_NUMBER) {
        value = encoded[index++];
        // The mask reads the count as unsigned, so a stored 0xFF expands to 256 bytes.
        int runLength = (encoded[index++] & 0xFF) + 1;
        for (int offset = 0; offset < runLength; offset++) {
          decoded.add(position + offset, value);
        }
        position += runLength;
      } else {
        decoded.add(position++, value);
      }
    }

    return ArrayUtils.toPrimitive( decoded.toArray(new Byte[decoded.size()]) );
  }
}
