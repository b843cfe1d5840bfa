/*
 * Adapts a CompressionDC to DataEncoding for TYPE_BINARY and LINED_UP_IMAGES images; both methods
 * reject other types with UnsupportedOperationException. encode wraps the raw bytes, the width and
 * a possibly doubled height in an ImageBinary, compresses it, and records the chosen
 * CompressionMode in EncodedImageProperties. decode reads that mode back to rebuild the same
 * height before uncompressing. The encoded image is given the original height, so the doubling is
 * worked out again on each side rather than stored.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.encoding.dc.CompressionDC;
import at.draverel.toolkit.encoding.dc.ImageBinary;
import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.EncodedImageFactory;
import at.draverel.toolkit.image.EncodedImageProperties;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;
import at.draverel.toolkit.image.RawImageType;

import org.apache.commons.lang.ArrayUtils;

public class DCEncoding implements DataEncoding {

    private final CompressionDC compression;

    public DCEncoding(CompressionDC compression) {
        this.compression = compression;
    }

    @Override
    public EncodedImage encode(RawImage decoded) {
        RawImageType type = decoded.getType();
        if (!type.equals(RawImageType.TYPE_BINARY) && !type.equals(RawImageType.LINED_UP_IMAGES)) {
            throw new UnsupportedOperationException(String.format("Image Type not supported: %s", type.name()));
        }
        int decodedImageHeight = decoded.getHeight();
        // Only a LINED_UP_IMAGES image whose properties are not white switches to DC3_MC with
        // twice the height, so height 10 is compressed as 20. Binary images and white lined-up
        // images use DC3_SC.
        CompressionMode compressionMode = CompressionMode.DC3_SC;
        if (type.equals(RawImageType.LINED_UP_IMAGES)) {
            if (!decoded.getRawImageProperties().isWhite()) {
                decodedImageHeight = decodedImageHeight * 2;
                compressionMode = CompressionMode.DC3_MC;
            }
        }
        byte[] encodedImage = encodeImage(new ImageBinary(decoded.getBytes(), decoded.getWidth(), decodedImageHeight));
        return EncodedImageFactory.newImage(decoded.getWidth(), decoded.getHeight(), encodedImage, type,
                new EncodedImageProperties(compressionMode), decoded.getColorMappings());
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        RawImageType type = encoded.getDecodedType();
        CompressionMode compressionMode = encoded.getEncodedImageProperties().getCompressionMode();
        if (!type.equals(RawImageType.TYPE_BINARY) && !type.equals(RawImageType.LINED_UP_IMAGES)) {
            throw new UnsupportedOperationException(String.format("Image type not supported: %s", type.name()));
        }
        // Any other mode, such as UNDEFINED, is refused even when the type is accepted.
        if (!compressionMode.equals(CompressionMode.DC3_MC) && !compressionMode.equals(CompressionMode.DC3_SC)) {
            throw new UnsupportedOperationException(String.format("DC3 mode not supported: %s", compressionMode.name()));
        }
        int decodedImageHeight = encoded.getDecodedHeight();
        byte[] white = new byte[0];
        if (type.equals(RawImageType.LINED_UP_IMAGES)) {
            // DC3_SC on a lined-up image appends a zero-filled array, named white, of half of
            // getImageSize for the decoded size after the uncompressed bytes; DC3_MC instead
            // doubles the height, mirroring encode.
            if (compressionMode.equals(CompressionMode.DC3_SC)) {
                white = new byte[type.getImageSize(encoded.getDecodedWidth(), encoded.getDecodedHeight()) / 2];
            } else {
                decodedImageHeight = decodedImageHeight * 2;
            }
        }
        byte[] decodedImage = decodeImage(new ImageBinary(encoded.getEncodedBytes(), encoded.getDecodedWidth(), decodedImageHeight));
        return RawImageFactory.newImage(encoded.getDecodedWidth(), encoded.getDecodedHeight(), ArrayUtils.addAll(decodedImage, white), type, encoded.getDecodedColorMappings());
    }

    private byte[] encodeImage(ImageBinary imageBinary) {
        return compression.compress(imageBinary).getData();
    }

    private byte[] decodeImage(ImageBinary imageBinary) {
        return compression.uncompress(imageBinary).getData();
    }

}
