/*
 * Packs a byte array into a run-length code over its bits and unpacks it again. encode reads each
 * byte's bits from least to most significant and counts runs of equal bits in BitRunLength. It
 * emits one byte per run: the top bit holds the bit value and the low seven bits hold the run
 * length minus one, so one run covers 1 to 128 bits. decode expands each run bit by bit and
 * rebuilds the output bytes in the same bit order.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.collection.ByteArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleBitRunLengthEncoding implements DataEncoding
{

    private static class BitRunLength
    {
        private final ByteArrayList data;

        BitRunLength(int initialCapacity)
        {
            this.data = new ByteArrayList(initialCapacity);
        }

        boolean value = false;
        int runLength = 0;

        public void write()
        {
            if (runLength > 0)
            {
                byte encoded = encode(value, runLength);
                data.add(encoded);
                runLength = 0;
            }
        }

        private byte encode(boolean value, int runLength)
        {
            // Example: a run of four 1 bits gives 0x80 | 3 = 0x83. The cap of 128 keeps runLength
            // - 1 within the low seven bits.
            return (byte) ((value ? 0x80 : 0x00) | (byte) (runLength - 1));
        }

        public byte[] toArray()
        {
            return this.data.toArray();

        }
    }

    @Override
    public byte[] encode(byte[] encoded)
    {
        BitRunLength rle = new BitRunLength(encoded.length);

        for (int index = 0; index < encoded.length; index++)
        {
            for (int bit = 0; bit < Byte.SIZE; bit++)
            {
                boolean value = (encoded[index] & (1 << bit)) != 0;

                // The state starts at bit value false with length zero, so a leading 1 bit calls
                // write() with nothing to flush. Example: input 0x0F encodes as 0x83 (four 1 bits)
                // then 0x03 (four 0 bits).
                if (value == rle.value)
                {
                    // A run that already holds 128 bits is flushed, and the current bit starts a
                    // new run of the same value.
                    if (rle.runLength == 0x80)
                    {
                        rle.write();
                    }
                }
                else
                {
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
    public byte[] decode(byte[] encoded)
    {
        List<Byte> decoded = new ArrayList<Byte>();
        int position = 0;
        byte data = 0;

        for (byte rleByte : encoded)
        {
            boolean value = (rleByte & 0x80) != 0;
            int runLength = (rleByte & 0x7F) + 1;

            for (int offset = 0; offset < runLength; offset++)
            {
                int index = position + offset;

                byte bitValue = value ? (byte) 1 : (byte) 0;
                data |= bitValue << index % Byte.SIZE;

                // A byte is stored once its bit 7 is filled, so bits after the last full byte are
                // dropped.
                if (index % Byte.SIZE == 7)
                {
                    decoded.add(index / Byte.SIZE, data);
                    data = 0;
                }
            }
            position += runLength;
        }

        return ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()]));
    }

}
