/*
 * Encodes the bytes in groups of eight. Each group starts with a flag byte whose bits, from the
 * highest, mark which of the eight positions repeat the previous byte; the literal bytes for the
 * other positions follow it. BWT.write builds this stream one input byte at a time, and
 * decodeInternal walks it back, emitting eight bytes per flag byte and taking the next group's
 * flag byte right after the last literal.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.collection.ByteArrayList;
import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.EncodedImageFactory;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class SimpleByteRunLengthWithBWTEncoding implements DataEncoding {

    private static class BWT {

        int bwtIndex = 0;
        int dataIndex = 0;
        int position = 0;

        byte value = 0;

        private final ByteArrayList data;

        BWT(int initialCapacity) {
            data = new ByteArrayList(initialCapacity);
        }

        public void write(byte value) {
            // Position 0 is always literal, but a repeat can cross a group boundary because value
            // carries over from the previous group.
            boolean run = position != 0 && this.value == value;
            if (position % 8 == 0) {
                bwtIndex = dataIndex;
                data.add(bwtIndex, (byte) 0);
                dataIndex = bwtIndex + 1;
            }
            if (run) {
                // mark this position as a repetition of the previous value
                byte b = data.get(bwtIndex);
                // Shift binds more loosely than minus, so this is 1 << (7 - position % 8); input
                // 05 05 05 05 09 09 09 09 gives flag 0x77 followed by 05 09.
                b |= (byte) (1 << 7 - (position % 8));
                data.set(bwtIndex, b);
            }
            if (!run) {
                data.add(dataIndex++, value);
                this.value = value;
            }
            position++;
        }

        public byte[] toArray() {
            return data.toArray();
        }

    }

    @Override
    public EncodedImage encode(RawImage decoded) {
        byte[] decodedData = decoded.getBytes();
        int decodedLength = decodedData.length;
        BWT bwt = new BWT(decodedLength);
        // Decoding always yields whole groups of eight bytes, so other lengths are refused.
        if (decodedLength % 8 != 0) {
            throw new RuntimeException("Data must be multiple of 8");
        }
        for (int index = 0; index < decodedLength; index++) {
            byte value = decodedData[index];
            bwt.write(value);
        }
        return EncodedImageFactory.newImage(decoded.getWidth(), decoded.getHeight(), bwt.toArray(), decoded.getType(), decoded.getColorMappings());
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        List<Byte> decoded = decodeInternal(encoded.getEncodedBytes());
        return RawImageFactory.newImage(encoded.getDecodedWidth(), encoded.getDecodedHeight(), ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()])), encoded.getDecodedType(), encoded.getDecodedColorMappings());
    }

    private List<Byte> decodeInternal(byte[] encoded) {
        List<Byte> decoded = new ArrayList<>();
        byte value = 0;
        int bwtIndex = 0;
        int dataIndex = 1;
        while (bwtIndex < encoded.length) {
            byte bwtByte = encoded[bwtIndex];
            for (int byteIndex = 0; byteIndex < 8; byteIndex++) {
                // ~0x7F keeps only the sign bit of the widened byte. The result is -128 when the
                // top flag bit is set (a repeat) and 0 when it is clear (read a literal); the left
                // shift below brings the next flag bit to the top.
                if ((bwtByte & ~0x7F) != -128) {
                    value = encoded[dataIndex++];
                }
                decoded.add(value);
                bwtByte <<= 1;
            }
            bwtIndex = dataIndex;
            dataIndex = bwtIndex + 1;
        }
        return decoded;
    }

}
