/*
 * Encodes a byte array whose length is a multiple of 8 and decodes that layout back. Each group of
 * eight input bytes is written as one flag byte, followed by the bytes that differ from the byte
 * before them. A flag bit, most significant first, set to 1 means the byte at that position
 * repeats the previous input byte; a 0 bit means a literal byte follows. The previous byte carries
 * over from one group to the next, and the first input byte is always a literal.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.collection.ByteArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleByteRunLengthWithBWTEncoding implements DataEncoding
{

    private static class BWT
    {
        int bwtIndex = 0;
        int dataIndex = 0;

        int position = 0;
        byte value = 0;

        private final ByteArrayList data;

        BWT(int initialCapacity)
        {
            this.data = new ByteArrayList(initialCapacity);
        }

        public void write(byte value)
        {
            // Example: eight bytes of 7 give flag 0x7F then 7. Position 0 is a literal, and
            // positions 1 to 7 set bits 6 down to 0.
            boolean run = position != 0 && this.value == value;

            // At each group start a zero flag byte is placed where the next byte goes. bwtIndex
            // keeps its place so later positions in the group can set bits in it.
            if (position % 8 == 0)
            {
                bwtIndex = dataIndex;
                data.add(bwtIndex, (byte) 0);
                dataIndex = bwtIndex + 1;
            }

            if (run)
            {
                byte bwtByte = data.get(bwtIndex);
                bwtByte |= (byte) (1 << (Byte.SIZE - 1 - (position % 8)));

                data.set(bwtIndex, bwtByte);
            }

            if (!run)
            {
                data.add(dataIndex++, value);
                this.value = value;
            }
            position++;
        }

        public byte[] toArray()
        {
            return this.data.toArray();
        }
    }

    @Override
    public byte[] encode(byte[] decoded)
    {
        BWT bwt = new BWT(decoded.length);

        if ((decoded.length % 8) != 0)
        {
            throw new RuntimeException("Data must be multiple of 8");
        }

        for (int index = 0; index < decoded.length; index++)
        {
            byte value = decoded[index];
            bwt.write(value);
        }

        return bwt.toArray();
    }

    @Override
    public byte[] decode(byte[] encoded)
    {
        List<Byte> decoded = decodeInternal(encoded);

        return ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()]));
    }

    private List<Byte> decodeInternal(byte[] encoded)
    {
        List<Byte> decoded = new ArrayList<Byte>();
        byte value = 0;
        int bwtIndex = 0;
        int dataIndex = 1;

        while (bwtIndex < encoded.length)
        {
            byte bwtByte = encoded[bwtIndex];
            for (int byteIndex = 0; byteIndex < 8; byteIndex++)
            {
                if ((bwtByte & 0x80) != 0x80)
                {
                    value = encoded[dataIndex++];
                }
                decoded.add(value);
                bwtByte = (byte) (bwtByte << 1);
            }
            bwtIndex = dataIndex;
            dataIndex = bwtIndex + 1;
        }
        return decoded;
    }

}
