/*
 * Run-length codes the bytes as pairs of (value, run length minus one), so one pair covers 1 to
 * 256 equal bytes; decode expands each pair back in order.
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

public class SimpleByteRunLengthEncoding implements DataEncoding {

    private static class ByteRunLength {

        byte value = 0;
        int runLength = 0;

        private final ByteArrayList data;

        ByteRunLength(int initialCapacity) {
            data = new ByteArrayList(initialCapacity);
        }

        public void write() {
            if (runLength > 0) {
                data.add(value);
                data.add((byte) (runLength - 1));
                runLength = 0;
            }
        }

        public byte[] toArray() {
            return data.toArray();
        }

    }

    @Override
    public EncodedImage encode(RawImage decoded) {
        byte[] decodedData = decoded.getBytes();
        int decodedLength = decodedData.length;
        ByteRunLength rle = new ByteRunLength(decodedLength);
        for (int index = 0; index < decodedLength; index++) {
            byte value = decodedData[index];
            // The start state (0, 0) lets leading zero bytes join the empty run; for any other
            // first byte, write() emits nothing. For example, 07 07 07 00 encodes as 07 02 00 00.
            if (decodedData[index] != rle.value) {
                rle.write();
                rle.value = value;
            } else {
                // A run of 256 is flushed so the count byte never overflows; 300 zeros become 00
                // FF 00 2B.
                if (rle.runLength == 256) {
                    rle.write();
                }
            }
            rle.runLength++;
        }
        rle.write();
        return EncodedImageFactory.newImage(decoded.getWidth(), decoded.getHeight(), rle.toArray(), decoded.getType(), decoded.getColorMappings());
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        byte[] encodedData = encoded.getEncodedBytes();
        List<Byte> decoded = new ArrayList<>();
        int position = 0;
        // Steps two bytes at a time, reading the value and then the count; empty input yields no
        // bytes.
        for (int index = 0; index < encoded.getEncodedSize(); index += 2) {
            byte value = encodedData[index];
            // Masking with 0xFF reads the count as unsigned, so FF means 255 and a run of 256
            // rather than 0.
            int runLength = (encodedData[index + 1] & 0xFF) + 1;
            for (int offset = 0; offset < runLength; offset++) {
                // position always equals the list's current size, so each add appends.
                decoded.add(position + offset, value);
            }
            position += runLength;
        }
        return RawImageFactory.newImage(encoded.getDecodedWidth(), encoded.getDecodedHeight(), ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()])), encoded.getDecodedType(), encoded.getDecodedColorMappings());
    }

}
