package at.draverel.esl.template;

import java.awt.image.BufferedImage;

import org.junit.Assert;
import org.junit.Test;

/**
 * The segments of a segmented label read back from the image they are shown in.
 */
public class DisplaySegmentsTest {

    @Test
    public void segmentsReadBackFromTheirImageInTheSameOrder() {
        BufferedImage image = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFFFFFF);
        image.setRGB(1, 0, 0xFFFFFF);
        DisplaySegments segments = DisplaySegments.fromImage(image);

        boolean[] readBack = DisplaySegments.fromImage((BufferedImage) segments.toImage()).getSegments();
        Assert.assertArrayEquals(segments.getSegments(), readBack);
    }
}
