/*
 * Converts between a one-pixel-high strip image and a boolean array with one entry per pixel
 * column, where black marks a segment as on. fromImage first converts the image to black and white
 * and reads the top row from right to left, so segment 0 is the rightmost pixel. toImage writes
 * the same mapping back as black or white RGB pixels.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.image.ImageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class DisplaySegments {

    private final boolean[] segments;

    public static DisplaySegments fromImage(BufferedImage segmentImage) {
        segmentImage = ImageUtils.toBlackWhite(segmentImage);
        Raster raster = segmentImage.getRaster();
        boolean[] segments = new boolean[segmentImage.getWidth()];
        for (int i = 0; i < segments.length; i++) {
            // Only band 0 of row 0 is read; a sample of 0 counts as on, and any rows below the
            // first are ignored.
            segments[i] = raster.getSample(segments.length - i - 1, 0, 0) == 0;
        }
        return new DisplaySegments(segments);
    }

    private DisplaySegments(boolean[] segments) {
        this.segments = segments;
    }

    public boolean[] getSegments() {
        // The internal array itself is returned, so a caller's changes alter this object and later
        // toImage output.
        return segments;
    }

    /**
     * Image width equals the segment count, height is 1. Segments are laid out as fromImage reads
     * them, right to left: the rightmost pixel shows segment 0.
     */
    public Image toImage() {
        BufferedImage image = new BufferedImage(segments.length, 1, BufferedImage.TYPE_INT_RGB);
        WritableRaster raster = image.getRaster();
        for (int i = 0; i < segments.length; i++) {
            // An on segment is written as 0 in all three bands, giving black; an off segment as
            // 255, giving white.
            int value = segments[i] ? 0 : 255;
            raster.setSample(segments.length - i - 1, 0, 0, value);
            raster.setSample(segments.length - i - 1, 0, 1, value);
            raster.setSample(segments.length - i - 1, 0, 2, value);
        }
        return image;
    }
}
