/*
 * Run-length codes a byte array as pairs of (value, count minus one) and decodes such pairs back.
 * Each run of up to 256 equal bytes costs two bytes. encode feeds the bytes into ByteRunLength,
 * which flushes the pending run whenever the value changes or the run reaches 256.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.collection.ByteArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleByteRunLengthEncoding implements DataEncoding
{

    private static class ByteRunLength
    {
        byte value = 0;
        int runLength = 0;
        private final ByteArrayList data;

        ByteRunLength(int initialCapacity)
        {
            this.data = new ByteArrayList(initialCapacity);
        }

        public void write()
        {
            if (runLength > 0)
            {
                data.add(value);
                data.add((byte) (runLength - 1));
                runLength = 0;
            }
        }

        public byte[] toArray()
        {
            return this.data.toArray();

        }
    }

    @Override
    public byte[] encode(byte[] decoded)
    {
        ByteRunLength rle = new ByteRunLength(decoded.length);

        for (int index = 0; index < decoded.length; index++)
        {
            byte value = decoded[index];

            // The state starts at value 0, so a leading 0 byte simply extends the empty run.
            if (decoded[index] == rle.value)
            {
                // A run reaches 256 before it is flushed, so its count byte is 255. Example:
                // {5,5,5,7} encodes as {5,2,7,0}.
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

        for (int index = 0; index < encoded.length; index += 2)
        {
            byte value = encoded[index];
            // The mask reads the count byte as 0 to 255. An input of odd length makes
            // encoded[index + 1] throw ArrayIndexOutOfBoundsException.
            int runLength = (encoded[index + 1] & 0xff) + 1;

            for (int offset = 0; offset < runLength; offset++)
            {
                decoded.add(position + offset, value);
            }
            position += runLength;
        }

        return ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()]));
    }

}
