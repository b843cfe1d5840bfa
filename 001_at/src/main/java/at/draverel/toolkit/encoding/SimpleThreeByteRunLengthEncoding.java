package at.draverel.toolkit.encoding;

import at.draverel.toolkit.collection.ByteArrayList;
import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.EncodedImageFactory;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * The simple three byte run-length encoding stores up to 256 repeating bytes in one chunk. If a chunk is not a
 * compressed one, the data is stored without any change and if it is a compressed one, the 0xAA-byte is used as
 * the first byte to indicate it. The second byte is used to store the data (since 0xAA is used to indicate a
 * compressed chunk) and the third byte is used to store the run-length. Due to the fact that the count of repeating
 * bytes cannot be zero, the actual count of repetition is the stored count plus one.
 */
public class SimpleThreeByteRunLengthEncoding implements DataEncoding {

    /**
     * Marks a compressed chunk. A literal byte with this value must therefore always be stored as
     * a chunk, never copied as it is.
     */
    private static final byte MAGIC_NUMBER = (byte) 0xAA;

    /**
     * Collects the encoded output. It holds the value and length of the run being built until
     * write() flushes it.
     */
    private static class ThreeByteRunLength {
        byte value = 0;
        int runLength = 0;

        private final ByteArrayList data;

        ThreeByteRunLength(int initialCapacity) {
            data = new ByteArrayList(initialCapacity);
        }

        public void write() {
            // A lone 0xAA cannot be copied as it is, or the decoder would read the next two bytes
            // as value and count. It falls through to the three-byte form with stored count 0.
            if (value != MAGIC_NUMBER && runLength == 1) {
                data.add(value);
            } else if (runLength > 0) {
                data.add(MAGIC_NUMBER);
                data.add(value);
                // The count is stored minus one so that 1..256 fits one byte. A run of 256 stores
                // 0xFF.
                data.add((byte) (runLength - 1));
            }
            // The value is kept, so the next input byte is still compared with it.
            runLength = 0;
        }

        public byte[] toArray() {
            return data.toArray();
        }
    }
    @Override
    public EncodedImage encode(RawImage decoded) {

        byte[] decodedData = decoded.getBytes();
        int decodedLength = decodedData.length;

        // The initial capacity equals the input length.
        ThreeByteRunLength rle = new ThreeByteRunLength(decodedLength);

        for (int index = 0; index < decodedLength; index++) {
            byte value = decodedData[index];
            // At the start, value is 0 and runLength is 0. A leading 0 byte just extends this
            // empty run, and a different first byte flushes nothing.
            if (decodedData[index] == rle.value) {
                // 256 is the longest run one chunk can hold. The run is flushed, and the increment
                // below starts a new run of the same value at 1.
                if (rle.runLength == 256) {
                    rle.write();
                }
            } else {
                rle.write();
                rle.value = value;
            }
            rle.runLength++;
        }

        // Flushes the last run. Empty input gives empty output, because write() emits nothing for
        // runLength 0.
        rle.write();

        return EncodedImageFactory.newImage(decoded.getWidth(), decoded.getHeight(), rle.toArray(), decoded.getType(), decoded.getColorMappings());
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        byte[] encodedData = encoded.getEncodedBytes();
        List<Byte> decoded = new ArrayList<Byte>();
        int position = 0;
        int index = 0;
        // Bounded by getEncodedSize() rather than the array length.
        while (index < encoded.getEncodedSize()) {
            byte value = encodedData[index++];
            if (value == MAGIC_NUMBER) {
                value = encodedData[index++];
                // "& 0xFF" turns the signed byte into 0..255, so the stored 0xFF gives 255 + 1 =
                // 256 repetitions.
                int runLength = (encodedData[index++] & 0xFF) + 1;
                for (int offset = 0; offset < runLength; offset++) {
                    // position always equals decoded.size(), so each add appends.
                    decoded.add(position + offset, value);
                }
                position += runLength;
            } else {
                decoded.add(position++, value);
            }
        }
        return RawImageFactory.newImage(encoded.getDecodedWidth(), encoded.getDecodedHeight(),
                ArrayUtils.toPrimitive(decoded.toArray(new Byte[decoded.size()])),
                encoded.getDecodedType(), encoded.getDecodedColorMappings());
    }
}
