/*
 * Converts between buffered images and packed raw byte layouts, one layout per constant. Each
 * fromBufferedImage takes the byte array of a new RawImageImpl and ORs pixel bits into it, using
 * the first color mapping (and, for the two-plane layout, also the second) to turn a pixel color
 * into a small value. Each toBufferedImage reads those bits back and asks the same mappings for
 * colors. Pixels are packed row by row with the leftmost pixel in the high bits of a byte, and
 * getImageSize gives each layout's byte count.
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
   * One bit per pixel, eight pixels per byte, with rows of width / 8 bytes, so the layout expects
   * widths that are multiples of 8.
   */
  TYPE_BINARY {
    @Override
    public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
      final int width = source.getWidth(), height = source.getHeight();
      final BufferedImage image = ImageUtils.toBlackWhite(source);
      final Raster raster = image.getRaster();
      final RawImage target = new RawImageImpl(width, height, this, colorMappings);
      final byte[] data = target.getBytes();
      int value;
      int index;
      final int[] color = new int[3];

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          raster.getPixel(x, y, color);
          value = colorMappings[0].getValue(color);
          // Only a mapped value above zero sets a bit; other pixels leave the byte as the target
          // provided it.
          if (value > 0) {
            // Example: width 16, x = 10, y = 2 gives index 2 * 2 + 1 = 5 and bit 7 - 2 = 5, mask
            // 0x20.
            index = (y * (width / 8)) + (x / 8);
            data[index] |= (byte)(1 << (7 - (x % 8)));
          }
        }
      }
      return target;
    }

    @Override
    public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
      final int width = source.getWidth(), height = source.getHeight();
      final byte[] data = source.getBytes();

      final BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      final WritableRaster raster = target.getRaster();
      int index;
      int value;
      int[] color;

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          index = (y * (width / 8)) + (x / 8);
          // The shift sign-extends the signed byte, so the & 1 keeps only the addressed bit,
          // giving 0 or 1 for the mapping.
          value = (data[index] >> (7 - (x % 8))) & 1;

          color = colorMappings[0].getColor(value);
          // The TYPE_INT_RGB raster has three bands, so setPixel reads only the first three
          // entries of the mapped color.
          raster.setPixel(x, y, color);
        }
      }
      return target;
    }

    @Override
    public int getImageSize(int width, int height) {
      // For example a 16 x 4 image needs 64 / 8 = 8 bytes.
      return (width * height) / 8;
    }
  },
  /**
   * Two bits per pixel, four pixels per byte; unlike TYPE_BINARY the source is sampled without a
   * black and white conversion.
   */
  TYPE_2BIT {
    @Override
    public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
      final int width = source.getWidth(), height = source.getHeight();
      final Raster raster = source.getRaster();
      final RawImage target = new RawImageImpl(width, height, this, colorMappings);
      final byte[] data = target.getBytes();
      int value;
      int index;

      // Sized to the raster's band count so getPixel can fill every sample of the source's layout.
      final int[] color = new int[raster.getNumBands()];
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          raster.getPixel(x, y, color);
          // Masking keeps only the low two bits, so a mapped value of 5 is stored as 1.
          value = colorMappings[0].getValue(color) & 0b11;
          index = (y * (width / 4)) + (x / 4);
          // Example: x = 5 lies in byte x / 4 = 1 of its row at shift 6 - 1 * 2 = 4, that is bits
          // 5 and 4.
          data[index] |= (byte)(value << (6 - ((x % 4) * 2)));
        }
      }
      return target;
    }

    @Override
    public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
      final int width = source.getWidth(), height = source.getHeight();
      final byte[] data = source.getBytes();

      final BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      final WritableRaster raster = target.getRaster();
      int index;
      int[] color;
      int value;

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          index = (y * (width / 4)) + (x / 4);
          // The mask drops the sign-extended bits, leaving a value from 0 to 3.
          value = (data[index] >> (6 - ((x % 4) * 2))) & 0b11;

          color = colorMappings[0].getColor(value);
          raster.setPixel(x, y, color);
        }
      }
      return target;
    }

    @Override
    public int getImageSize(int width, int height) {
      return (width * height) / 4;
    }
  },
  /**
   * Two one-bit planes stored back to back: the first for colorMappings[0], the second, starting
   * at byte width * height / 8, for colorMappings[1], so the array must hold at least two
   * mappings.
   */
  LINED_UP_IMAGES {
    @Override
    public RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings) {
      final int width = source.getWidth(), height = source.getHeight();
      final WritableRaster imageRaster = source.getRaster();
      final RawImage target = new RawImageImpl(width, height, this, colorMappings);
      final ColorModel colorModel = source.getColorModel();
      final byte[] data = target.getBytes();

      ColorResolver colorResolver;

      // The color of the current pixel
      int[] color;

      int value1, value2;
      int index;
      // Example: a 16 x 4 image gives offset 8, so the second plane fills bytes 8 to 15.
      final int offset = (width * height) / 8;

      // Component color models yield color samples straight from the raster; for any other model
      // each pixel's data element is converted through the color model.
      if (colorModel instanceof ComponentColorModel) {
        colorResolver = new DirectColorResolver();
      } else {
        colorResolver = new IndexedColorResolver();
      }

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          color = colorResolver.getColor(colorModel, imageRaster, x, y);

          value1 = colorMappings[0].getValue(color);
          value2 = colorMappings[1].getValue(color);

          // A pixel sets its bit in both planes when both mappings give a non-zero value.
          if (value1 != 0) {
            index = (y * (width / 8)) + (x / 8);
            data[index] |= (byte)(1 << (7 - (x % 8)));
          }
          if (value2 != 0) {
            index = offset + (y * (width / 8)) + (x / 8);
            data[index] |= (byte)(1 << (7 - (x % 8)));
          }
        }
      }
      return target;
    }

    @Override
    public BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings) {
      final int width = source.getWidth(), height = source.getHeight();
      final byte[] data = source.getBytes();
      final BufferedImage blackWhiteImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      final BufferedImage colorWhiteImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      final int offset = (width * height) / 8;

      // Each plane is decoded into its own ARGB image, whose four bands take all four entries of
      // the mapped color, the fourth as alpha.
      writeBufferedImagePart(blackWhiteImage, 0, data, colorMappings[0]);
      writeBufferedImagePart(colorWhiteImage, offset, data, colorMappings[1]);

      final BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      // The planes are composited onto a white background in this order, the second plane being
      // overlaid last.
      ImageUtils.fill(target, Color.WHITE);
      ImageUtils.overlay(target, blackWhiteImage);
      ImageUtils.overlay(target, colorWhiteImage);
      return target;
    }

    // Decodes one bit plane beginning at byte offset into image, mapping each bit through
    // colorMapping.
    private void writeBufferedImagePart(BufferedImage image, int offset, final byte[] data,
        ColorMapping colorMapping) {
      final int width = image.getWidth(), height = image.getHeight();
      final WritableRaster raster = image.getRaster();
      int index;
      int[] color;
      int value;

      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          index = offset + (y * (width / 8)) + (x / 8);
          value = (data[index] >> (7 - (x % 8))) & 1;

          color = colorMapping.getColor(value);
          raster.setPixel(x, y, color);
        }
      }
    }

    @Override
    public int getImageSize(int width, int height) {
      // Twice the one-bit size, since each of the two planes takes width * height / 8 bytes; 16 x
      // 4 gives 16.
      return (width * height) / 4;
    }
  };

  public abstract RawImage fromBufferedImage(BufferedImage source, ColorMapping[] colorMappings);

  public abstract BufferedImage toBufferedImage(RawImage source, ColorMapping[] colorMappings);

  public abstract int getImageSize(int width, int height);

}
