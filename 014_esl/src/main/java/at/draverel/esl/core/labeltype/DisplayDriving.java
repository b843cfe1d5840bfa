/*
 * Reorders or compresses 1-bit image bytes between a RawImage raster and a display controller's
 * layout, one line of width / 8 bytes at a time. Constants without an override fall back to
 * returning the image bytes unchanged. COG is the only constant overriding both directions, and
 * its two methods undo each other.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.encoding.dc2.Binary;
import at.draverel.toolkit.encoding.dc2.CompressionDC2;
import at.draverel.toolkit.encoding.dc2.ImageBinary;
import at.draverel.toolkit.image.RawImage;

public enum DisplayDriving {
    UNKNOWN,
    TCON,
    DC2_COMPRESSED {
        @Override
        public byte[] toImage(RawImage image) {
            // Wraps the bytes with width and height for the DC2 compressor and returns the
            // compressed data.
            ImageBinary imageBinary = new ImageBinary(image.getBytes(), image.getWidth(), image.getHeight());
            CompressionDC2 dc2 = new CompressionDC2();
            Binary output = dc2.compress(imageBinary);
            return output.getData();
        }
    },
    COG {
        @Override
        public byte[] toImage(RawImage image) {
            // For each byte x, the high nibble takes bits 7, 5, 3, 1 of byte x and the low nibble
            // takes bits 0, 2, 4, 6 of the mirrored byte bytesPerLine - 1 - x; with a 128 pixel
            // line, bytesPerLine is 16 and byte 0 pairs with byte 15.
            byte[] targetBytes = new byte[image.getSize()];
            byte[] sourceBytes = image.getBytes();
            int lines = image.getHeight();
            int bytesPerLine = image.getWidth() / 8;
            for (int y = 0; y < lines; y++) {
                int yOffset = bytesPerLine * y;
                for (int x = 0; x < bytesPerLine; x++) {
                    byte source = sourceBytes[yOffset + x];
                    byte high = (byte) ((source & 0b10000000) | ((source & 0b00100000) << 1) |
                            ((source & 0b00001000) << 2) | ((source & 0b00000010) << 3));
                    source = sourceBytes[yOffset + (bytesPerLine - (x + 1))];
                    byte low = (byte) (((source & 0b00000001) << 3) | (source & 0b00000100) |
                            ((source & 0b00010000) >> 3) | ((source & 0b01000000) >> 6));
                    targetBytes[yOffset + x] = (byte) (high | low);
                }
            }
            return targetBytes;
        }

        @Override
        public byte[] toDisplay(RawImage image) {
            // Reverses toImage: the high nibble of byte x goes back to bits 7, 5, 3, 1 of byte x
            // and the low nibble to bits 0, 2, 4, 6 of the mirrored byte.
            byte[] targetBytes = new byte[image.getSize()];
            byte[] sourceBytes = image.getBytes();
            int lines = image.getHeight();
            int bytesPerLine = image.getWidth() / 8;
            for (int y = 0; y < lines; y++) {
                int yOffset = bytesPerLine * y;
                for (int x = 0; x < bytesPerLine; x++) {
                    byte source = sourceBytes[yOffset + x];
                    byte high = (byte) ((source & 0b10000000) | ((source & 0b01000000) >> 1) |
                            ((source & 0b00100000) >> 2) | ((source & 0b00010000) >> 3));
                    byte low = (byte) (((source & 0b00001000) >> 3) | (source & 0b00000100) |
                            ((source & 0b00000010) << 3) | ((source & 0b00000001) << 6));
                    // Each target byte gets parts from two source bytes, its own and its mirror's,
                    // so both writes OR into the zeroed array.
                    targetBytes[yOffset + x] |= high;
                    targetBytes[yOffset + (bytesPerLine - (x + 1))] |= low;
                }
            }
            return targetBytes;
        }
    },

    TCON_1020 {

        @Override
        public byte[] toImage(RawImage image) {
            byte[] targetBytes = new byte[image.getSize()];
            byte[] sourceBytes = image.getBytes();
            int lines = image.getHeight();
            int bytesPerLine = image.getWidth() / 8;
            for (int y = 0; y < lines; y++) {
                int yOffset = bytesPerLine * y;
                for (int x = 0; x < bytesPerLine; x++) {
                    byte source = sourceBytes[yOffset + x];
                    // Swapping adjacent bits, then bit pairs, then nibbles reverses the byte, e.g.
                    // 0b00000001 becomes 0b10000000; masking after >>> drops the sign bits added
                    // when the byte is promoted to int.
                    source = (byte) (((source & 0x55) << 1) | ((source >>> 1) & 0x55));
                    source = (byte) (((source & 0x33) << 2) | ((source >>> 2) & 0x33));
                    source = (byte) (((source & 0x0f) << 4) | ((source >>> 4) & 0x0f));
                    // Bit reversal plus the mirrored index mirrors the whole line; with 1024
                    // pixels, byte 0 lands at index 127.
                    targetBytes[yOffset + bytesPerLine - x - 1] = source;
                }
            }
            return targetBytes;
        }
    };


    /**
     * Used by UNKNOWN and TCON, which return the bytes unchanged.
     */
    public byte[] toImage(RawImage image) {
        return image.getBytes();
    }

    /**
     * Only COG overrides this, so DC2_COMPRESSED and TCON_1020 also return the bytes unchanged
     * here.
     */
    public byte[] toDisplay(RawImage image) {
        return image.getBytes();
    }
}
