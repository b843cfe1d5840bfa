/*
 * Ways a panel expects its bytes, each converting a RawImage for imaging (toImage) and for the
 * panel (toDisplay). TCON keeps the default pass-through. DC2 and DC3 compress with the matching
 * toolkit compressor. COG and TCON_1020 rearrange bits within each line of width/8 bytes.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.encoding.dc.Binary;
import at.draverel.toolkit.encoding.dc.CompressionDC2;
import at.draverel.toolkit.encoding.dc.CompressionDC3;
import at.draverel.toolkit.encoding.dc.ImageBinary;
import at.draverel.toolkit.image.RawImage;

public enum DisplayDriving {
    TCON,
    /**
     * Only toImage is overridden here and in DC3, so toDisplay returns the bytes unchanged.
     */
    DC2_COMPRESSED {
        @Override
        public byte[] toImage(RawImage image) {
            ImageBinary imageBinary = new ImageBinary(image.getBytes(), image.getWidth(), image.getHeight());
            CompressionDC2 dc2 = new CompressionDC2();
            Binary output = dc2.compress(imageBinary);
            return output.getData();
        }
    },
    DC3_COMPRESSED {
        @Override
        public byte[] toImage(RawImage image) {
            ImageBinary imageBinary = new ImageBinary(image.getBytes(), image.getWidth(), image.getHeight());
            CompressionDC3 dc3 = new CompressionDC3();
            Binary output = dc3.compress(imageBinary);
            return output.getData();
        }
    },
    COG {
        @Override
        public byte[] toImage(RawImage image) {
            byte[] targetBytes = new byte[image.getSize()];
            byte[] sourceBytes = image.getBytes();

            int lines = image.getHeight();
            // Integer division assumes a width that is a multiple of 8; pixels past the last whole
            // byte are not copied.
            int bytesPerLine = image.getWidth() / 8;
            for ( int y = 0; y < lines; y++ ) {
                int yOffset = bytesPerLine * y;
                for ( int x = 0; x < bytesPerLine; x++ ) {
                    byte source = sourceBytes[yOffset + x];
                    // High nibble gathers bits 7, 5, 3, 1 of byte x, so 0xAA gives 0xF0.
                    byte high = (byte) (source & 0x80 | (source & 0x20) << 1 | (source & 0x08) << 2 | (source & 0x02) << 3);
                    source = sourceBytes[yOffset + (bytesPerLine - (x + 1))];
                    // Low nibble gathers bits 0, 2, 4, 6 of the mirrored byte into bits 3, 2, 1,
                    // 0, so 0x55 gives 0x0F and 0xAA beside a mirrored 0x55 yields 0xFF.
                    byte low = (byte) ((source & 0x01) << 3 | (source & 0x04) | (source & 0x10) >> 3 | (source & 0x40) >> 6);
                    targetBytes[yOffset + x] = (byte) (high | low);
                }
            }
            return targetBytes;
        }

        // Inverse of toImage: the high nibble of byte x goes back to bits 7, 5, 3, 1 of byte x and
        // the low nibble to bits 0, 2, 4, 6 of its mirror byte.
        @Override
        public byte[] toDisplay(RawImage image) {
            byte[] targetBytes = new byte[image.getSize()];
            byte[] sourceBytes = image.getBytes();

            int lines = image.getHeight();
            int bytesPerLine = image.getWidth() / 8;
            for ( int y = 0; y < lines; y++ ) {
                int yOffset = bytesPerLine * y;
                for ( int x = 0; x < bytesPerLine; x++ ) {
                    byte source = sourceBytes[yOffset + x];
                    byte high = (byte) (source & 0x80 | (source & 0x40) >> 1 | (source & 0x20) >> 2 | (source & 0x10) >> 3);
                    byte low = (byte) ((source & 0x08) >> 3 | (source & 0x04) | (source & 0x02) << 3 | (source & 0x01) << 6);
                    // OR is required because each target byte gets odd bits from one source byte
                    // and even bits from another; the new array starts at zero.
                    targetBytes[yOffset + x] |= high;
                    targetBytes[yOffset + (bytesPerLine - (x + 1))] |= low;
                }
            }
            return targetBytes;
        }
    },
    /**
     * Only toImage is overridden, so toDisplay returns the bytes unchanged.
     */
    TCON_1020 {
        @Override
        public byte[] toImage(RawImage image) {
            byte[] targetBytes = new byte[image.getSize()];
            byte[] sourceBytes = image.getBytes();

            int lines = image.getHeight();
            int bytesPerLine = image.getWidth() / 8;
            for ( int y = 0; y < lines; y++ ) {
                int yOffset = bytesPerLine * y;
                for ( int x = 0; x < bytesPerLine; x++ ) {
                    byte source = sourceBytes[yOffset + x];
                    // Three swaps reverse the bit order: adjacent bits, then bit pairs, then
                    // nibbles; 0xB0 becomes 0x70, then 0xD0, then 0x0D.
                    source = (byte) ((source & 0x55) << 1 | (source >>> 1) & 0x55);
                    source = (byte) ((source & 0x33) << 2 | (source >>> 2) & 0x33);
                    source = (byte) ((source & 0x0F) << 4 | (source >>> 4) & 0x0F);
                    // Writing at the mirrored index also reverses byte order, so with the bit
                    // reversal the whole line is flipped horizontally.
                    targetBytes[yOffset + bytesPerLine - x - 1] = source;
                }
            }
            return targetBytes;
        }
    };

    /**
     * True only for TCON, even though some other drivings keep the default toDisplay.
     */
    public boolean isIdentityConversion() {
        return this == TCON;
    }

    public byte[] toImage(RawImage image) {
        // this is the default behaviour and should be overwritten
        // if a display driving needs a conversion for imaging
        return image.getBytes();
    }

    public byte[] toDisplay(RawImage image) {
        // by default reverse method of toImage
        // can be overwritten if there is an internally solution
        // for conversion
        return image.getBytes();
    }
}
