/*
 * Drives two image serializer windows through their methods. One opens a small BMP file and fills
 * its text area with Base64; the other reads that text back, decodes it and saves a file whose
 * pixels are compared with the source. A second test feeds Base64 text that is not an image and
 * expects a SerializeException.
 */
package at.draverel.esl.tools.image;

import at.draverel.toolkit.xml.SerializeException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An image file becomes Base64 text, and that text pasted into another window becomes the same
 * picture again, saved as a file.
 */
public class ImageSerializerGUITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testImageToBase64AndBack() throws Exception {
        // A 6 by 4 picture with two coloured pixels, red at (1,2) and blue at (5,3), so a flipped
        // or shifted decode fails the pixel comparison.
        BufferedImage picture = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(1, 2, Color.RED.getRGB());
        picture.setRGB(5, 3, Color.BLUE.getRGB());
        File pictureFile = folder.newFile("picture.bmp");
        ImageIO.write(picture, "bmp", pictureFile);

        ImageSerializerGUI encoder = new ImageSerializerGUI();
        encoder.openImage(pictureFile);
        String base64 = encoder.getBase64TextArea().getText();
        // Only the start of the encoded text is checked, against a fixed prefix.
        Assert.assertTrue(base64.startsWith("iVBORw0KGgo"));

        ImageSerializerGUI decoder = new ImageSerializerGUI();
        // The trailing newline checks that the decoder accepts whitespace after the pasted text.
        decoder.getBase64TextArea().setText(base64 + "\n");
        decoder.decode();
        File savedFile = new File(folder.getRoot(), "saved.png");
        decoder.saveImage(savedFile);

        BufferedImage saved = ImageIO.read(savedFile);
        Assert.assertEquals(6, saved.getWidth());
        Assert.assertEquals(4, saved.getHeight());
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 4; y++) {
                Assert.assertEquals(picture.getRGB(x, y), saved.getRGB(x, y));
            }
        }
    }

    @Test(expected = SerializeException.class)
    public void testBase64OfNoImageIsRefused() throws Exception {
        ImageSerializerGUI decoder = new ImageSerializerGUI();
        decoder.getBase64TextArea().setText("aGVsbG8=");
        decoder.decode();
    }
}
