/*
 * Encodes a raw image once, at construction, and keeps the encoded result only when it is smaller
 * than the raw bytes. Otherwise it stores an unencoded copy. The compressed flag records which of
 * the two was kept.
 */
package at.draverel.esl.updatetask;

import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.encoding.NoEncoding;
import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.RawImage;

public class CompressedData {
    /**
     * With 1.0 the encoded form must be strictly smaller than the raw byte count to be kept.
     */
    private static final double MAXIMUM_RATIO_FOR_SENDING_COMPRESSED_DATA = 1.0;

    private final EncodedImage encodedImage;
    private final boolean compressed;

    public CompressedData(RawImage image, DataEncoding encoding) {
        final byte[] imageData = image.getBytes();
        final EncodedImage encodedImage = encoding.encode(image);
        // Example: raw 1000 bytes, encoded 999 gives compressed true; encoded 1000 or more falls
        // back to NoEncoding with compressed false.
        if (encodedImage.getEncodedSize() < MAXIMUM_RATIO_FOR_SENDING_COMPRESSED_DATA * imageData.length) {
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
