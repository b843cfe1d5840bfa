/*
 * STAND-IN for the JPEG codec of old JDKs (com.sun.image.codec.jpeg, gone since Java 7), which
 * LTI-CIVIL's StoreMostRecent_CaptureObserver calls to turn each camera frame into JPEG bytes.
 * The encoding is done by the JDK's ImageIO JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(final OutputStream outputStream) {
        return new JPEGImageEncoder() {
            @Override
            public void encode(BufferedImage image) throws IOException {
                if (!ImageIO.write(image, "jpeg", outputStream)) {
                    throw new IOException("No JPEG writer for this image");
                }
            }
        };
    }
}
