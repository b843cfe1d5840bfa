/*
 * Run-length encodes the input as a stream of bits into one byte per run. Bits are read from each
 * byte's least significant bit upward. In each output byte the top bit holds the bit value and the
 * low seven bits hold the run length minus one. BitRunLength collects the runs while encode walks
 * the bits, and decode rebuilds bytes in the same bit order.
 */
package at.draverel.toolkit.encoding;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleBitRunLengthEncoding implements DataEncoding {

  private static class BitRunLength {
    List<Byte> data = new ArrayList<Byte>();
    boolean value = false;
    int runLength = 0;

    /**
     * Flushes the pending run, if there is one. A zero-length run adds nothing, as happens when
     * the very first bit differs from the initial false value.
     */
    public void write() {
      if (runLength > 0) {
        byte encoded = encode(value, runLength);
        data.add(Byte.valueOf(encoded));
        runLength = 0;
      }
    }

    private byte encode(boolean value, int runLength) {
      return (byte) ((value ? 0x80 : 0x00) | (byte) (runLength - 1));
    }

    public byte[] toArray() {
      byte[] result = new byte[data.size()];
      for (int index = 0; index < data.size(); ++index) {
        result[index] = data.get(index);
      }
      return result;
    }
  }

  @Override
  public byte[] encode(byte[] encoded) {
    BitRunLength rle = new BitRunLength();
    for (int index = 0; index < encoded.length; ++index) {
      for (int bit = 0; bit < 8; ++bit) {
        // For input byte 0x0F the bits come out as 1,1,1,1,0,0,0,0. That gives two runs, encoded
        // as 0x83 and 0x03.
        boolean value = (encoded[index] & (1 << bit)) != 0;
        if (value == rle.value) {
          // Caps a run at 128 bits, the most that seven bits can hold as length minus one. The
          // next equal bit starts a new run of the same value.
          if (rle.runLength == 0x80) {
            rle.write();
          }
        } else {
          rle.write();
          rle.value = value;
        }
        rle.runLength++;
      }
    }
    rle.write();
    return rle.toArray();
  }

  @Override
  public byte[] decode(byte[] encoded) {
    List<Byte> decoded = new ArrayList<Byte>();
    int position = 0;
    byte data = 0x00;
    for (byte rleByte : encoded){
      boolean value = (rleByte & 0x80) != 0;
      int runLength = (rleByte & 0x7F) + 1;

      for( int offset = 0 ; offset < runLength ; offset++ ){
        int index = position + offset;
        byte bitValue = (byte)(value ? 0x01 : 0x00);
        data |= (bitValue << (index % 8));
        // A byte is added only after its eighth bit is set. Output from encode always covers whole
        // bytes, so it decodes completely.
        if ( (index%8) == 7 ) {
          decoded.add(index / 8, data);
          data = 0;
        }
      }
      position += runLength;
    }
    return ArrayUtils.toPrimitive( decoded.toArray(new Byte[decoded.size()]) );
  }
}
