/*
 * Catalogue of supported label displays, where each constant bundles a display technology, a
 * colour set, a pixel size, a driving mode and a compression flag. Code holding a Display reaches
 * all of them through the getters. The colour set supplies the raw image type and colour mappings,
 * and the size supplies width, height and dpi. The driving converts raw image bytes to and from
 * the panel's byte order. All fields are final and set once per constant when the enum loads, so a
 * Display never changes afterwards.
 */
package at.draverel.esl.core.labeltype;

public enum Display {
    /**
     * Monochrome e-ink panels with TCON driving, one per size, all with compression allowed; TCON
     * keeps the default conversions, so image bytes pass through toImage and toDisplay unchanged.
     */
    BW_160(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_160, DisplayDriving.TCON, true),
    BW_200(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_200, DisplayDriving.TCON, true),
    BW_220(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_220, DisplayDriving.TCON, true),
    BW_260(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_260, DisplayDriving.TCON, true),
    BW_270(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_270, DisplayDriving.TCON, true),
    /**
     * BW_420 and BW_441 both have 400 x 300 pixels and differ only in dpi, 120 against 113.
     */
    BW_420(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_420, DisplayDriving.TCON, true),
    BW_441(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_441, DisplayDriving.TCON, true),
    BW_450(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_450, DisplayDriving.TCON, true),
    BW_600(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_600, DisplayDriving.TCON, true),
    BW_740(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_740, DisplayDriving.TCON, true),
    BW_1220(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_1220, DisplayDriving.TCON, true),

    /**
     * Same technology and colours as BW_200 and BW_270, but COG driving reorders bits across each
     * line; a 200-pixel line is handled as 25 bytes, each paired with its mirror byte from the
     * right end.
     */
    BW_200_COG(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_200, DisplayDriving.COG, true),
    BW_270_COG(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_270, DisplayDriving.COG, true),
    /**
     * The only entry with TCON_1020 driving: each 1024-pixel line of 128 bytes is bit-reversed and
     * mirrored when converted to an image.
     */
    BW_1020_TCON(LabelType.DisplayTechnology.E_INK_V110, DisplayColors.MONOCHROM, DisplaySize.DISPLAY_1020, DisplayDriving.TCON_1020, true),

    /**
     * Three-colour panels with red, whose colour set uses lined-up raw images with a black/white
     * and a red/white mapping.
     */
    BWR_160(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_160, DisplayDriving.TCON, true),
    BWR_200(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_200, DisplayDriving.TCON, true),
    BWR_220(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_220, DisplayDriving.TCON, true),
    BWR_260(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_260, DisplayDriving.TCON, true),
    BWR_270(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_270, DisplayDriving.TCON, true),
    /**
     * Sizes 290, 370, 590 and 970 appear only among the red panels; no monochrome or yellow
     * constant uses them.
     */
    BWR_290(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_290, DisplayDriving.TCON, true),
    BWR_370(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_370, DisplayDriving.TCON, true),
    BWR_420(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_420, DisplayDriving.TCON, true),
    BWR_441(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_441, DisplayDriving.TCON, true),
    BWR_450(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_450, DisplayDriving.TCON, true),
    BWR_590(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_590, DisplayDriving.TCON, true),
    BWR_600(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_600, DisplayDriving.TCON, true),
    BWR_740(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_740, DisplayDriving.TCON, true),
    BWR_970(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_970, DisplayDriving.TCON, true),
    BWR_1220(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_1220, DisplayDriving.TCON, true),


    /**
     * Yellow counterparts of the red panels: same technology, driving and flag, with a
     * yellow/white mapping in place of the red/white one.
     */
    BWY_160(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_160, DisplayDriving.TCON, true),
    BWY_200(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_200, DisplayDriving.TCON, true),
    BWY_220(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_220, DisplayDriving.TCON, true),
    BWY_260(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_260, DisplayDriving.TCON, true),
    BWY_270(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_270, DisplayDriving.TCON, true),
    BWY_420(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_420, DisplayDriving.TCON, true),
    BWY_441(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_441, DisplayDriving.TCON, true),
    BWY_450(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_450, DisplayDriving.TCON, true),
    BWY_600(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_600, DisplayDriving.TCON, true),
    BWY_740(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_740, DisplayDriving.TCON, true),
    BWY_1220(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_YELLOW, DisplaySize.DISPLAY_1220, DisplayDriving.TCON, true),

