/*
 * Holds encoded image bytes together with the decoded width, height, RawImageType and color
 * mappings needed to decode them. All fields are set once in the constructor. The byte and mapping
 * arrays are kept as passed in and handed out directly by the getters rather than copied, so the
 * caller and the image share them.
 */
package at.draverel.toolkit.image;

/**
 * @see EncodedImage
 */
public class EncodedImageImpl implements EncodedImage {

    private final RawImageType decodedType;
    private final ColorMapping[] decodedColorMappings;
    private final int decodedWidth;
    private final int decodedHeight;
    private final byte[] encodedImage;
    private final EncodedImageProperties encodedImageProperties;

    public EncodedImageImpl(int decodedWidth, int decodedHeight, byte[] encodedImage,
                            RawImageType decodedType, EncodedImageProperties encodedImageProperties,
                            ColorMapping[] decodedColorMappings){
        this.decodedType = decodedType;
        this.decodedColorMappings = decodedColorMappings;
        this.decodedWidth = decodedWidth;
        this.decodedHeight = decodedHeight;
        this.encodedImage = encodedImage;
        this.encodedImageProperties = encodedImageProperties;
    }

    @Override
    public RawImageType getDecodedType() {
        return decodedType;
    }

    @Override
    public ColorMapping[] getDecodedColorMappings() {
        return decodedColorMappings;
    }

    @Override
    public int getDecodedWidth() {
        return decodedWidth;
    }

    @Override
    public int getDecodedHeight() {
        return decodedHeight;
    }

    @Override
    public int getEncodedSize() {
        // The size is derived from the array each time rather than stored, so it always matches
        // getEncodedBytes().length.
        return encodedImage.length;
    }

    @Override
    public byte[] getEncodedBytes() {
        return encodedImage;
    }

    @Override
    public EncodedImageProperties getEncodedImageProperties() {
        return encodedImageProperties;
    }
}
