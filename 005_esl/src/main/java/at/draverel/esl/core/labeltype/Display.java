/*
 * Describes each supported label display as a fixed bundle of five properties: a
 * LabelType.DisplayTechnology, a DisplayColors value that supplies the raw image type and color
 * mappings, a DisplaySize with pixel width, height and dpi, a DisplayDriving mode, and a flag
 * saying whether compression may be used. Callers pick a constant and read these properties
 * through the getters, and nothing is computed or changed after construction. Several constants
 * share one size or one color set and differ only in another property, so only the whole constant
 * tells displays apart.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.esl.core.labeltype.LabelType.DisplayTechnology;

/**
 * ordinal() and values() follow declaration order, so inserting a constant shifts the ordinal of
 * every constant after it.
 */
public enum Display {
    /**
     * The monochrome E_INK_V110 entries all use MONOCHROM colors and TCON driving and differ only
     * by size, e.g. BW_160 is 152 x 152 pixels at 140 dpi via DISPLAY_160.
     */
    BW_160(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_160, DisplayDriving.TCON, true),
    BW_200(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_200, DisplayDriving.TCON, true),
    BW_220(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_220, DisplayDriving.TCON, true),
    BW_260(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_260, DisplayDriving.TCON, true),
    BW_270(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_270, DisplayDriving.TCON, true),
    BW_290_HR(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_290_HR, DisplayDriving.TCON, true),
    BW_420(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_420, DisplayDriving.TCON, true),
    BW_441(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_441, DisplayDriving.TCON, true),
    BW_450(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_450, DisplayDriving.TCON, true),
    BW_590(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_590, DisplayDriving.TCON, true),
    BW_600(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_600, DisplayDriving.TCON, true),
    BW_740(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_740, DisplayDriving.TCON, true),
    BW_1220(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_1220, DisplayDriving.TCON, true),

    /**
     * These reuse the sizes of BW_200 and BW_270 and differ from them only in DisplayDriving.
     */
    BW_200_COG(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_200, DisplayDriving.COG, true),
    BW_270_COG(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_270, DisplayDriving.COG, true),

    /**
     * Only entry with TCON_1020 driving; DISPLAY_1020 is 1024 x 1280 pixels at 160 dpi.
     */
    BW_1020_TCON(DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_1020, DisplayDriving.TCON_1020, true),

    /**
     * Black/white/red entries use BLACK_WHITE_RED, which carries two color mappings and a
     * LINED_UP_IMAGES raw type instead of the single binary mapping of MONOCHROM.
     */
    BWR_160(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_160, DisplayDriving.TCON, true),
    BWR_200(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_200, DisplayDriving.TCON, true),
    BWR_220(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_220, DisplayDriving.TCON, true),
    /**
     * Only entry with BLACK_WHITE_RED_0260_HR colors, which has the same description and mappings
     * as BLACK_WHITE_RED but a different raw image type.
     */
    BWR_220_HR(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED_0260_HR, DisplaySize.DISPLAY_220_HR, DisplayDriving.TCON, true),
    BWR_260(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_260, DisplayDriving.TCON, true),
    /**
     * Same size values as BWR_260 with width and height swapped: 152 x 296 instead of 296 x 152.
     */
    BWR_260_PORTRAIT(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_260_PORTRAIT, DisplayDriving.TCON, true),
    BWR_270(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_270, DisplayDriving.TCON, true),
    BWR_290_LR(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_290_LR, DisplayDriving.TCON, true),
    BWR_290_HR(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_290_HR, DisplayDriving.TCON, true),
    BWR_350(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_350, DisplayDriving.TCON, true),
    BWR_370(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_370, DisplayDriving.TCON, true),
    BWR_420(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_420, DisplayDriving.TCON, true),
    BWR_441(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_441, DisplayDriving.TCON, true),
    BWR_450(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_450, DisplayDriving.TCON, true),
    BWR_590(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_590, DisplayDriving.TCON, true),
    BWR_600(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_600, DisplayDriving.TCON, true),
    BWR_740(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_740, DisplayDriving.TCON, true),
    BWR_970(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_970, DisplayDriving.TCON, true),
    BWR_1220(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_1220, DisplayDriving.TCON, true),

    /**
     * BLACK_WHITE_YELLOW differs from the red set only in its second mapping,
     * YellowWhiteColorMapping.
     */
    BWY_160(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_160, DisplayDriving.TCON, true),
    BWY_200(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_200, DisplayDriving.TCON, true),
    BWY_220(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_220, DisplayDriving.TCON, true),
    BWY_260(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_260, DisplayDriving.TCON, true),
    BWY_270(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_270, DisplayDriving.TCON, true),
    BWY_420(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_420, DisplayDriving.TCON, true),
    BWY_441(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_441, DisplayDriving.TCON, true),
    BWY_450(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_450, DisplayDriving.TCON, true),
    BWY_600(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_600, DisplayDriving.TCON, true),
    BWY_740(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_740, DisplayDriving.TCON, true),