    /**
     * LCD panel whose DC2 driving compresses the image in toImage, while its compression flag is
     * false, so flag and driving are set independently of each other.
     */
    BW_LCD_600(LabelType.DisplayTechnology.DTP_LCD, DisplayColors.MONOCHROM, DisplaySize.LCD_600, DisplayDriving.DC2_COMPRESSED, false),

    /**
     * Segmented entries use sizes 128 or 256 wide, 1 high and dpi 0, and have compression off.
     */
    BW_E_INK_SEGMENTED_128(LabelType.DisplayTechnology.E_INK_SEGMENTED, DisplayColors.MONOCHROM, DisplaySize.SEGMENT_128, DisplayDriving.TCON, false),
    BW_LCD_SEGMENTED_256(LabelType.DisplayTechnology.LCD_SEGMENTED, DisplayColors.MONOCHROM, DisplaySize.SEGMENT_256, DisplayDriving.TCON, false),

    /**
     * Rail demo variants share height 132 and grow in steps of 132 pixels (132, 264, 396), all red
     * three-colour with TCON driving and compression off.
     */
    DISPLAY_RAIL_DEMO_132_SMALL(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_RAIL_DEMO_132_SMALL, DisplayDriving.TCON, false),
    DISPLAY_RAIL_DEMO_132_MEDIUM(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_RAIL_DEMO_132_MEDIUM, DisplayDriving.TCON, false),
    DISPLAY_RAIL_DEMO_132_LARGE(LabelType.DisplayTechnology.E_INK_SPECTRA, DisplayColors.BLACK_WHITE_RED, DisplaySize.DISPLAY_RAIL_DEMO_132_LARGE, DisplayDriving.TCON, false),

    /**
     * Fallback entry: technology and size are UNKNOWN (0 x 0, dpi 0), yet colours are
     * BLACK_WHITE_RED and driving is TCON, so colour and conversion lookups on it still return
     * non-null values.
     */
    UNKNOWN(LabelType.DisplayTechnology.UNKNOWN, DisplayColors.BLACK_WHITE_RED, DisplaySize.UNKNOWN, DisplayDriving.TCON, false);

    private final LabelType.DisplayTechnology displayTechnology;
    private final DisplayColors displayColors;
    private final DisplaySize displaySize;
    private final DisplayDriving displayDriving;
    /**
     * Read through isCompressionAllowed; true for every e-ink TCON, COG and TCON_1020 entry, false
     * for the LCD, segmented, rail demo and UNKNOWN entries.
     */
    private final boolean compressionAllowed;

    /**
     * Runs once per constant at class loading and only stores the five values as given.
     */
    Display(LabelType.DisplayTechnology displayTechnology, DisplayColors displayColors, DisplaySize displaySize, DisplayDriving displayDriving, boolean compressionAllowed) {
        this.displayTechnology = displayTechnology;
        this.displayColors = displayColors;
        this.displaySize = displaySize;
        this.displayDriving = displayDriving;
        this.compressionAllowed = compressionAllowed;
    }

    public LabelType.DisplayTechnology getDisplayTechnology() {
        return displayTechnology;
    }

    public DisplayColors getDisplayColors() {
        return displayColors;
    }

    public DisplaySize getDisplaySize() {
        return displaySize;
    }

    /**
     * The returned driving's toImage and toDisplay do the byte conversion; its
     * isIdentityConversion reports TCON, whose conversions return the bytes as given.
     */
    public DisplayDriving getDisplayDriving() {
        return displayDriving;
    }

    public boolean isCompressionAllowed() {
        return compressionAllowed;
    }
}
