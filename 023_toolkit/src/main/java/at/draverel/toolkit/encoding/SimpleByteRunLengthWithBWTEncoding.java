/*
 * Encodes input in groups of eight bytes, each group led by a flag byte. The flag bits, from the
 * most significant down, mark which bytes repeat the byte before them. Only non-repeating bytes
 * follow the flag as literals. BWT.write builds this layout one byte at a time, and decodeInternal
 * reads a flag byte and then pulls a literal for each clear bit.
 */
package at.draverel.toolkit.encoding;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleByteRunLengthWithBWTEncoding implements DataEncoding {

  private static class BWT {
    List<Byte> data = new ArrayList<Byte>();
    int bwtIndex = 0;
    int dataIndex = 0;
    int position = 0;
    byte value = 0;

    public void write( byte value ) {
      // The very first byte is always a literal. After that, a repeat can continue across group
      // boundaries, because value carries over from the previous group.
      final boolean run = position != 0 && this.value == value;

      // Every eighth byte opens a new flag byte at the current end of the output, and this group's
      // literals go after it.
      if (position % 8 == 0) {
        bwtIndex = dataIndex;
        data.add(bwtIndex, Byte.valueOf((byte) 0));
        dataIndex = bwtIndex + 1;
      }
      if (run) {
        byte bwtByte = data.get(bwtIndex).byteValue();

        bwtByte |= ((byte)(1 << (7 - (position % 8))));
        data.set(bwtIndex, bwtByte);
      }
      if ( !run ) {
        data.add(dataIndex++, Byte.valueOf(value));
        this.value = value;
      }
      position++;
    }
  }

  @Override
  public byte[] encode(byte[] decoded) {
    BWT bwt = new BWT();
    // Groups must be exactly eight bytes because the decoder always expands eight flag bits per
    // flag byte.
    if ( decoded.length % 8 != 0 ) {
      throw new RuntimeException("Data must be multiple of 8");
    }

    for(int index = 0; index < decoded.length ; ++index ) {
      final byte value = decoded[index];

      // For example, {A,A,A,A,B,B,B,B} gives flag 0x77 (bits for positions 1-3 and 5-7 set),
      // followed by literals A and B.
      bwt.write(value);
    }
    return ArrayUtils.toPrimitive(bwt.data.toArray(new Byte[bwt.data.size()]));
  }

  @Override
  public byte[] decode(byte[] encoded) {
    List<Byte> decoded = decodeInternal(encoded);
    return ArrayUtils.toPrimitive( decoded.toArray(new Byte[decoded.size()]) );
  }

  private List<Byte> decodeInternal(byte[] encoded) {
    List<Byte> decoded = new ArrayList<Byte>();
    byte value = 0;
    // After a group's literals, dataIndex points at the next flag byte. The update moves bwtIndex
    // there and steps dataIndex past it.
    for(int bwtIndex = 0, dataIndex = 1 ; bwtIndex < encoded.length; bwtIndex = dataIndex++ ) {
      byte bwtByte = encoded[bwtIndex];

      for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
        if ( (bwtByte & 0x80) != 0x80 ) {
          value = encoded[dataIndex++];
        }
        decoded.add(Byte.valueOf(value));
        bwtByte = (byte) (bwtByte << 1);
      }
    }

    return decoded;
  }
}
