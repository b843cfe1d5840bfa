/*
 * Converts between BufferedImage pixels and packed byte arrays held by RawImage, with one constant
 * per packing layout. Each fromBufferedImage takes the byte buffer of a new RawImageImpl and ORs
 * bits into it pixel by pixel, using a ColorMapping to turn a pixel's color into a small value.
 * Each toBufferedImage reads those bits back and asks the mapping for the color of each value.
 * getImageSize gives the byte count of a layout. Rows are packed top to bottom, and the leftmost
 * pixel of a byte sits in its highest bits.
 */
package at.draverel.toolkit.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public enum RawImageType {
    /**
     * <h2>A kind of binary format</h2>
     * where 1 bit within the image data represents a pixel with value: <b>0</b> or <b>1</b>.
     *
     */
    TYPE_BINARY {
        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            // Pixels are read from a black-and-white copy made by ImageUtils.toBlackWhite, while
            // width and height come from the original source.
            BufferedImage image = ImageUtils.toBlackWhite(source);
            Raster raster = image.getRaster();
            RawImage target = new RawImageImpl(width, height, this, colorMappings);
            byte[] data = target.getBytes();
            int value;
            int index;
            int[] color = new int[3];
            // Loop through all the pixels
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    raster.getPixel(x, y, color);
                    value = colorMappings[0].getValue(color);
                    if (value > 0) {
                        // Each row takes width/8 bytes, and the pixel's bit is 7 - x%8, so the
                        // leftmost pixel lands in bit 7. For width 16, x=10 and y=2, the byte is
                        // 2*2+1 = 5 and the mask is 1 << 5 = 0x20. A value of zero writes nothing,
                        // so that bit stays as the buffer had it.
                        index = (y * (width / 8)) + (x / 8);
                        data[index] |= (byte) (1 << (7 - (x % 8)));
                    }
                }
            }
            return target;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] data = source.getBytes();
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            WritableRaster raster = target.getRaster();
            int value;
            int[] color;
            // Loop through all the pixels
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The >> sign-extends the byte, but the & 0x01 mask keeps only the pixel's
                    // bit, giving 0 or 1 for colorMappings[0].getColor.
                    value = ((data[y * (width / 8) + (x / 8)] >> (7 - (x % 8))) & 0x01);
                    color = colorMappings[0].getColor(value);
                    raster.setPixel(x, y, color);
                }
            }
            return target;
        }

        @Override
        public int getImageSize(int width, int height) {
            // One bit per pixel, so a 16 x 8 image needs 16 bytes.
            return (width * height) / 8;
        }

    },
    /**
     * <h2>A kind of binary format</h2>
     * where 2 bits within the image data represents <b>one</b> pixel with value: <b>0</b>, <b>1</b>, <b>2</b> or <b>3</b>.
     *
     */
    TYPE_2BIT {
        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            Raster raster = source.getRaster();
            RawImage target = new RawImageImpl(width, height, this, colorMappings);
            byte[] data = target.getBytes();
            int value;
            int index;
            // The buffer is sized to the raster's band count so getPixel can fill every sample of
            // the source as given, since no black-and-white conversion is done here.
            int[] color = new int[raster.getNumBands()];
            // Loop through all the pixels
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    raster.getPixel(x, y, color);
                    // Masking with 0x03 keeps two bits, so a mapped value of 5 is stored as 1.
                    value = (colorMappings[0].getValue(color)) & 0x03;
                    index = (y * (width / 4)) + (x / 4);
                    // Four pixels share a byte, the first in bits 7-6. For x=5 the byte is
                    // y*(width/4)+1, and the value is shifted left by 6 - 1*2 = 4, into bits 5-4.
                    data[index] |= (byte) (value << (6 - (x % 4) * 2));
                }
            }
            return target;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] data = source.getBytes();
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            WritableRaster raster = target.getRaster();
            int value;
            int[] color;
            // Loop through all the pixels
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The & 0x03 drops the sign-extended high bits, leaving a value from 0 to 3
                    // for the mapping.
                    value = ((data[y * (width / 4) + (x / 4)] >> (6 - (x % 4) * 2)) & 0x03);
                    color = colorMappings[0].getColor(value);
                    raster.setPixel(x, y, color);
                }
            }
            return target;
        }

        @Override
        public int getImageSize(int width, int height) {
            // Two bits per pixel, so a 16 x 8 image needs 32 bytes.
            return width * height / 4;
        }
    },
    /**
     * <h2>A kind of binary format</h2>
     * where <b>two</b> 1-bit images are lined up.
     *
     */
    LINED_UP_IMAGES {

        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            // colorMappings needs at least two entries. Entry [0] builds the first 1-bit plane and
            // entry [1] the second, which starts right after the first, width*height/8 bytes in.
            RawImage target = new RawImageImpl(width, height, this, colorMappings);
            BufferedImage blackWhiteImage = extractImage(source, colorMappings[0]);
            BufferedImage redWhiteImage = extractImage(source, colorMappings[1]);
            int offset = width * height / 8;
            writeRawImagePart(target, 0, blackWhiteImage, colorMappings[0]);
            writeRawImagePart(target, offset, redWhiteImage, colorMappings[1]);
            return target;
        }

        private BufferedImage extractImage(BufferedImage image, ColorMapping colorMapping) {
            int width = image.getWidth();
            int height = image.getHeight();
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Raster imageRaster = image.getRaster();
            WritableRaster targetRaster = target.getRaster();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Passing null makes getPixel allocate a new sample array for each pixel,
                    // sized to the source's bands.
                    int[] color = imageRaster.getPixel(x, y, (int[]) null);
                    // Each pixel is mapped to a value and back to that value's color, so the
                    // returned RGB image holds only the colors the mapping produces.
                    int value = colorMapping.getValue(color);
                    targetRaster.setPixel(x, y, colorMapping.getColor(value));
                }
            }
            return target;
        }

        private void writeRawImagePart(RawImage target, int offset, BufferedImage image, ColorMapping colorMapping) {
            int width = image.getWidth();
            int height = image.getHeight();
            int value;
            int index;
            int[] color = new int[3];
            Raster raster = image.getRaster();
            byte[] data = target.getBytes();
            // Loop through all the pixels
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    raster.getPixel(x, y, color);
                    value = colorMapping.getValue(color);
                    if (value > 0) {
                        // Uses the same bit layout as TYPE_BINARY, shifted by offset so the second
                        // plane does not overlap the first.
                        index = offset + (y * (width / 8)) + (x / 8);
                        data[index] |= (byte) (1 << (7 - (x % 8)));
                    }
                }
            }
        }

        @Override
        public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] data = source.getBytes();
            // Both planes are decoded into ARGB images and then layered on a white-filled target.
            // The plane for colorMappings[0] is overlaid first and the plane for colorMappings[1]
            // after it.
            BufferedImage blackWhiteImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            BufferedImage redWhiteImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int offset = width * height / 8;
            writeBufferedImagePart(blackWhiteImage, 0, data, colorMappings[0]);
            writeBufferedImagePart(redWhiteImage, offset, data, colorMappings[1]);
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            ImageUtils.fill(target, Color.WHITE);
            ImageUtils.overlay(target, blackWhiteImage);
            ImageUtils.overlay(target, redWhiteImage);
            return target;
        }

        private void writeBufferedImagePart(BufferedImage image, int offset, byte[] data, ColorMapping colorMapping) {
            int width = image.getWidth();
            int height = image.getHeight();
            int value;
            int[] color;
            WritableRaster raster = image.getRaster();
            // Loop through all the pixels
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Reads the plane starting at offset with the same row stride and bit order as
                    // writeRawImagePart.
                    value = ((data[offset + y * (width / 8) + (x / 8)] >> (7 - (x % 8))) & 0x01);
                    color = colorMapping.getColor(value);
                    raster.setPixel(x, y, color);
                }
            }
        }

        @Override
        public int getImageSize(int width, int height) {
            // Two 1-bit planes of width*height/8 bytes each, so a 16 x 8 image needs 16 + 16 = 32
            // bytes.
            return (width * height) / 4;
        }
    };

    /**
     * Every implementation reads colorMappings[0], and LINED_UP_IMAGES also reads
     * colorMappings[1].
     */
    public abstract RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings);

    /**
     * Colors each packed value through the given mappings into an image of the RawImage's width
     * and height.
     */
    public abstract BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings);

    /**
     * Computed with integer division of width times height.
     */
    public abstract int getImageSize(int width, int height);

}
