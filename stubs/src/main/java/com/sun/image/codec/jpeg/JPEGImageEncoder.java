/*
 * STAND-IN for the JPEG encoder interface of old JDKs (see JPEGCodec in this folder).
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

    void encode(BufferedImage image) throws IOException;
}
