/*
 * Lists the display color schemes, each pairing a raw image type with its color mappings. The
 * single-color schemes use binary images with one black mapping, while the red and yellow schemes
 * add a second mapping after the black one.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;

public enum DisplayColors {

    UNKNOWN(RawImageType.TYPE_BINARY, new BlackWhiteColorMapping()),
    MONOCHROM(RawImageType.TYPE_BINARY, new BlackWhiteColorMapping()),
    BLACK_WHITE_RED(RawImageType.LINED_UP_IMAGES, new BlackWhiteColorMapping(), new RedWhiteColorMapping()),
    BLACK_WHITE_YELLOW(RawImageType.LINED_UP_IMAGES, new BlackWhiteColorMapping(), new YellowWhiteColorMapping()),
    ;

    private final RawImageType rawImageType;
    private final ColorMapping[] colorMappings;

    private DisplayColors(RawImageType rawImageType, ColorMapping... colorMappings){
        this.rawImageType = rawImageType;
        this.colorMappings = colorMappings;
    }

    public RawImageType getRawImageType() {
        return rawImageType;
    }

    public ColorMapping[] getColorMappings() {
        return colorMappings;
    }

}
