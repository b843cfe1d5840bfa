/*
 * Run-length codes the image's bits. Each input byte is read from bit 0 up, and every run of equal
 * bits becomes one output byte: the top bit holds the bit value and the low seven bits hold the
 * run length minus one. decode rebuilds the bytes bit by bit in the same order.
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

public class SimpleBitRunLengthEncoding implements DataEncoding {

    private static class BitRunLength {

        private final ByteArrayList data;

        BitRunLength(int initialCapacity) {
            data = new ByteArrayList(initialCapacity);
        }

        boolean value = false;
        int runLength = 0;

        public void write() {
            if (runLength > 0) {
                byte encoded = encode(value, runLength);
                data.add(encoded);
                runLength = 0;
            }
        }

        private byte encode(boolean value, int runLength) {
            // Runs span 1 to 128, so runLength - 1 fits in the seven low bits; a run of four set
            // bits gives 128 | 3 = 0x83.
            return (byte) ((value ? 128 : 0) | ((byte) (runLength - 1)));
        }

        public byte[] toArray() {
            return data.toArray();
        }

    }

    @Override
    public EncodedImage encode(RawImage decoded) {
        byte[] decodedData = decoded.getBytes();
        int decodedLength = decodedData.length;
        BitRunLength rle = new BitRunLength(decodedLength);
        for (int index = 0; index < decodedLength; index++) {
            for (int bit = 0; bit < 8; bit++) {
                // Byte 0x0F reads as 1,1,1,1,0,0,0,0, giving runs (true,4) and (false,4), which
                // encode as 0x83 0x03.
                boolean value = (decodedData[index] & 1 << bit) != 0;
                if (value == rle.value) {
                    // A run of 128 is flushed, and a new run of the same value begins. The start
                    // state (false, 0) lets leading zero bits join the empty run; for a leading
                    // set bit, write() emits nothing.
                    if (rle.runLength == 128) {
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
        return EncodedImageFactory.newImage(decoded.getWidth(), decoded.getHeight(), rle.toArray(), decoded.getType(), decoded.getColorMappings());
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        List<Byte> decoded = new ArrayList<>();
        int position = 0;
        byte data = 0;
        for (byte rleByte : encoded.getEncodedBytes()) {
            boolean value = (rleByte & 128) != 0;
            int runLength = (rleByte & 127) + 1;
            for (int offset = 0; offset < runLength; offset++) {
                int index = position + offset;
                byte bitValue = value ? (byte) 1 : (byte) 0;
                data |= (bitValue << (index % 8));
                // A byte is appended once its bit 7 is placed, so bits past the last full byte are
                // never appended; encode always covers whole bytes, so its output decodes without
                // such leftovers.
                if (index % 8 == 7) {
                    decoded.add(index / 8, data);
                    data = 0;
                }
            }
            position += runLength;
        }
        return RawImageFactory.newImage(encoded.getDecodedWidth(), encoded.getDecodedHeight(), ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()])), encoded.getDecodedType(), encoded.getDecodedColorMappings());
    }

}