    /**
     * A red display declared after the yellow group; it is 800 x 480 where BWR_740 is 480 x 800.
     */
    BWR_740_LANDSCAPE(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_740_LANDSCAPE, DisplayDriving.TCON, true),
    BWY_1220(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_1220, DisplayDriving.TCON, true),

    /**
     * Four-color entries use one mapping with a TYPE_2BIT raw type; BWRY_160 takes DISPLAY_160_E5
     * at 168 x 168 rather than the 152 x 152 of DISPLAY_160.
     */
    BWRY_160(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED_YELLOW, DisplaySize.DISPLAY_160_E5, DisplayDriving.TCON, true),
    BWRY_240(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED_YELLOW, DisplaySize.DISPLAY_240, DisplayDriving.TCON, true),
    BWRY_300(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED_YELLOW, DisplaySize.DISPLAY_300, DisplayDriving.TCON, true),
    BWRY_440(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED_YELLOW, DisplaySize.DISPLAY_440, DisplayDriving.TCON, true),
    BWRY_820(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED_YELLOW, DisplaySize.DISPLAY_820, DisplayDriving.TCON, true),


    BW_LCD_162(DisplayTechnology.DTP_LCD, DisplayColors.MONOCHROM, DisplaySize.LCD_162, DisplayDriving.TCON, true),
    BW_LCD_227(DisplayTechnology.DTP_LCD, DisplayColors.MONOCHROM, DisplaySize.LCD_227, DisplayDriving.TCON, true),
    /**
     * Only entry with DC2_COMPRESSED driving, yet compressionAllowed is false; its size values
     * match LCD_227.
     */
    BW_LCD_600(DisplayTechnology.DTP_LCD, DisplayColors.MONOCHROM, DisplaySize.LCD_600, DisplayDriving.DC2_COMPRESSED, false),

    /**
     * Segmented sizes are one pixel high with dpi 0.
     */
    BW_E_INK_SEGMENTED_128(DisplayTechnology.E_INK_SEGMENTED, DisplayColors.MONOCHROM, DisplaySize.SEGMENT_128, DisplayDriving.TCON, false),
    BW_LCD_SEGMENTED_256(DisplayTechnology.LCD_SEGMENTED, DisplayColors.MONOCHROM, DisplaySize.SEGMENT_256, DisplayDriving.TCON, false),
    DISPLAY_RAIL_DEMO_132_SMALL(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_RAIL_DEMO_132_SMALL, DisplayDriving.TCON, false),
    DISPLAY_RAIL_DEMO_132_MEDIUM(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_RAIL_DEMO_132_MEDIUM, DisplayDriving.TCON, false),
    DISPLAY_RAIL_DEMO_132_LARGE(DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_RAIL_DEMO_132_LARGE, DisplayDriving.TCON, false),

    /**
     * Fallback with zero width, height and dpi, yet it reports BLACK_WHITE_RED colors and TCON
     * driving, so reading colors or driving from UNKNOWN yields those values.
     */
    UNKNOWN(DisplayTechnology.UNKNOWN, DisplayColors.BLACK_WHITE_RED, DisplaySize.UNKNOWN, DisplayDriving.TCON, false);

    private final DisplayTechnology displayTechnology;
    private final DisplayColors displayColors;
    private final DisplaySize displaySize;
    private final DisplayDriving displayDriving;
    /**
     * True for every constant from BW_160 through BW_LCD_227 and false from BW_LCD_600 to UNKNOWN.
     */
    private final boolean compressionAllowed;

    /**
     * Runs once per constant when the enum class initializes; the final fields keep each
     * constant's properties fixed.
     */
    Display(DisplayTechnology displayTechnology, DisplayColors displayColors, DisplaySize displaySize, DisplayDriving displayDriving, boolean compressionAllowed) {
        this.displayTechnology = displayTechnology;
        this.displayColors = displayColors;
        this.displaySize = displaySize;
        this.displayDriving = displayDriving;
        this.compressionAllowed = compressionAllowed;
    }

    public DisplayTechnology getDisplayTechnology() {
        return this.displayTechnology;
    }

    public DisplayColors getDisplayColors() {
        return this.displayColors;
    }

    /**
     * One DisplaySize may back several constants, e.g. DISPLAY_200 backs BW_200, BW_200_COG,
     * BWR_200 and BWY_200.
     */
    public DisplaySize getDisplaySize() {
        return this.displaySize;
    }

    public DisplayDriving getDisplayDriving() {
        return this.displayDriving;
    }

    public boolean isCompressionAllowed() {
        return this.compressionAllowed;
    }

}
