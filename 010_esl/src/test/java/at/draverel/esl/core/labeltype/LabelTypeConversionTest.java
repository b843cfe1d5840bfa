/*
 * Checks, for every label type except UNKNOWN, that a one-pixel checkerboard in two colors
 * survives conversion to the type's raw image format and back. canConvertLabelType builds the
 * image and converts it with the display colors' RawImageType and color mappings. It compares the
 * raw bytes with an array built independently from bit strings, then converts back and compares
 * pixels. Any mismatch, or a pixel count not divisible by 8, fails that type.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageType;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class LabelTypeConversionTest {

    @Test
    public void testLabelTypeConversions() {
        // Failures are collected instead of asserted at once, so every failing type is printed
        // before the single assertion fails.
        boolean allLabelsCanBeConverted = true;
        for (LabelType type : LabelType.values()) {
            if (type != LabelType.UNKNOWN) {
                if (!canConvertLabelType(type)) {
                    System.out.println(type + " has errors with RawImageType conversion from/to BufferedImage");
                    allLabelsCanBeConverted = false;
                }
            }
        }

        Assert.assertTrue(allLabelsCanBeConverted);
    }

    public boolean canConvertLabelType(LabelType labelType) {
        // Holds a pixel count; bytes are packed 8 pixels at a time, so a count that is not a
        // multiple of 8 fails before any conversion, e.g. 250 x 122 = 30500 leaves remainder 4.
        int bytes = labelType.getDisplayWidth() * labelType.getDisplayHeight();
        if (bytes % 8 != 0) {
            return false;
        }

        DisplayColors displayColors = labelType.getDisplayColors();
        Color[] imageColors = initImageColors(displayColors);

        BufferedImage bitCheckeredImage;
        // For rotations of 90 or 270 the image is built with width and height swapped, so its size
        // is the display size turned by a quarter.
        if (labelType.getImageRotation() == 90 || labelType.getImageRotation() == 270) {
            bitCheckeredImage = createBitCheckeredImage(imageColors, labelType.getDisplayHeight(), labelType.getDisplayWidth());
        } else {
            bitCheckeredImage = createBitCheckeredImage(imageColors, labelType.getDisplayWidth(), labelType.getDisplayHeight());
        }

        RawImage rawImage = displayColors.getRawImageType().fromBufferedImage(bitCheckeredImage, displayColors.getColorMappings());

        // The packed bytes are checked first, so a wrong encoding fails here even if the reverse
        // conversion would undo it.
        if (!verifyBytes(rawImage)) {
            return false;
        }

        BufferedImage result = displayColors.getRawImageType().toBufferedImage(rawImage, displayColors.getColorMappings());
        if (!areBufferedImagesEqualPixelByPixel(bitCheckeredImage, result)) {
            return false;
        }

        return true;
    }

    private boolean verifyBytes(RawImage src) {
        byte[] expectedResult = createByteArray(src.getType(), src.getWidth(), src.getHeight());
        return Arrays.equals(src.getBytes(), expectedResult);
    }

    /**
     * Only the first three bands of each pixel are compared, so alpha differences do not count;
     * images of different size fail immediately.
     */
    private boolean areBufferedImagesEqualPixelByPixel(BufferedImage source, BufferedImage target) {
        if (source.getWidth() == target.getWidth() && source.getHeight() == target.getHeight()) {
            int width = source.getWidth();
            int height = source.getHeight();
            WritableRaster srcRaster = source.getRaster();
            WritableRaster resultRaster = target.getRaster();
            // Length 4 leaves room for an alpha band; getPixel fills one entry per band of the
            // raster.
            int[] srcColor = new int[4];
            int[] resultColor = new int[4];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    srcRaster.getPixel(x, y, srcColor);
                    resultRaster.getPixel(x, y, resultColor);
                    if (srcColor[0] != resultColor[0] || srcColor[1] != resultColor[1] || srcColor[2] != resultColor[2]) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private byte[] createByteArray(RawImageType type, int width, int height) {
        if(type == RawImageType.TYPE_BINARY) {
            return createBinaryCheckeredImageByteArray(width, height);
        }
        if(type == RawImageType.TYPE_2BIT) {
            return create2BitCheckeredImageByteArray(width, height);
        }
        if(type == RawImageType.LINED_UP_IMAGES) {
            return createLinedUpCheckeredImageByteArray(width, height);
        }
        // Other raw image types get an empty array, so verifyBytes passes only if the conversion
        // also produced no bytes.
        return new byte[0];
    }

    private byte[] createBinaryCheckeredImageByteArray(int width, int height) {
        // One bit per pixel, most significant bit first within each 8-character chunk; e.g. width
        // 4 and height 2 give "1010" + "0101" = "10100101", parsed as 165 and cast to byte -91.
        byte[] result = new byte[width * height / 8];
        String binaryString = createBinaryCheckeredString(width, height, false);
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(binaryString.substring(i * 8, (i + 1) * 8), 2);
        }
        return result;
    }

    private byte[] createLinedUpCheckeredImageByteArray(int width, int height) {
        // Two bit planes of width*height/8 bytes each: the first half holds the pattern and the
        // second half its inverse, with every 0 and 1 swapped.
        byte[] result = new byte[width * height / 4];
        String binaryString = createBinaryCheckeredString(width, height, false);
        String binaryStringInverse = createBinaryCheckeredString(width, height, true);
        for (int i = 0; i < result.length / 2; i++) {
            result[i] = (byte) Integer.parseInt(binaryString.substring(i * 8, (i + 1) * 8), 2);
        }
        for (int i = 0; i < result.length / 2; i++) {
            int index = i + result.length / 2;
            result[index] = (byte) Integer.parseInt(binaryStringInverse.substring(i * 8, (i + 1) * 8), 2);
        }
        return result;
    }

    private byte[] create2BitCheckeredImageByteArray(int width, int height) {
        byte[] result = new byte[width * height / 4];
        String binaryString = create2BitCheckeredString(width, height);
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(binaryString.substring(i * 8, (i + 1) * 8), 2);
        }
        return result;
    }

    private String createBinaryCheckeredString(int width, int height, boolean inverse) {
        StringBuilder sb = new StringBuilder();
        // The pixel at (x, y) is set when x + y is even, the same pixels createBitCheckeredImage
        // paints with the first color; inverse flips every bit.
        char color = inverse == false ? '1' : '0';
        char nocolor = inverse == false ? '0' : '1';
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y % 2 == 0) {
                    if (x % 2 == 0) {
                        sb.append(color);
                    } else {
                        sb.append(nocolor);
                    }
                } else {
                    if (x % 2 == 0) {
                        sb.append(nocolor);
                    } else {
                        sb.append(color);
                    }
                }
            }
        }
        return sb.toString();
    }

    private String create2BitCheckeredString(int width, int height) {
        StringBuilder sb = new StringBuilder();
        // Both dimensions are doubled and x steps by 2, so each row still yields width pixel codes
        // of two characters each; the caller reads only the first width*height*2 characters.
        width *= 2;
        height *= 2;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x += 2) {
                if (y % 2 == 0) {
                    // x % 4 == 0 marks even pixel columns; on even rows they get code 01 and odd
                    // columns get 00, and odd rows reverse this, e.g. a 4-wide first row is
                    // "01000100", byte 68.
                    if (x % 4 == 0) {
                        sb.append('0');
                        sb.append('1');
                    } else {
                        sb.append('0');
                        sb.append('0');
                    }
                } else {
                    if (x % 4 == 0) {
                        sb.append('0');
                        sb.append('0');
                    } else {
                        sb.append('0');
                        sb.append('1');
                    }
                }

            }
        }
        return sb.toString();
    }

    private Color[] initImageColors(DisplayColors displayColors) {
        // Index 0 is black for every display; index 1 is white unless the display has red or
        // yellow as its extra color.
        Color[] result = new Color[2];
        result[0] = Color.BLACK;
        result[1] = Color.WHITE;
        if (displayColors == DisplayColors.BLACK_WHITE_RED) {
            result[1] = Color.RED;
        } else if (displayColors == DisplayColors.BLACK_WHITE_YELLOW) {
            result[1] = Color.YELLOW;
        }
        return result;
    }

    private BufferedImage createBitCheckeredImage(Color[] imageColors, int width, int height) {
        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        WritableRaster biRaster = bi.getRaster();
        // The fourth entry is alpha; setPixel on a TYPE_INT_RGB raster reads only the three bands
        // that raster has.
        int color1components[] = {imageColors[0].getRed(), imageColors[0].getGreen(),
                imageColors[0].getBlue(), imageColors[0].getAlpha()};
        int color2components[] = {imageColors[1].getRed(), imageColors[1].getGreen(),
                imageColors[1].getBlue(), imageColors[1].getAlpha()};

        for (int i = 0; i < bi.getHeight(); i++) {
            for (int j = 0; j < bi.getWidth(); j++) {
                // Pixels where row plus column is even get the first color, which the expected
                // byte arrays encode as a set bit or code 01.
                if (i % 2 == 0) {
                    int[] component = j % 2 == 0 ? color1components : color2components;
                    biRaster.setPixel(j, i, component);
                } else {
                    int[] component = j % 2 == 0 ? color2components : color1components;
                    biRaster.setPixel(j, i, component);
                }
            }
        }

        return bi;
    }
}
