/*
 * Defines the packed byte layouts in which a RawImage stores pixels, and converts each layout to
 * and from a BufferedImage using the supplied mappings. TYPE_BINARY packs one bit per pixel and
 * TYPE_2BIT two bits per pixel. LINED_UP_IMAGES stores two one-bit planes back to back, each plane
 * with its own mapping. Pixels are numbered row by row (y * width + x), and earlier pixels take
 * the more significant bits of a byte. fromBufferedImage gets a zeroed buffer of getImageSize
 * bytes from RawImageImpl and ORs bits into it.
 */
package at.draverel.toolkit.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public enum RawImageType {

    /**
     * Binary image coding, one bit per pixel and 8 pixels per byte. A set bit marks a pixel
     * that matches the top color of colorMappings[0].
     */
    TYPE_BINARY() {
        @Override
        public RawImage fromBufferedImage(BufferedImage bufferedImage, ColorMapping[] colorMappings) {

            // This stays true only if every pixel maps to raw value 0.
            boolean isWhite = true;
            final int width  = bufferedImage.getWidth();
            final int height = bufferedImage.getHeight();
            // Pixels are read from the ImageUtils.toBlackWhite version, while the loop bounds come
            // from the original image.
            final BufferedImage blackWhiteBufferedImage = ImageUtils.toBlackWhite(bufferedImage);
            final Raster raster = blackWhiteBufferedImage.getRaster();
            RawImage image = new RawImageImpl(width, height, this, colorMappings);
            byte[] imageData = image.getBytes();
            // getPixel fills one entry per raster band. The array is reused for every pixel and
            // its length stays 3, which is the length getValue sees.
            int[] color = new int[3];

            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++){

                    // get the pixel raw value
                    raster.getPixel(x, y, color);
                    // Only the first mapping is used for this type.
                    int raw = colorMappings[0].getValue(color);

                    if(raw > 0) {
                        // Example with width 10 and pixel (3,1): position 13 gives byte 1 and bit
                        // 7 - 5 = 2, so mask 0x04 is set in byte 1.
                        int currentBitPosition = y * width + x;
                        int index = currentBitPosition/8;
                        int bit = 7 - currentBitPosition % 8;
                        // OR-ing alone is enough because the buffer starts zeroed; a raw value of
                        // 0 leaves the bit clear.
                        imageData[index] |= (1 << bit);
                    }

                    if(raw != 0)
                        isWhite = false;
                }
            }

            // The properties object was created with this image, so the flag affects no other
            // image.
            image.getRawImageProperties().setWhite(isWhite);
            return image;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage image, ColorMapping[] colorMappings) {

            final int width  = image.getWidth();
            final int height = image.getHeight();
            byte[] imageData = image.getBytes();

            // The TYPE_INT_RGB raster has three bands, so setPixel reads three components from
            // each mapped color.
            BufferedImage bufferedImage
                    = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            final WritableRaster raster  = bufferedImage.getRaster();

                for(int y = 0; y < height; y++){
                    for(int x = 0; x < width; x++){

                        // the bit value is mapped to its color by colorMappings[0]
                        int currentBitPosition = y * width + x;
                        int index = currentBitPosition/8;
                        int bit = 7 - currentBitPosition % 8;
                        // The mask drops the sign bits that shifting a negative byte brings in.
                        // For example, byte 0x80 is -128, >>7 gives -1, and & 0x1 gives 1.
                        int raw = (imageData[index] >> bit) & 0x1;
                        int[] color = colorMappings[0].getColor(raw);
                        raster.setPixel(x, y, color);
                    }
                }

            return bufferedImage;
        }

        @Override
        public int getImageSize(int width, int height) {
            // Eight pixels per byte with integer division: 10x3 gives 30 / 8 = 3 bytes. The pixel
            // count must be a multiple of 8 for every pixel to have its byte.
            return width * height / 8;
        }
    },

    /**
     * 2 bit image coding. Color is holded in a byte array, each pixel needs 2 bit, the
     * pixel can have 4 values, which are given in the array colorMappings[0]. 4 Pixels are stored
     * in 1 byte of the byte array.
     */
    TYPE_2BIT(){
        @Override
        public RawImage fromBufferedImage(BufferedImage bufferedImage, ColorMapping[] colorMappings) {

            final int width  = bufferedImage.getWidth();
            final int height = bufferedImage.getHeight();
            // Unlike TYPE_BINARY, this reads the original raster without black-and-white
            // conversion.
            final Raster raster  = bufferedImage.getRaster();
            RawImage image = new RawImageImpl(width, height, this, colorMappings);
            byte[] imageData = image.getBytes();
            // Four slots allow up to four bands; the mapping sees this length-4 array for every
            // pixel.
            int[] color = new int[4];

            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++){

                    // get the pixel value
                    raster.getPixel(x, y, color);
                    // raw is expected to be in 0..3, since it is OR-ed in unmasked and a larger
                    // value would overlap the neighbouring pixel's bits.
                    int raw = colorMappings[0].getValue(color);

                    int currentBitPosition = y * width + x;
                    // Example with width 5 and pixel (2,1): position 7 gives byte 1 and bit 6 - 3
                    // * 2 = 0, so this pixel takes bits 1..0 of byte 1. Pixel 0 of each byte takes
                    // bits 7..6.
                    int index = currentBitPosition/4;
                    int bit = 6 - (currentBitPosition % 4) * 2;
                    imageData[index] |= (byte) ((raw) << bit);
                }
            }

            return image;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage image, ColorMapping[] colorMappings) {
            final int width  = image.getWidth();
            final int height = image.getHeight();
            byte[] imageData = image.getBytes();

            BufferedImage bufferedImage
                    = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            final WritableRaster raster  = bufferedImage.getRaster();

            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++){

                    // the 2 bit value is mapped to its color by colorMappings[0]
                    int currentBitPosition = y * width + x;
                    int index = currentBitPosition/4;
                    int bit = 6 - (currentBitPosition % 4 * 2);
                    // For example, byte 0xC0 shifted by 6 gives raw 3 after the mask; the mask
                    // also removes sign bits from the shift.
                    int raw = (byte) (imageData[index] >> bit) & 0x3;
                    int[] color = colorMappings[0].getColor(raw);
                    raster.setPixel(x, y, color);
                }
            }

            return bufferedImage;
        }

        @Override
        public int getImageSize(int width, int height) {
            // Four pixels per byte with integer division, so the pixel count must be a multiple of
            // 4; for example, 8x2 gives 4 bytes.
            return width * height / 4;
        }
    },

    /**
     * 2 lined up images. Color is holded as bit lines in a byte array.
     * The first block in the byte array will hold a black and white image, the second block
     * of bits the "color" image.
     */
    LINED_UP_IMAGES {
        @Override
        public RawImage fromBufferedImage(BufferedImage bufferedImage, ColorMapping[] colorMappings) {

            boolean isWhite = true;
            final int width  = bufferedImage.getWidth();
            final int height = bufferedImage.getHeight();
            // Writable because the same raster is passed to the color resolver.
            final WritableRaster bufferedImageRaster = bufferedImage.getRaster();
            RawImage image = new RawImageImpl(width, height, this, colorMappings);
            final ColorModel colorModel = bufferedImage.getColorModel();
            byte[] imageData = image.getBytes();
            // This is the size of one plane in bytes and the start of the color plane. For
            // example, 16x4 has 64 pixels, so each plane is 8 bytes and the color plane starts at
            // byte 8.
            final int indexOffset = width * height / 8;
            // Any model that is not a ComponentColorModel goes to IndexedColorResolver. That
            // includes the DirectColorModel of TYPE_INT_RGB images.
            ColorResolver colorResolver = colorModel instanceof ComponentColorModel ?
                    new DirectColorResolver() : new IndexedColorResolver();

            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++){

                    // get the pixel raw values
                    int[] color = colorResolver.getColor(colorModel, bufferedImageRaster, x, y);

                    // compute the black/white raw value
                    int bwRaw = colorMappings[0].getValue(color);

                    // compute the color raw value
                    int cRaw = colorMappings[1].getValue(color);

                    // Both mappings see the same color, so one pixel can set bits in both planes
                    // at the same bit position.
                    int currentBitPosition = y * width + x;
                    int bit = 7 - currentBitPosition % 8;

                    int index = currentBitPosition/8;
                    if(bwRaw != 0) imageData[index] |= (byte) (1 << bit);

                    // Only the color plane clears isWhite; a pixel set only in the black/white
                    // plane leaves the image flagged white.
                    if(cRaw != 0){
                        index += indexOffset;
                        imageData[index] |= (byte) (1 << bit);
                        isWhite = false;
                    }
                }
            }

            image.getRawImageProperties().setWhite(isWhite);
            return image;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage image, ColorMapping[] colorMappings) {

            final int width  = image.getWidth();
            final int height = image.getHeight();
            byte[] imageData = image.getBytes();
            // These ARGB layers have four bands, so colors returned by both mappings must have
            // four components for setPixel.
            BufferedImage bufferedImageBW = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            BufferedImage bufferedImageC  = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            final int indexOffset = width * height / 8;

            writeBufferedImagePart(bufferedImageBW, 0, imageData, colorMappings[0]);
            writeBufferedImagePart(bufferedImageC, indexOffset, imageData, colorMappings[1]);

            // fill the resulting image with white, then overlay the black/white and the color part
            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            ImageUtils.fill(bufferedImage, Color.WHITE);
            ImageUtils.overlay(bufferedImage, bufferedImageBW);
            ImageUtils.overlay(bufferedImage, bufferedImageC);

            return bufferedImage;
        }

        // Decodes one bit plane starting indexOffset bytes into imageData, with the same bit
        // layout as TYPE_BINARY, and draws it into the given image.
        private void writeBufferedImagePart(BufferedImage bufferedImage, int indexOffset, byte[] imageData,
                                            ColorMapping colorMapping){

            final int width  = bufferedImage.getWidth();
            final int height = bufferedImage.getHeight();
            final WritableRaster raster  = bufferedImage.getRaster();
            for(int y = 0; y < height; y++){
                for(int x = 0; x < width; x++) {
                    int currentBitPosition = y * width + x;
                    int index = indexOffset + currentBitPosition / 8;
                    int bit = 7 - (currentBitPosition % 8);
                    // The mask keeps a single bit and removes sign bits from shifting a negative
                    // byte.
                    int raw = (byte) (imageData[index] >> bit) & 0x1;
                    int[] color = colorMapping.getColor(raw);
                    raster.setPixel(x, y, color);
                }
            }
        }

        @Override
        public int getImageSize(int width, int height) {
            // Two planes of width * height / 8 bytes each; for example, 16x4 gives 16 bytes. The
            // pixel count must be a multiple of 8 so that both planes line up with indexOffset.
            return width*height/4;
        }
    };

    /**
     * Get a raw image from a buffered image.
     */
    public abstract RawImage fromBufferedImage(BufferedImage bufferedImage, ColorMapping[] colorMapping);

    /**
     * Get a buffered image from the raw image.
     */
    public abstract BufferedImage toBufferedImage(RawImage image, ColorMapping[] colorMappings);

    /**
     * Calculate the image size for a given type.
     */
    public abstract int getImageSize(int width, int height);
}
