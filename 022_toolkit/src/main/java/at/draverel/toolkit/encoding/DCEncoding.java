/*
 * Encodes and decodes binary, lined-up and 2-bit raw images through the supplied CompressionDC,
 * and records the mode used in the encoded image. Two-plane data, meaning 2-bit images or lined-up
 * images that are not white, is compressed as one image of doubled height under DC3_MC. Everything
 * else is compressed at its own height under DC3_SC. Decoding reverses this choice from the stored
 * mode, so the mode written by encode must be the one read back by decode.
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
        if (!(type.equals(RawImageType.TYPE_BINARY)) && !(type.equals(RawImageType.LINED_UP_IMAGES)) && !(type.equals(RawImageType.TYPE_2BIT))) {
            throw new UnsupportedOperationException(String.format("Image Type not supported: %s", type.name()));
        }
        int decodedImageHeight = decoded.getHeight();
        CompressionMode compressionMode = CompressionMode.DC3_SC;
        // For example, a 200x100 lined-up image that is not white is compressed as 200x200 under
        // DC3_MC, while the encoded image still records a height of 100.
        if (type.equals(RawImageType.LINED_UP_IMAGES) && !(decoded.getRawImageProperties().isWhite())) {
            decodedImageHeight *= 2;
            compressionMode = CompressionMode.DC3_MC;
        } else if (type.equals(RawImageType.TYPE_2BIT)) {
            compressionMode = CompressionMode.DC3_MC;
            decodedImageHeight *= 2;
        }
        byte[] encodedImage = encodeImage(new ImageBinary(decoded.getBytes(), decoded.getWidth(), decodedImageHeight));
        return EncodedImageFactory.newImage(decoded.getWidth(), decoded.getHeight(), encodedImage, type,
                                            new EncodedImageProperties(compressionMode), decoded.getColorMappings());
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        RawImageType type = encoded.getDecodedType();
        CompressionMode compressionMode = encoded.getEncodedImageProperties().getCompressionMode();
        if (!(type.equals(RawImageType.TYPE_BINARY)) && !(type.equals(RawImageType.LINED_UP_IMAGES)) && !(type.equals(RawImageType.TYPE_2BIT))) {
            throw new UnsupportedOperationException(String.format("Image type not supported: %s", type.name()));
        }
        // Only the two DC3 modes can be decoded; DC2_SC and UNDEFINED are rejected.
        if (!(compressionMode.equals(CompressionMode.DC3_MC)) && !(compressionMode.equals(CompressionMode.DC3_SC))) {
            throw new UnsupportedOperationException(String.format("DC3 mode not supported: %s", compressionMode.name()));
        }
        int decodedImageHeight = encoded.getDecodedHeight();
        byte [] white = new byte [0];
        if (type.equals(RawImageType.LINED_UP_IMAGES)) {
            if (compressionMode.equals(CompressionMode.DC3_SC)) {
                // A lined-up image stored in one plane gets a zero-filled block of half the full
                // image size added back. If getImageSize gives 5000, for example, 2500 zero bytes
                // follow the decoded data.
                white = new byte [type.getImageSize(encoded.getDecodedWidth(), encoded.getDecodedHeight()) / 2];
            } else {
                decodedImageHeight *= 2;
            }
        } else if (type.equals(RawImageType.TYPE_2BIT)) {
            decodedImageHeight *= 2;
        }
        byte[] decodedImage = decodeImage(new ImageBinary(encoded.getEncodedBytes(), encoded.getDecodedWidth(), decodedImageHeight));
        // ArrayUtils.addAll joins the two arrays; when white is empty, the decoded bytes are used
        // as they are.
        return RawImageFactory.newImage(encoded.getDecodedWidth(), encoded.getDecodedHeight(), ArrayUtils.addAll(decodedImage, white), type, encoded.getDecodedColorMappings());
    }

    private byte[] encodeImage(ImageBinary imageBinary) {
        return compression.compress(imageBinary).getData();
    }

    private byte[] decodeImage(ImageBinary imageBinary) {
        return compression.uncompress(imageBinary).getData();
    }

}
