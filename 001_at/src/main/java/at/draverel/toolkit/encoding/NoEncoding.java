/*
 * Passes image bytes through unchanged in both directions, carrying the width, height, type and
 * color mappings across. Unlike DCEncoding, it calls the factory overload that takes no
 * EncodedImageProperties.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.EncodedImageFactory;
import at.draverel.toolkit.image.RawImage;
import at.draverel.toolkit.image.RawImageFactory;

public class NoEncoding implements DataEncoding {

    @Override
    public EncodedImage encode(RawImage decoded) {
        return EncodedImageFactory.newImage(decoded.getWidth(), decoded.getHeight(), decoded.getBytes(),
                decoded.getType(), decoded.getColorMappings());
    }

    @Override
    public RawImage decode(EncodedImage encoded) {
        return RawImageFactory.newImage(encoded.getDecodedWidth(), encoded.getDecodedHeight(),
                encoded.getEncodedBytes(), encoded.getDecodedType(), encoded.getDecodedColorMappings());
    }

}
