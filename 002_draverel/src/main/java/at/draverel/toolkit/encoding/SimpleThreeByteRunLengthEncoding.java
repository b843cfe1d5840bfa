/*
 * Run-length codes a byte array with an escape byte. A lone byte other than MAGIC_NUMBER is copied
 * as it is. Runs of two or more, and every occurrence of MAGIC_NUMBER, become three bytes:
 * MAGIC_NUMBER, the value, and the count minus one. encode gathers runs of up to 256 equal bytes
 * in ThreeByteRunLength and flushes one on each change of value; decode reads a literal unless it
 * meets the escape byte.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.collection.ByteArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleThreeByteRunLengthEncoding implements DataEncoding
{
    private static final byte MAGIC_NUMBER = (byte) 0xAA;

    private static class ThreeByteRunLength
    {
        byte value = 0;
        int runLength = 0;
        private final ByteArrayList data;

        ThreeByteRunLength(int initialCapacity)
        {
            this.data = new ByteArrayList(initialCapacity);
        }

        public void write()
        {
            // Example: {1, 2, 2, 2, 0xAA} encodes as {1, 0xAA, 2, 2, 0xAA, 0xAA, 0}. A lone 0xAA
            // is escaped, so the decoder never reads it as a literal.
            if (value != MAGIC_NUMBER && runLength == 1)
            {
                data.add(value);
            }
            else
            {
                if (runLength > 0)
                {
                    data.add(MAGIC_NUMBER);
                    data.add(value);
                    data.add((byte) (runLength - 1));
                }
            }
            // Reset in every branch, including the empty flush at the start while runLength is
            // still 0.
            runLength = 0;
        }

        public byte[] toArray()
        {
            return this.data.toArray();

        }
    }

    @Override
    public byte[] encode(byte[] decoded)
    {
        ThreeByteRunLength rle = new ThreeByteRunLength(decoded.length);

        for (int index = 0; index < decoded.length; index++)
        {
            byte value = decoded[index];

            if (decoded[index] == rle.value)
            {
                if (rle.runLength == 256)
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
        rle.write();

        return rle.toArray();
    }

    @Override
    public byte[] decode(byte[] encoded)
    {
        List<Byte> decoded = new ArrayList<Byte>();
        int position = 0;
        int index = 0;
        while (index < encoded.length)
        {
            byte value = encoded[index++];
            if (value == MAGIC_NUMBER)
            {
                value = encoded[index++];
                // After an escape byte two more bytes must follow; a truncated input throws
                // ArrayIndexOutOfBoundsException.
                int runLength = (encoded[index++] & 0xff) + 1;
                for (int offset = 0; offset < runLength; offset++)
                {
                    decoded.add(position + offset, value);
                }
                position += runLength;
            }
            else
            {
                decoded.add(position++, value);
            }
        }

        return ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()]));
    }

}
