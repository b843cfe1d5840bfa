package at.draverel.toolkit.image;

import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;

/**
 * Static entry points; every variant delegates either to RawImageImpl or to the given type.
 */
public class RawImageFactory
{

    /**
     * Creates a new raw image with the specified width/height and the type of color mapping. Additional information
     * about the used underlying data structures can be obtained from the image type.
     *
     * @param width         Width of the image to be created.
     * @param height        Height of the image to be created.
     * @param type          Type, which influences on the structure of underlying data.
     * @param colorMappings Color mapping, which determines the numeric values of colors depending on their red,
     *                      green, blue and alpha components.
     * @return Raw image.
     */
    public static RawImage newImage( int width, int height, RawImageType type, ColorMapping... colorMappings )
    {
        // The new image's bytes all start at zero. The mapping array is stored as given; with no
        // mappings passed, it is empty.
        return new RawImageImpl( width, height, type, colorMappings );
    }


    /**
     * @param bufferedImage Buffered image to be converted to a raw image.
     * @param type          Type, which influences on the structure of underlying data.
     * @param colorMappings Color mapping, which determines the numeric values of colors depending on their red,
     *                      green, blue and alpha components.
     * @return Raw image.
     * @see RawImage#toBufferedImage()
     */
    public static RawImage newImage( BufferedImage bufferedImage, RawImageType type, ColorMapping... colorMappings )
    {
        // The type performs the conversion, including how the mappings are applied.
        return type.fromBufferedImage( bufferedImage, colorMappings );
    }


    /**
     * @param encodedImage  Base64 encoded image to be converted to a raw image.
     * @param type          Type, which influences on the structure of underlying data.
     * @param colorMappings Color mapping, which determines the numeric values of colors depending on their red,
     *                      green, blue and alpha components.
     * @return Raw image.
     * @throws SerializeException If the encoded image cannot be decoded.
     * @see RawImage#toBufferedImage()
     */
    public static RawImage newImage( String encodedImage, RawImageType type, ColorMapping... colorMappings )
            throws SerializeException
    {
        // Decoding failures surface as SerializeException before the type sees any data.
        return type.fromBufferedImage( ImageSerializer.fromBase64String( encodedImage ), colorMappings );
    }


    /**
     * @param width         Width of the image to be created.
     * @param height        Height of the image to be created.
     * @param data          Raw image data, which is copied into the created image.
     * @param type          Type, which influences on the structure of underlying data.
     * @param colorMappings Color mapping, which determines the numeric values of colors depending on their red,
     *                      green, blue and alpha components.
     * @return Raw image.
     */
    public static RawImage newImage( int width, int height, byte[] data, RawImageType type,
                                     ColorMapping... colorMappings )
    {
        // Exactly type.getImageSize(width, height) bytes are copied. Extra bytes in data are
        // ignored, and a shorter array makes System.arraycopy throw.
        return new RawImageImpl( width, height, data, type, colorMappings );
    }

}
