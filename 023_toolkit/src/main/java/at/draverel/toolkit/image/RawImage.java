package at.draverel.toolkit.image;

import java.awt.image.BufferedImage;

/**
 * Presentation of an image, which can be accessed on byte level similar to a bitmap handled by the native system.
 *
 */
public interface RawImage
{
    /**
     * The layout and meaning of the bytes are defined by the image type.
     */
    RawImageType getType();

    ColorMapping[] getColorMappings();

    int getWidth();

    int getHeight();

    int getSize();

    byte[] getBytes();

    BufferedImage toBufferedImage();
}
