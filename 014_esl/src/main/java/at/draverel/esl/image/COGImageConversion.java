/*
 * Previews how an image will look on a label type. The image is converted to the type's raw format
 * and color mappings, passed through the type's display driving, and the resulting bytes are
 * rebuilt into a viewable image. main does this once for LabelType.BATTERY_270.
 */
package at.draverel.esl.image;

import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class COGImageConversion
{

    /**
     * These paths resolve against the process working directory.
     */
    private static final File INPUT = new File("input.png");
    private static final File OUTPUT = new File("output.png");

    public static void main(String[] args) throws IOException
    {
        BufferedImage img = ImageIO.read(INPUT);

        BufferedImage build = convertToCogImage(img, LabelType.BATTERY_270);

        ImageIO.write(build,"PNG",OUTPUT);

    }

    public static BufferedImage convertToCogImage(BufferedImage image, LabelType type)
    {
        RawImage rawImage = RawImageFactory.newImage(image, type.getRawImageType(), type.getColorMappings());
        byte[] bitsRemaped = type.getDisplayDriving().toImage(rawImage);

        // The remapped bytes are read with the source image's width and height.
        RawImage result = RawImageFactory.newImage(image.getWidth(), image.getHeight(), bitsRemaped, type.getRawImageType(), type.getColorMappings());

        return result.toBufferedImage();
    }

}
