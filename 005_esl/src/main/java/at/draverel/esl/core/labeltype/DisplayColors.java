/*
 * Names the color sets a display can show and, for each, its RawImageType, a readable description
 * and the ColorMapping instances used with it; each Display constant refers to one of these.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.toolkit.image.BlackWhiteColorMapping;
import at.draverel.toolkit.image.BlackWhiteRedYellowColorMapping;
import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;
import at.draverel.toolkit.image.RedWhiteColorMapping;
import at.draverel.toolkit.image.YellowWhiteColorMapping;

public enum DisplayColors {

    UNKNOWN(RawImageType.TYPE_BINARY, "Unknown", new BlackWhiteColorMapping()),

    MONOCHROM(RawImageType.TYPE_BINARY, "Black/White", new BlackWhiteColorMapping()),

    /**
     * Two mappings, black/white first and red/white second, paired with a LINED_UP_IMAGES raw
     * type.
     */
    BLACK_WHITE_RED(RawImageType.LINED_UP_IMAGES, "Black/White/Red", new BlackWhiteColorMapping(), new RedWhiteColorMapping()),

    /**
     * Its description equals BLACK_WHITE_RED's, so the description cannot tell the two apart.
     */
    BLACK_WHITE_RED_0260_HR(RawImageType.LINED_UP_IMAGES_0260_HR, "Black/White/Red", new BlackWhiteColorMapping(), new RedWhiteColorMapping()),

    BLACK_WHITE_YELLOW(RawImageType.LINED_UP_IMAGES, "Black/White/Yellow", new BlackWhiteColorMapping(), new YellowWhiteColorMapping()),

    /**
     * Four colors use a single mapping with TYPE_2BIT.
     */
    BLACK_WHITE_RED_YELLOW(RawImageType.TYPE_2BIT, "Black/White/Red/Yellow", new BlackWhiteRedYellowColorMapping());

    private final RawImageType rawImageType;
    private final String description;
    private final ColorMapping[] colorMappings;

    DisplayColors(RawImageType rawImageType, String description, ColorMapping... colorMappings) {
        this.rawImageType = rawImageType;
        this.description = description;
        this.colorMappings = colorMappings;
    }

    public RawImageType getRawImageType() {
        return this.rawImageType;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the constant's own array, shared by every caller, so it must be treated as
     * read-only.
     */
    public ColorMapping[] getColorMappings() {
        return this.colorMappings;
    }

}
