package at.draverel.toolkit.image;

/**
 * An image held in encoded form, together with the information needed to decode it
 * to a {@link RawImage}.
 */
public interface EncodedImage {

    /**
     * Get the type of which the image has been decoded.
     */
    RawImageType getDecodedType();

    /**
     * Get the color mappings of which the image has been encoded.
     */
    ColorMapping[] getDecodedColorMappings();

    /**
     * The width of the currently decoded image (for the current RawImageType)
     */
    int getDecodedWidth();

    /**
     * The height of the currently decoded image (for the current RawImageType)
     */
    int getDecodedHeight();

    /**
     * The size of the encoded image.
     */
    int getEncodedSize();

    /**
     * Encoded bytes.
     */
    byte[] getEncodedBytes();

    /**
     * Get the properties for the image.
     */
    EncodedImageProperties getEncodedImageProperties();
}
