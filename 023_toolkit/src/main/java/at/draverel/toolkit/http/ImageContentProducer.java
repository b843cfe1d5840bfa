/*
 * Streams a BufferedImage as PNG into an HTTP entity's output stream; the image is encoded again
 * on each writeTo call.
 */
package at.draverel.toolkit.http;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.http.entity.ContentProducer;

/**
 * Writes images {@link BufferedImage} as PNG to the entity output stream.
 *
 */
public class ImageContentProducer implements ContentProducer{

    private BufferedImage bufferedImage;

    public ImageContentProducer(BufferedImage bufferedImage) {
        this.bufferedImage = bufferedImage;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // ImageIO.write leaves the given stream open; closing it is up to whoever owns it.
        ImageIO.write(this.bufferedImage, "png", outputStream);
    }
}
