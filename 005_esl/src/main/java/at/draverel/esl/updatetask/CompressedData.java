/*
 * Encodes a raw image with a given encoding and keeps the result only when forced or smaller,
 * otherwise falling back to unencoded bytes, and records which was chosen.
 */
package at.draverel.esl.updatetask;

import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.encoding.NoEncoding;
import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.RawImage;

public class CompressedData {

    private static final double MAXIMUM_RATIO_FOR_SENDING_COMPRESSED_DATA = 1.0;

    private final EncodedImage encodedImage;
    private final boolean compressed;

    public CompressedData(final RawImage image, final DataEncoding encoding) {
        this(image, encoding, false);
    }

    public CompressedData(final RawImage image, final DataEncoding encoding, final boolean forceCompression) {
        final byte[] imageData = image.getBytes();
        final EncodedImage encodedImage = encoding.encode(image);
        // The limit is raw length times 1.0, so encoded data must be strictly smaller: of 1000 raw
        // bytes, 999 encoded are kept, while 1000 fall back to NoEncoding. The encoding runs even
        // when discarded.
        if (forceCompression || encodedImage.getEncodedSize() <
                MAXIMUM_RATIO_FOR_SENDING_COMPRESSED_DATA * imageData.length) {
            this.encodedImage = encodedImage;
            this.compressed = true;
        } else {
            this.encodedImage = new NoEncoding().encode(image);
            this.compressed = false;
        }
    }

    public EncodedImage getEncodedImage() {
        return encodedImage;
    }

    public boolean isCompressed() {
        return compressed;
    }
}
