/*
 * Colour sets a display can show, each pairing a raw image type, a readable description and its
 * colour mappings. One-colour sets use binary raw images with one black/white mapping; the red and
 * yellow sets use lined-up images and add a second mapping.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.BlackWhiteColorMapping;
import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;
import at.draverel.toolkit.image.RedWhiteColorMapping;
import at.draverel.toolkit.image.YellowWhiteColorMapping;

public enum DisplayColors {
    UNKNOWN(RawImageType.TYPE_BINARY, "Unknown", new BlackWhiteColorMapping()),
    MONOCHROM(RawImageType.TYPE_BINARY, "Black/White", new BlackWhiteColorMapping()),
    /**
     * In both three-colour sets the black/white mapping comes first, so index 0 is black/white and
     * index 1 the added colour.
     */
    BLACK_WHITE_RED(RawImageType.LINED_UP_IMAGES, "Black/White/Red", new BlackWhiteColorMapping(), new RedWhiteColorMapping()),
    BLACK_WHITE_YELLOW(RawImageType.LINED_UP_IMAGES, "Black/White/Yellow", new BlackWhiteColorMapping(), new YellowWhiteColorMapping());

    private final RawImageType rawImageType;
    private final String description;
    private final ColorMapping[] colorMappings;

    DisplayColors(RawImageType rawImageType, String description, ColorMapping... colorMappings) {
        this.rawImageType = rawImageType;
        this.description = description;
        this.colorMappings = colorMappings;
    }

    public RawImageType getRawImageType() {
        return rawImageType;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the array held by the constant itself, not a copy.
     */
    public ColorMapping[] getColorMappings() {
        return colorMappings;
    }
}
