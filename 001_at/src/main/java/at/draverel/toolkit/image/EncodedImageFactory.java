/*
 * Builds EncodedImageImpl instances. The overload without properties gives each image a new
 * EncodedImageProperties whose compression mode starts as CompressionMode.UNDEFINED. The varargs
 * mappings arrive as one array that the image stores as its own.
 */
package at.draverel.toolkit.image;

/**
 * @see EncodedImage
 */
public class EncodedImageFactory {

    /**
     * Each call creates its own properties object, so changing the compression mode of one image
     * leaves the others unchanged.
     */
    public static EncodedImage newImage(int decodedWidth, int decodedHeight, byte[] encodedData,
                                        RawImageType decodedType,
                                        ColorMapping ... decodedColorMappings){

        return new EncodedImageImpl(
                decodedWidth,
                decodedHeight,
                encodedData,
                decodedType,
                new EncodedImageProperties(),
                decodedColorMappings);
    }

    public static EncodedImage newImage(int decodedWidth, int decodedHeight, byte[] encodedData,
                                        RawImageType decodedType, EncodedImageProperties encodedImageProperties,
                                           ColorMapping ... decodedColorMappings){

        return new EncodedImageImpl(
                decodedWidth,
                decodedHeight,
                encodedData,
                decodedType,
                encodedImageProperties,
                decodedColorMappings);
    }
}
