/*
 * Two-way contract: encode builds the stored form of a RawImage, and decode restores it.
 */
package at.draverel.toolkit.encoding;

import at.draverel.toolkit.image.EncodedImage;
import at.draverel.toolkit.image.RawImage;

public interface DataEncoding {

    EncodedImage encode(RawImage decoded);

    RawImage decode(EncodedImage encoded);

}
