/*
 * Packs a BufferedImage into the byte layout of a RawImage and unpacks it again, one enum constant
 * per layout. Each constant reads pixel colors, turns them into codes through the supplied
 * ColorMapping array (index 0 for the first or only layer, index 1 for a second layer) and sets
 * bits row by row, starting at the most significant bit. getImageSize gives the byte count of that
 * layout for a width and height. LINED_UP_IMAGES_BT and LINED_UP_IMAGES_0260_HR reuse
 * LINED_UP_IMAGES for sizing or conversion.
 */
package at.draverel.toolkit.image;

import com.google.common.collect.Lists;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.List;

public enum RawImageType {

    /**
     * One bit per pixel provide the raw image data.
     */
    TYPE_BINARY {

        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            // Stays true only if every pixel maps to code 0; the result is stored in the RawImage
            // properties.
            boolean isWhite = true;
            int width = source.getWidth();
            int height = source.getHeight();
            // The source is reduced to black and white first, so the single mapping only needs to
            // recognise those two colors.
            BufferedImage image = ImageUtils.toBlackWhite(source);
            Raster raster = image.getRaster();
            RawImage target = new RawImageImpl(width,
                                               height,
                                               this,
                                               colorMappings);
            byte[] data = target.getBytes();
            int[] color = new int[3];

            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    raster.getPixel(x,
                                    y,
                                    color);
                    // Any nonzero code counts as a set bit.
                    int value = colorMappings[0].getValue(color);
                    if(value > 0) {
                        // row wise index
                        int currentBitPosition = (y * width) + x;
                        // One bit per pixel, most significant first: with width 16, pixel (9, 0)
                        // is bit 9, so byte 1, shift 6, mask 0x40.
                        int index = currentBitPosition / 8;
                        int shift = 7 - (currentBitPosition % 8);
                        // Bits are only ORed in, never cleared, so a 0 code leaves the bit as the
                        // buffer already held it.
                        data[index] |= (1 << shift);
                    }
                    if(value != 0) {
                        isWhite = false;
                    }
                }
            }
            target.getRawImageProperties().setWhite(isWhite);
            return target;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] data = source.getBytes();
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            WritableRaster raster = target.getRaster();

            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    // row wise index
                    int currentBitPosition = (y * width) + x;
                    int index = currentBitPosition / 8;
                    int shift = 7 - (currentBitPosition % 8);
                    // Yields 0 or 1, so the mapping must define both codes, or getColor throws.
                    int value = (data[index] >> shift) & 1;
                    int[] color = colorMappings[0].getColor(value);
                    raster.setPixel(x,
                                    y,
                                    color);
                }
            }

            return target;
        }

        @Override
        public int getImageSize(int width, int height) {
            // One bit per pixel, so 128 x 296 pixels take 4736 bytes.
            return width * height / 8; // 1 BIT
        }
    },
    /**
     * Two bit per pixel provide the raw image data.
     */
    TYPE_2BIT {

        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            // assumption: colors of bufferedImage have been validated already!
            // mapping order: [0]=BLACK=00 [1]=WHITE=01 [2]=YELLOW=10 [3]=RED=11

            int width = source.getWidth();
            int height = source.getHeight();
            WritableRaster raster = source.getRaster();
            ColorModel colorModel = source.getColorModel();

            // Component models hold the color in the raster bands, others go through the model, so
            // the resolver is picked once per image by model type.
            ColorResolver colorResolver = colorModel instanceof ComponentColorModel
                    ? new DirectColorResolver()
                    : new IndexedColorResolver();

            RawImage target = new RawImageImpl(width,
                                               height,
                                               this,
                                               colorMappings);
            byte[] data = target.getBytes();

            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    int[] color = colorResolver.getColor(colorModel, raster, x, y);

                    // get value for color
                    int value = colorMappings[0].getValue(color);

                    // inject value
                    // row wise index
                    int currentBitPosition = (y * width) + x;
                    // Four pixels per byte, the first in the top two bits: pixel 5 lands in byte 1
                    // at shift 6 - 1 * 2 = 4.
                    int index = currentBitPosition / 4;
                    int shift = 6 - ((currentBitPosition % 4) * 2);
                    // Codes must lie in 0 to 3, or they spill into the neighbouring pixel's bits;
                    // the byte cast keeps code 3 at shift 6 (0xC0) within a byte.
                    data[index] |= (byte)(value << shift);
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

            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    // row wise index
                    int currentBitPosition = (y * width) + x;
                    int index = currentBitPosition / 4;
                    int shift = 6 - ((currentBitPosition % 4) * 2);
                    // The shift works on the sign-extended byte, but masking with 0x03 keeps just
                    // the two bits of this pixel.
                    int value = ((byte)(data[index] >> shift)) & 0x03;
                    int[] color = colorMappings[0].getColor(value);
                    raster.setPixel(x,
                                    y,
                                    color);
                }
            }

            return target;
        }

        @Override
        public int getImageSize(int width, int height) {
            // Two bits per pixel, so 128 x 296 pixels take 9472 bytes.
            return width * height / 4; // 2 BIT
        }
    },
    /**
     * Two different layers of images that are lined up in one image. The first
     * layer is black + white and the second layer is red + yellow.
     * Transmission is beginning to bottom, from left to right (bit by bit) but
     * byte reverse
     */
    LINED_UP_IMAGES_BT {

        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            // assumption: colors of bufferedImage have been validated already!
            // mapping order: [0]=BLACK|WHITE [1]=YELLOW|RED
            boolean isWhite = true;

            int width = source.getWidth();
            int height = source.getHeight();
            WritableRaster imageRaster = source.getRaster();

            RawImage target = new RawImageImpl(width,
                                               height,
                                               this,
                                               colorMappings);
            byte[] data = target.getBytes();

            ColorModel colorModel = source.getColorModel();

            ColorResolver colorResolver = colorModel instanceof ComponentColorModel
                    ? new DirectColorResolver()
                    : new IndexedColorResolver();

            List<Integer> frame0 = Lists.newArrayList();
            List<Integer> frame1 = Lists.newArrayList();

            for(int y = 0; y < height; y++) {
                // bit_val walks 128, 64, ... 1 across eight pixels of a row, and the bytes are
                // collected per layer before being written out.
                int bit_val = 128;
                int byte0 = 0;
                int byte1 = 0;
                for(int x = 0; x < width; x++) {

                    // get color to set
                    int[] color = colorResolver.getColor(colorModel, imageRaster, x, y);

                    // get value and set bit to target
                    int value1 = colorMappings[0].getValue(color);

                    int value2 = colorMappings[1].getValue(color);

                    // A pixel goes into the first layer if mapping 0 gives it a code, and only
                    // otherwise into the second layer, so no pixel is set in both.
                    if(value1 != 0) {
                        byte0 += bit_val;
                    } else if(value2 != 0) {
                        byte1 += bit_val;
                        isWhite = false;
                    }

                    // goto next bit
                    bit_val >>= 1;

                    // Only complete groups of eight pixels are flushed, and byte0 and byte1 start
                    // again at each row.
                    if(bit_val == 0) {
                        frame0.add(byte0);
                        frame1.add(byte1);
                        byte0 = 0;
                        byte1 = 0;
                        bit_val = 128;
                    }

                } // next x
            } // next y

            // Bytes are written in swapped pairs: a first layer of bytes A, B, C, D is stored as
            // B, A, D, C. Each layer must therefore have an even number of bytes, or get(i + 1)
            // fails.
            for(int i = 0; i < frame0.size(); i += 2) {
                data[i] = (byte)(frame0.get(i + 1) & 0xFF);
                data[i + 1] = (byte)(frame0.get(i) & 0xFF);
            }
            for(int i = 0; i < frame1.size(); i += 2) {
                // The second layer starts directly after the first layer's bytes.
                data[frame0.size() + i] = (byte)(frame1.get(i + 1) & 0xFF);
                data[frame0.size() + i + 1] = (byte)(frame1.get(i) & 0xFF);
            }

            target.getRawImageProperties().setWhite(isWhite);

            return target;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
            // TODO
            return null;
        }

        @Override
        public int getImageSize(int width, int height) {
            // Same size as LINED_UP_IMAGES: two one-bit layers.
            return RawImageType.LINED_UP_IMAGES.getImageSize(width, height);
        }
    },
    /**
     * Two different layers of images that are lined up in one image. The first
     * layer is black + white and the second layer is red + yellow.
     */
    LINED_UP_IMAGES {

        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            // assumption: colors of bufferedImage have been validated already!
            // mapping order: [0]=BLACK|WHITE [1]=YELLOW|RED
            boolean isWhite = true;
            int width = source.getWidth();
            int height = source.getHeight();
            WritableRaster imageRaster = source.getRaster();

            RawImage target = new RawImageImpl(width,
                                               height,
                                               this,
                                               colorMappings);

            ColorModel colorModel = source.getColorModel();
            byte[] data = target.getBytes();
            // Each layer has one bit per pixel, so the second layer begins width * height / 8
            // bytes in; for 16 x 2 pixels that is byte 4.
            int offset = width * height / 8;            // second layer index

            ColorResolver colorResolver = colorModel instanceof ComponentColorModel
                    ? new DirectColorResolver()
                    : new IndexedColorResolver();

            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {

                    // get color to set
                    int[] color = colorResolver.getColor(colorModel, imageRaster, x, y);

                    // get value and set bit to target
                    int value1 = colorMappings[0].getValue(color);
                    int value2 = colorMappings[1].getValue(color);

                    // inject value
                    // row wise index
                    int currentBitPosition = (y * width) + x;
                    int shift = 7 - ((currentBitPosition) % 8);
                    int index = (currentBitPosition) / 8;

                    // Unlike LINED_UP_IMAGES_BT, both layers are tested independently, so one
                    // pixel can be set in both.
                    if(value1 != 0) {
                        data[index] |= (byte)(1 << shift);
                    }
                    if(value2 != 0) {
                        // With width 16, pixel (3, 1) is bit 19, so byte 2 at shift 4 in the first
                        // layer and byte 6 in the second.
                        data[index + offset] |= (byte)(1 << shift);
                        isWhite = false;
                    }
                }
            }

            target.getRawImageProperties().setWhite(isWhite);

            return target;
        }

        @Override
        public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
            int width = source.getWidth();
            int height = source.getHeight();
            byte[] data = source.getBytes();
            BufferedImage blackWhiteImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            BufferedImage colorWhiteImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int offset = width * height / 8; // second layer index

            // Each layer is decoded into its own ARGB image with its own mapping: mapping 0 for
            // the first layer, mapping 1 for the second.
            writeBufferedImagePart(blackWhiteImage,
                                   0,
                                   data,
                                   colorMappings[0]);
            writeBufferedImagePart(colorWhiteImage,
                                   offset,
                                   data,
                                   colorMappings[1]);

            // merge images into one
            BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            // The white background is filled first, then the first layer and then the second layer
            // are overlaid, so the second layer is applied last.
            ImageUtils.fill(target,
                            Color.WHITE);
            ImageUtils.overlay(target,
                               blackWhiteImage);
            ImageUtils.overlay(target,
                               colorWhiteImage);
            return target;
        }

        private void writeBufferedImagePart(BufferedImage image,
                                            int offset,
                                            byte[] data,
                                            ColorMapping colorMapping) {
            int width = image.getWidth();
            int height = image.getHeight();
            WritableRaster raster = image.getRaster();

            for(int y = 0; y < height; y++) {
                for(int x = 0; x < width; x++) {
                    // row wise index
                    int currentBitPosition = (y * width) + x;
                    // offset selects the layer: 0 for the first, width * height / 8 for the
                    // second.
                    int index = offset + (currentBitPosition / 8);
                    int shift = 7 - (currentBitPosition % 8);
                    // Gives 0 or 1 for this pixel; the mapping must define both codes.
                    int value = (byte)(data[index] >> shift) & 0x01;
                    int[] color = colorMapping.getColor(value);
                    raster.setPixel(x,
                                    y,
                                    color);
                }
            }
        }

        @Override
        public int getImageSize(int width, int height) {
            // Two one-bit layers, so 128 x 296 pixels take 2 x 4736 = 9472 bytes.
            return width * height / 4;
        }
    },
    /**
     * Two layers of images. The first layer is black+white and second layer is
     * black+red.
     */
    LINED_UP_IMAGES_0260_HR {

        // A width or height of exactly 122 is widened to 128 both when packing and when sizing.
        private static final int EXPECTED_INPUT_WIDTH = 122;
        private static final int EXPECTED_OUTPUT_WIDTH = 128;

        @Override
        public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
            // TODO set indexes and firmware specific stuff
            // widen each side of 122 pixels to 128 pixels
            source = ImageUtils.resize(source,
                                       source.getWidth() == EXPECTED_INPUT_WIDTH ? EXPECTED_OUTPUT_WIDTH : source.getWidth(),
                                       source.getHeight() == EXPECTED_INPUT_WIDTH ? EXPECTED_OUTPUT_WIDTH : source.getHeight(),
                                       source.getType());
            // After widening, packing is the same as LINED_UP_IMAGES, for example 122 x 250
            // becomes 128 x 250.
            return LINED_UP_IMAGES.fromBufferedImage(source,
                                                     colorMappings);
        }

        @Override
        public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
            // The result keeps the widened size; nothing shrinks it back to 122.
            return LINED_UP_IMAGES.toBufferedImage(source,
                                                   colorMappings);
        }

        @Override
        public int getImageSize(int width, int height) {
            // Applies the same widening as fromBufferedImage so the size matches the packed data:
            // 122 x 250 gives 128 * 250 / 4 = 8000 bytes.
            if(width == EXPECTED_INPUT_WIDTH) {
                width = EXPECTED_OUTPUT_WIDTH;
            }
            if(height == EXPECTED_INPUT_WIDTH) {
                height = EXPECTED_OUTPUT_WIDTH;
            }
            return LINED_UP_IMAGES.getImageSize(width,
                                                height);
        }
    };

    /**
     * colorMappings is indexed per layer: only [0] for single-layer types, [0] and [1] for the
     * lined-up types.
     */
    public abstract RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings);

    public abstract BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings);

    /**
     * Integer division; the result is the byte count of the packed layout for the given pixel
     * size.
     */
    public abstract int getImageSize(int width, int height);
}
