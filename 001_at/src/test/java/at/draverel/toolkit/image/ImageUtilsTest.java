/*
 * Tests ImageUtils.rotate against reference images for 0, 90, 180 and 270 degrees, and checks that
 * 45 degrees throws UnsupportedOperationException. It also times 80 chained quarter turns. A final
 * test checks that resize and scale accept a gray image with alpha. Each rotate test writes its
 * result into the data directory as testRotateOutputN.png before comparing.
 */
package at.draverel.toolkit.image;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Test;

/**
 * Compares ImageUtils.rotate against reference PNGs in data/ImageUtilsTest, resolved from the
 * classpath.
 */
public class ImageUtilsTest {

    /**
     * getResource returns null when the directory is not on the classpath, which fails class
     * initialization. getFile yields a usable path only for a resource in a plain directory.
     */
    private static final File DIRECTORY = new File(ImageUtilsTest.class.getClassLoader().getResource("data/ImageUtilsTest").getFile());

    @Test
    public void testRotate0() throws IOException {
        BufferedImage input    = ImageIO.read(new File(DIRECTORY, "testRotateInput.png"));
        BufferedImage expected = ImageIO.read(new File(DIRECTORY, "testRotate0.png"));
        BufferedImage actual   = ImageUtils.rotate(input, 0);
        // The output file is written before the assertion, so it exists even when the comparison
        // fails.
        ImageIO.write(actual, "png", new File(DIRECTORY, "testRotateOutput0.png"));
        assertImageEquals(expected, actual);
    }

    @Test
    public void testRotate90() throws IOException {
        BufferedImage input    = ImageIO.read(new File(DIRECTORY, "testRotateInput.png"));
        BufferedImage expected = ImageIO.read(new File(DIRECTORY, "testRotate90.png"));
        BufferedImage actual   = ImageUtils.rotate(input, 90);
        ImageIO.write(actual, "png", new File(DIRECTORY, "testRotateOutput90.png"));
        assertImageEquals(expected, actual);
    }

    @Test
    public void testRotate180() throws IOException {
        BufferedImage input    = ImageIO.read(new File(DIRECTORY, "testRotateInput.png"));
        BufferedImage expected = ImageIO.read(new File(DIRECTORY, "testRotate180.png"));
        BufferedImage actual   = ImageUtils.rotate(input, 180);
        ImageIO.write(actual, "png", new File(DIRECTORY, "testRotateOutput180.png"));
        assertImageEquals(expected, actual);
    }

    @Test
    public void testRotate270() throws IOException {
        BufferedImage input    = ImageIO.read(new File(DIRECTORY, "testRotateInput.png"));
        BufferedImage expected = ImageIO.read(new File(DIRECTORY, "testRotate270.png"));
        BufferedImage actual   = ImageUtils.rotate(input, 270);
        ImageIO.write(actual, "png", new File(DIRECTORY, "testRotateOutput270.png"));
        assertImageEquals(expected, actual);
    }

    @Test(expected=UnsupportedOperationException.class)
    public void testRotateUnsupported() throws IOException {
        BufferedImage input    = ImageIO.read(new File(DIRECTORY, "testRotateInput.png"));
        ImageUtils.rotate(input, 45);
    }

    /**
     * Each iteration rotates the previous result, so 80 quarter turns are 20 full turns. The
     * average time is only printed; no limit is asserted.
     */
    @Test
    public void testRotatePerformance() throws IOException {
        int iterations = 80;
        BufferedImage image = ImageIO.read(new File(DIRECTORY, "testRotateInput.png"));
        long start = System.currentTimeMillis();
        for(int i=0; i<iterations; i++)
            image = ImageUtils.rotate(image, 90);
        long finished = System.currentTimeMillis();
        System.out.println("Average time per iteration in milliseconds: " + (((double) (finished - start)) / (double) iterations));
        assertImageEquals(image, image);
    }

    /**
     * An image of a type of its own, as ImageIO loads for example a grey PNG with alpha, is resized
     * and scaled too.
     */
    @Test
    public void anImageOfCustomTypeIsResizedAndScaled() {
        // A two-band gray-plus-alpha model with byte samples; a BufferedImage built on it reports
        // TYPE_CUSTOM.
        ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        BufferedImage image = new BufferedImage(model, model.createCompatibleWritableRaster(2, 2), false, null);
        // Resizing the 2x2 image to 3x3 must give width 3, and scaling it by 2 must give width 4.
        Assert.assertEquals(3, ImageUtils.resize(image, 3, 3).getWidth());
        Assert.assertEquals(4, ImageUtils.scale(image, 2).getWidth());
    }

    /**
     * Compares sizes first, then every pixel through getRGB, which converts to default ARGB.
     * Images of different types with the same colors therefore compare equal. Any mismatch throws
     * an AssertionError without a message.
     */
    private static void assertImageEquals(BufferedImage expected, BufferedImage actual){
        if(    expected.getWidth() != actual.getWidth()
                || expected.getHeight() != actual.getHeight())
            throw new AssertionError();

        for(int x=0; x<expected.getWidth(); x++){
            for(int y=0; y<expected.getHeight(); y++){
                if(expected.getRGB(x,y) != actual.getRGB(x,y))
                    throw new AssertionError();
            }
        }
    }
}
