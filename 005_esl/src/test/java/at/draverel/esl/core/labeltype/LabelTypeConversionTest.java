/*
 * Checks that every label type except UNKNOWN and the four G1_0220_HR_BWR rotations can round-trip
 * a checkerboard image through its RawImageType. canConvertLabelType paints a BufferedImage in the
 * display's two colours and converts it to a RawImage. It then compares the raw bytes with a
 * pattern built from bit strings, converts back and compares RGB pixel by pixel. The same colour
 * mappings are used in both directions.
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
        // Failures are collected rather than asserted at once, so that every failing type is
        // printed before the single assertion.
        boolean allLabelsCanBeConverted = true;
        for (LabelType labelType : LabelType.values()) {
            if (labelType != LabelType.UNKNOWN &&
                    labelType != LabelType.G1_0220_HR_BWR_000 &&
                    labelType != LabelType.G1_0220_HR_BWR_090 &&
                    labelType != LabelType.G1_0220_HR_BWR_180 &&
                    labelType != LabelType.G1_0220_HR_BWR_270 &&
                    !canConvertLabelType(labelType)) {
                System.out.println(labelType + " has errors with RawImageType conversion from/to BufferedImage");
                allLabelsCanBeConverted = false;
            }
        }
        Assert.assertTrue(allLabelsCanBeConverted);
    }

    /**
     * Returns false at the first failed stage: pixel count, byte pattern, or pixel round trip.
     */
    public boolean canConvertLabelType(LabelType labelType) {
        // only byte arrays can be generated when the display pixel count is a multiple of 8
        int bytes = labelType.getDisplayWidth() * labelType.getDisplayHeight();
        if (bytes % 8 != 0) {
            return false;
        }
        DisplayColors displayColors = labelType.getDisplayColors();
        Color[] imageColors = initImageColors(displayColors);
        BufferedImage labelBufferedImage;
        // For a 90 or 270 rotation, the image is built height by width. Any other rotation value
        // keeps display width by height.
        if (labelType.getImageRotation() == 90 || labelType.getImageRotation() == 270) {
            labelBufferedImage = createBitCheckeredImage(imageColors, labelType.getDisplayHeight(), labelType.getDisplayWidth());
        } else {
            labelBufferedImage = createBitCheckeredImage(imageColors, labelType.getDisplayWidth(), labelType.getDisplayHeight());
        }
        RawImage rawImage = displayColors.getRawImageType().fromBufferedImage(labelBufferedImage, displayColors.getColorMappings());
        if (!verifyBytes(rawImage)) {
            return false;
        }
        BufferedImage result = displayColors.getRawImageType().toBufferedImage(rawImage, displayColors.getColorMappings());
        if (!areBufferedImagesEqualPixelByPixel(labelBufferedImage, result)) {
            return false;
        }
        return true;
    }

    private boolean verifyBytes(RawImage src) {
        // The expected bytes are built from the raw image's own type and dimensions, not from the
        // label type's.
        byte[] expectedResult = createByteArray(src.getType(), src.getWidth(), src.getHeight());
        return Arrays.equals(src.getBytes(), expectedResult);
    }

    private boolean areBufferedImagesEqualPixelByPixel(BufferedImage source, BufferedImage target) {
        if (source.getWidth() == target.getWidth() && source.getHeight() == target.getHeight()) {
            int width = source.getWidth();
            int height = source.getHeight();
            WritableRaster srcRaster = source.getRaster();
            WritableRaster resultRaster = target.getRaster();
            int[] srcColor = new int[4];
            int[] resultColor = new int[4];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    srcRaster.getPixel(x, y, srcColor);
                    resultRaster.getPixel(x, y, resultColor);
                    // Only the three RGB bands are compared; slot 3 of the arrays is never
                    // checked.
                    if (srcColor[0] != resultColor[0] || srcColor[1] != resultColor[1] || srcColor[2] != resultColor[2]) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            // Images of different sizes are never equal.
            return false;
        }
    }

    private byte[] createByteArray(RawImageType type, int width, int height) {
        if (type == RawImageType.TYPE_BINARY) {
            return createBinaryCheckeredImageByteArray(width, height);
        } else if (type == RawImageType.TYPE_2BIT) {
            return create2BitCheckeredImageByteArray(width, height);
        } else if (type == RawImageType.LINED_UP_IMAGES) {
            return createLinedUpCheckeredImageByteArray(width, height);
        }
        // Any other raw type yields an empty array, so verifyBytes fails unless the raw image's
        // bytes are also empty.
        return new byte[0];
    }

    private byte[] createBinaryCheckeredImageByteArray(int width, int height) {
        // One bit per pixel with the first pixel in the high bit. For example, a 4x2 image gives
        // "1010"+"0101", which parses as 165 and is stored as byte -91.
        byte[] result = new byte[width * height / 8];
        String binaryString = createBinaryCheckeredString(width, height, false);
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(binaryString.substring(i * 8, (i + 1) * 8), 2);
        }
        return result;
    }

    private byte[] createLinedUpCheckeredImageByteArray(int width, int height) {
        // Two bit planes of width*height/8 bytes each. The first half is the checkerboard and the
        // second half its inverse. Because width*height is a multiple of 8, the length is even and
        // the halves split cleanly.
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
        // Two bits per pixel, four pixels per byte. Only the first 2*width*height characters of
        // the pattern string are read.
        byte[] result = new byte[width * height / 4];
        String binaryString = create2BitCheckeredString(width, height);
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(binaryString.substring(i * 8, (i + 1) * 8), 2);
        }
        return result;
    }

    private String createBinaryCheckeredString(int width, int height, boolean inverse) {
        StringBuilder sb = new StringBuilder();
        // Positions where x+y is even get the colour bit, so a non-inverse 2x2 image gives "1001"
        // and an inverse one "0110".
        char color = inverse ? '0' : '1';
        char nocolor = inverse ? '1' : '0';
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
        // Width is doubled while x steps by 2, so each row still holds one two-bit pair per pixel,
        // and x%4==0 marks even pixel columns. Doubling height produces twice as many rows as
        // needed. For a width of 4, row 0 is "00010001", which is byte 17.
        width *= 2;
        height *= 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x += 2) {
                if (y % 2 == 0) {
                    if (x % 4 == 0) {
                        sb.append('0');
                        sb.append('0');
                    } else {
                        sb.append('0');
                        sb.append('1');
                    }
                } else {
                    if (x % 4 == 0) {
                        sb.append('0');
                        sb.append('1');
                    } else {
                        sb.append('0');
                        sb.append('0');
                    }
                }
            }
        }
        return sb.toString();
    }

    private Color[] initImageColors(DisplayColors displayColors) {
        // Index 0 is always black. Index 1 is white unless the display is black-white-red or
        // black-white-yellow.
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
        // Alpha is included in the arrays, but a TYPE_INT_RGB raster has three bands, so setPixel
        // reads only the first three values.
        final int[] color1components = new int[]{imageColors[0].getRed(), imageColors[0].getGreen(),
                imageColors[0].getBlue(), imageColors[0].getAlpha()};
        final int[] color2components = new int[]{imageColors[1].getRed(), imageColors[1].getGreen(),
                imageColors[1].getBlue(), imageColors[1].getAlpha()};
        for (int i = 0; i < bi.getHeight(); i++) {
            for (int j = 0; j < bi.getWidth(); j++) {
                // imageColors[0] goes where row+column is even. These are the cells that
                // createBinaryCheckeredString sets to '1' and create2BitCheckeredString sets to
                // "00".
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
