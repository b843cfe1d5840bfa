/*
 * Pixel data packed in a RawImageType's byte layout, together with its color mappings and
 * conversion back to a BufferedImage.
 */
package at.draverel.toolkit.image;

import java.awt.image.BufferedImage;

public interface RawImage {

    RawImageType getType();

    ColorMapping[] getColorMappings();

    int getWidth();

    int getHeight();

    int getSize();

    byte[] getBytes();

    BufferedImage toBufferedImage();

    RawImageProperties getRawImageProperties();
}
