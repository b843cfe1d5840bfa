/*
 * Pairs each display color scheme with the raw image layout and the ordered color mappings used to
 * encode it. BLACK_WHITE_RED uses lined-up images with a black/white mapping followed by a
 * red/white mapping, while the other schemes use one binary black/white plane.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;

public enum DisplayColors {

    UNKNOWN(RawImageType.TYPE_BINARY, new BlackWhiteColorMapping()),
    MONOCHROM(RawImageType.TYPE_BINARY, new BlackWhiteColorMapping()),
    BLACK_WHITE_RED(RawImageType.LINED_UP_IMAGES, new BlackWhiteColorMapping(), new RedWhiteColorMapping());

    private final RawImageType rawImageType;
    private final ColorMapping[] colorMappings;

    private DisplayColors(RawImageType rawImageType, ColorMapping... colorMappings) {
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
