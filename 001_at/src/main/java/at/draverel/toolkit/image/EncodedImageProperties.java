/*
 * Mutable holder for the compression mode of an encoded image. The no-argument constructor starts
 * it as CompressionMode.UNDEFINED.
 */
package at.draverel.toolkit.image;

import at.draverel.toolkit.encoding.CompressionMode;

public class EncodedImageProperties {

    private CompressionMode compressionMode;

    public EncodedImageProperties() {
        this(CompressionMode.UNDEFINED);
    }

    public EncodedImageProperties(CompressionMode compressionMode) {
        setCompressionMode(compressionMode);
    }

    public CompressionMode getCompressionMode() {
        return compressionMode;
    }

    /**
     * Because the setter is public, an image's compression mode can still change after the image
     * is built.
     */
    public void setCompressionMode(CompressionMode compressionMode) {
        this.compressionMode = compressionMode;
    }
}
