/*
 * Holds one animation frame as a decoded image with a duration, and lazily encodes the image to
 * bytes for a "size,duration" metadata string.
 */
package at.draverel.esl.animation;

import at.draverel.toolkit.image.ImageSerializer;
import at.draverel.toolkit.xml.SerializeException;

import java.awt.image.BufferedImage;

public class AnimationImage {

    private final BufferedImage image;
    private final Integer durationInSeconds;
    /**
     * An empty array marks bytes not yet encoded; the byte-array constructor stores the given
     * bytes here, so getData returns them rather than re-encoding.
     */
    private byte[] imageByteArray = new byte[] { };

    public AnimationImage(byte[] image, Integer durationInSeconds) throws SerializeException {
        this(ImageSerializer.fromBytesCached(image), durationInSeconds);
        this.imageByteArray = image;
    }

    public AnimationImage(BufferedImage image, Integer durationInSeconds) {
        this.image = image;
        this.durationInSeconds = durationInSeconds;
    }

    public byte[] getData() throws SerializeException {
        // Encodes on the first call if no bytes were stored; an empty input array also triggers
        // encoding.
        if (imageByteArray != null && imageByteArray.length == 0) {
            imageByteArray = ImageSerializer.toBytes(image);
        }
        return imageByteArray;
    }

    public Integer getDurationInSeconds() {
        return durationInSeconds;
    }

    public BufferedImage getImage() {
        return image;
    }

    /**
     * For example, 2048 encoded bytes and a duration of 5 give "2048,5".
     */
    public String getMetadata() throws SerializeException {
        return String.format("%d,%d", getData().length, durationInSeconds);
    }
}
