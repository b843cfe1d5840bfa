/*
 * Creates RawImage instances in three ways. It can allocate a zeroed buffer sized by the type,
 * copy given bytes, or convert a BufferedImage through the type's fromBufferedImage. A Base64
 * string is first decoded to a BufferedImage by ImageSerializer.
 */
package at.draverel.toolkit.image;

import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;

public class RawImageFactory {

    public static RawImage newImage(int width, int height, RawImageType type, ColorMapping ... colorMappings){
        return new RawImageImpl(width, height, type, colorMappings);
    }

    public static RawImage newImage(BufferedImage bufferedImage, RawImageType type, ColorMapping ... colorMappings){
        // Width and height are taken from the BufferedImage; the type decides the packing.
        return type.fromBufferedImage(bufferedImage, colorMappings);
    }

    public static RawImage newImage(String encodedImage, RawImageType type, ColorMapping ... colorMappings)
        throws SerializeException {
        return type.fromBufferedImage(
                ImageSerializer.fromBase64String(encodedImage),
                colorMappings);
    }

    public static RawImage newImage(int width, int height, byte[] data, RawImageType type, ColorMapping ... colorMappings){
        // RawImageImpl copies getImageSize(width, height) bytes from data into a new buffer. The
        // array must therefore be at least that long, and extra bytes are ignored; for example,
        // TYPE_BINARY at 16x2 copies 4 bytes.
        return new RawImageImpl(width, height, data, type, colorMappings);
    }

    public static RawImage newImage(int width, int height, byte[] data, RawImageType type,
                                    RawImageProperties rawImageProperties, ColorMapping ... colorMappings){
        return new RawImageImpl(width, height, data, type, rawImageProperties, colorMappings);
    }
}
