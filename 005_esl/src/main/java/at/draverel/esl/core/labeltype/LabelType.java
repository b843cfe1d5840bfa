/*
 * Catalogues every supported label configuration as one enum constant, pairing a shown name, a
 * Display, a LabelGeneration, an image rotation of 0, 90, 180 or 270 degrees, and the pages used
 * for registration and reset. Most queries delegate: size, technology, driving, colours and
 * compression come from the Display, while RF technology, power source and hardware features come
 * from the LabelGeneration. Alias constants copy every field of an earlier constant but remain
 * separate constants. fromString turns a constant identifier back into a constant, falling back to
 * UNKNOWN, and main prints the whole catalogue as a table, marking non-standard entries with "!".
 */
package at.draverel.esl.core.labeltype;

import at.draverel.esl.core.Page;
import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;

import java.util.Set;

/**
 * Declaration order fixes the order of values(), and so the row order printed by main, as well as
 * each constant's ordinal. Inserting a constant shifts the ordinals of every constant after it.
 */
public enum LabelType {

    // if there are multiple configurations for the same display, these are sorted by rotation

    // 1.6" b/w
    G1_0160_BW_000("1.6 BW", Display.BW_160, 0),
    /**
     * Within a group the four constants differ only in rotation. All of them use the
     * three-argument constructor, so they are not hidden, are generation G1, and use the default
     * REGISTRATION and RESET pages.
     */
    G1_0160_BW_090("1.6 BW", Display.BW_160, 90),
    G1_0160_BW_180("1.6 BW", Display.BW_160, 180),
    G1_0160_BW_270("1.6 BW", Display.BW_160, 270),

    // 2.2" b/w
    G1_0220_BW_000("2.2 BW", Display.BW_220, 0),
    G1_0220_BW_090("2.2 BW", Display.BW_220, 90),
    G1_0220_BW_180("2.2 BW", Display.BW_220, 180),
    G1_0220_BW_270("2.2 BW", Display.BW_220, 270),

    // 2.2" b/w/r high resolution
    G1_0220_HR_BWR_000("2.2 BWR HR", Display.BWR_220_HR, 0),
    G1_0220_HR_BWR_090("2.2 BWR HR", Display.BWR_220_HR, 90),
    G1_0220_HR_BWR_180("2.2 BWR HR", Display.BWR_220_HR, 180),
    G1_0220_HR_BWR_270("2.2 BWR HR", Display.BWR_220_HR, 270),

    // 2.6" b/w
    G1_0260_BW_000("2.6 BW", Display.BW_260, 0),
    G1_0260_BW_090("2.6 BW", Display.BW_260, 90),
    G1_0260_BW_180("2.6 BW", Display.BW_260, 180),
    G1_0260_BW_270("2.6 BW", Display.BW_260, 270),

    // 2.7" b/w
    G1_0270_BW_000("2.7 BW", Display.BW_270, 0),
    G1_0270_BW_090("2.7 BW", Display.BW_270, 90),
    G1_0270_BW_180("2.7 BW", Display.BW_270, 180),
    G1_0270_BW_270("2.7 BW", Display.BW_270, 270),

    // 2.9" b/w
    G1_0290_BW_000("2.9 BW", Display.BW_290_HR, 0),
    G1_0290_BW_090("2.9 BW", Display.BW_290_HR, 90),
    G1_0290_BW_180("2.9 BW", Display.BW_290_HR, 180),
    G1_0290_BW_270("2.9 BW", Display.BW_290_HR, 270),

    // 3.5" b/w/r
    G1_0350_BWR_000("3.5 BWR", Display.BWR_350, 0),
    G1_0350_BWR_090("3.5 BWR", Display.BWR_350, 90),
    G1_0350_BWR_180("3.5 BWR", Display.BWR_350, 180),
    G1_0350_BWR_270("3.5 BWR", Display.BWR_350, 270),

    // 4.2" b/w
    G1_0420_BW_000("4.2 BW", Display.BW_420, 0),
    G1_0420_BW_090("4.2 BW", Display.BW_420, 90),
    G1_0420_BW_180("4.2 BW", Display.BW_420, 180),
    G1_0420_BW_270("4.2 BW", Display.BW_420, 270),

    // 4.5" b/w
    G1_0450_BW_000("4.5 BW", Display.BW_450, 0),
    G1_0450_BW_090("4.5 BW", Display.BW_450, 90),
    G1_0450_BW_180("4.5 BW", Display.BW_450, 180),
    G1_0450_BW_270("4.5 BW", Display.BW_450, 270),

    // 5.9" b/w
    G1_0590_BW_000("5.9 BW", Display.BW_590, 0),
    G1_0590_BW_090("5.9 BW", Display.BW_590, 90),
    G1_0590_BW_180("5.9 BW", Display.BW_590, 180),
    G1_0590_BW_270("5.9 BW", Display.BW_590, 270),

    // 6.0" b/w
    G1_0600_BW_000("6.0 BW", Display.BW_600, 0),
    G1_0600_BW_090("6.0 BW", Display.BW_600, 90),
    G1_0600_BW_180("6.0 BW", Display.BW_600, 180),
    G1_0600_BW_270("6.0 BW", Display.BW_600, 270),

    // 7.4" b/w
    G1_0740_BW_000("7.4 BW", Display.BW_740, 0),
    G1_0740_BW_090("7.4 BW", Display.BW_740, 90),
    G1_0740_BW_180("7.4 BW", Display.BW_740, 180),
    G1_0740_BW_270("7.4 BW", Display.BW_740, 270),

    // 12.2" b/w
    G1_1220_BW_000("12.2 BW", Display.BW_1220, 0),
    G1_1220_BW_090("12.2 BW", Display.BW_1220, 90),
    G1_1220_BW_180("12.2 BW", Display.BW_1220, 180),
    G1_1220_BW_270("12.2 BW", Display.BW_1220, 270),

    // 1.6" b/w/r
    G1_0160_BWR_000("1.6 BWR", Display.BWR_160, 0),
    G1_0160_BWR_090("1.6 BWR", Display.BWR_160, 90),
    G1_0160_BWR_180("1.6 BWR", Display.BWR_160, 180),
    G1_0160_BWR_270("1.6 BWR", Display.BWR_160, 270),

    // 2.2" b/w/r
    G1_0220_BWR_000("2.2 BWR", Display.BWR_220, 0),
    G1_0220_BWR_090("2.2 BWR", Display.BWR_220, 90),
    G1_0220_BWR_180("2.2 BWR", Display.BWR_220, 180),
    G1_0220_BWR_270("2.2 BWR", Display.BWR_220, 270),

    // 2.6" b/w/r
    G1_0260_BWR_000("2.6 BWR", Display.BWR_260, 0),
    G1_0260_BWR_090("2.6 BWR", Display.BWR_260, 90),
    G1_0260_BWR_180("2.6 BWR", Display.BWR_260, 180),
    G1_0260_BWR_270("2.6 BWR", Display.BWR_260, 270),

    // 2.7" b/w/r
    G1_0270_BWR_000("2.7 BWR", Display.BWR_270, 0),
    G1_0270_BWR_090("2.7 BWR", Display.BWR_270, 90),
    G1_0270_BWR_180("2.7 BWR", Display.BWR_270, 180),
    G1_0270_BWR_270("2.7 BWR", Display.BWR_270, 270),

    // 2.9" b/w/r
    G1_0290_BWR_000("2.9 BWR", Display.BWR_290_HR, 0),
    G1_0290_BWR_090("2.9 BWR", Display.BWR_290_HR, 90),
    G1_0290_BWR_180("2.9 BWR", Display.BWR_290_HR, 180),
    G1_0290_BWR_270("2.9 BWR", Display.BWR_290_HR, 270),

    // 3.7" b/w/r
    G1_0370_BWR_000("3.7 BWR", Display.BWR_370, 0),
    G1_0370_BWR_090("3.7 BWR", Display.BWR_370, 90),
    G1_0370_BWR_180("3.7 BWR", Display.BWR_370, 180),
    G1_0370_BWR_270("3.7 BWR", Display.BWR_370, 270),

    // 4.2" b/w/r
    G1_0420_BWR_000("4.2 BWR", Display.BWR_420, 0),
    G1_0420_BWR_090("4.2 BWR", Display.BWR_420, 90),
    G1_0420_BWR_180("4.2 BWR", Display.BWR_420, 180),
    G1_0420_BWR_270("4.2 BWR", Display.BWR_420, 270),

    // 4.5" b/w/r
    G1_0450_BWR_000("4.5 BWR", Display.BWR_450, 0),
    G1_0450_BWR_090("4.5 BWR", Display.BWR_450, 90),
    G1_0450_BWR_180("4.5 BWR", Display.BWR_450, 180),
    G1_0450_BWR_270("4.5 BWR", Display.BWR_450, 270),

    // 5.9" b/w/r
    G1_0590_BWR_000("5.9 BWR", Display.BWR_590, 0),
    G1_0590_BWR_090("5.9 BWR", Display.BWR_590, 90),
    G1_0590_BWR_180("5.9 BWR", Display.BWR_590, 180),
    G1_0590_BWR_270("5.9 BWR", Display.BWR_590, 270),

    // 6.0" b/w/r
    G1_0600_BWR_000("6.0 BWR", Display.BWR_600, 0),
    G1_0600_BWR_090("6.0 BWR", Display.BWR_600, 90),
    G1_0600_BWR_180("6.0 BWR", Display.BWR_600, 180),
    G1_0600_BWR_270("6.0 BWR", Display.BWR_600, 270),

    // 7.4" b/w/r
    G1_0740_BWR_000("7.4 BWR", Display.BWR_740, 0),
    G1_0740_BWR_090("7.4 BWR", Display.BWR_740, 90),
    G1_0740_BWR_180("7.4 BWR", Display.BWR_740, 180),
    G1_0740_BWR_270("7.4 BWR", Display.BWR_740, 270),

    // 7.4" b/w/r, Landscape
    G1_0740_BWR_000_LANDSCAPE("7.4 BWR LS", Display.BWR_740_LANDSCAPE, 0),
    G1_0740_BWR_090_LANDSCAPE("7.4 BWR LS", Display.BWR_740_LANDSCAPE, 90),
    G1_0740_BWR_180_LANDSCAPE("7.4 BWR LS", Display.BWR_740_LANDSCAPE, 180),
    G1_0740_BWR_270_LANDSCAPE("7.4 BWR LS", Display.BWR_740_LANDSCAPE, 270),

    // 9.7" b/w/r
    G1_0970_BWR_000("9.7 BWR", Display.BWR_970, 0),
    G1_0970_BWR_090("9.7 BWR", Display.BWR_970, 90),
    G1_0970_BWR_180("9.7 BWR", Display.BWR_970, 180),
    G1_0970_BWR_270("9.7 BWR", Display.BWR_970, 270),

    // 12.2" b/w/r
    G1_1220_BWR_000("12.2 BWR", Display.BWR_1220, 0),
    G1_1220_BWR_090("12.2 BWR", Display.BWR_1220, 90),
    G1_1220_BWR_180("12.2 BWR", Display.BWR_1220, 180),
    G1_1220_BWR_270("12.2 BWR", Display.BWR_1220, 270),

    // 1.6" b/w/y
    G1_0160_BWY_000("1.6 BWY", Display.BWY_160, 0),
    G1_0160_BWY_090("1.6 BWY", Display.BWY_160, 90),
    G1_0160_BWY_180("1.6 BWY", Display.BWY_160, 180),
    G1_0160_BWY_270("1.6 BWY", Display.BWY_160, 270),

    // 2.2" b/w/y
    G1_0220_BWY_000("2.2 BWY", Display.BWY_220, 0),
    G1_0220_BWY_090("2.2 BWY", Display.BWY_220, 90),
    G1_0220_BWY_180("2.2 BWY", Display.BWY_220, 180),
    G1_0220_BWY_270("2.2 BWY", Display.BWY_220, 270),

    // 2.6" b/w/y
    G1_0260_BWY_000("2.6 BWY", Display.BWY_260, 0),
    G1_0260_BWY_090("2.6 BWY", Display.BWY_260, 90),
    G1_0260_BWY_180("2.6 BWY", Display.BWY_260, 180),
    G1_0260_BWY_270("2.6 BWY", Display.BWY_260, 270),

    // 2.7" b/w/y
    G1_0270_BWY_000("2.7 BWY", Display.BWY_270, 0),
    G1_0270_BWY_090("2.7 BWY", Display.BWY_270, 90),
    G1_0270_BWY_180("2.7 BWY", Display.BWY_270, 180),
    G1_0270_BWY_270("2.7 BWY", Display.BWY_270, 270),

    // 4.2" b/w/y
    G1_0420_BWY_000("4.2 BWY", Display.BWY_420, 0),
    G1_0420_BWY_090("4.2 BWY", Display.BWY_420, 90),
    G1_0420_BWY_180("4.2 BWY", Display.BWY_420, 180),
    G1_0420_BWY_270("4.2 BWY", Display.BWY_420, 270),

    // 4.5" b/w/y
    G1_0450_BWY_000("4.5 BWY", Display.BWY_450, 0),
    G1_0450_BWY_090("4.5 BWY", Display.BWY_450, 90),
    G1_0450_BWY_180("4.5 BWY", Display.BWY_450, 180),
    G1_0450_BWY_270("4.5 BWY", Display.BWY_450, 270),

    // 6.0" b/w/y
    G1_0600_BWY_000("6.0 BWY", Display.BWY_600, 0),
    G1_0600_BWY_090("6.0 BWY", Display.BWY_600, 90),
    G1_0600_BWY_180("6.0 BWY", Display.BWY_600, 180),
    G1_0600_BWY_270("6.0 BWY", Display.BWY_600, 270),

    // 7.4" b/w/y
    G1_0740_BWY_000("7.4 BWY", Display.BWY_740, 0),
    G1_0740_BWY_090("7.4 BWY", Display.BWY_740, 90),
    G1_0740_BWY_180("7.4 BWY", Display.BWY_740, 180),
    G1_0740_BWY_270("7.4 BWY", Display.BWY_740, 270),

    // 12.2" b/w/y
    G1_1220_BWY_000("12.2 BWY", Display.BWY_1220, 0),
    G1_1220_BWY_090("12.2 BWY", Display.BWY_1220, 90),
    G1_1220_BWY_180("12.2 BWY", Display.BWY_1220, 180),
    G1_1220_BWY_270("12.2 BWY", Display.BWY_1220, 270),

    // 1.6" b/w/r/y
    G1_0160_BWRY_000("1.6 BWRY", Display.BWRY_160, 0),
    G1_0160_BWRY_090("1.6 BWRY", Display.BWRY_160, 90),
    G1_0160_BWRY_180("1.6 BWRY", Display.BWRY_160, 180),
    G1_0160_BWRY_270("1.6 BWRY", Display.BWRY_160, 270),

    // 2.4" b/w/r/y
    G1_0240_BWRY_000("2.4 BWRY", Display.BWRY_240, 0),
    G1_0240_BWRY_090("2.4 BWRY", Display.BWRY_240, 90),
    G1_0240_BWRY_180("2.4 BWRY", Display.BWRY_240, 180),
    G1_0240_BWRY_270("2.4 BWRY", Display.BWRY_240, 270),

    // 3.0" b/w/r/y
    G1_0300_BWRY_000("3.0 BWRY", Display.BWRY_300, 0),
    G1_0300_BWRY_090("3.0 BWRY", Display.BWRY_300, 90),
    G1_0300_BWRY_180("3.0 BWRY", Display.BWRY_300, 180),
    G1_0300_BWRY_270("3.0 BWRY", Display.BWRY_300, 270),

    // 4.4" b/w/r/y
    G1_0440_BWRY_000("4.4 BWRY", Display.BWRY_440, 0),
    G1_0440_BWRY_090("4.4 BWRY", Display.BWRY_440, 90),
    G1_0440_BWRY_180("4.4 BWRY", Display.BWRY_440, 180),
    G1_0440_BWRY_270("4.4 BWRY", Display.BWRY_440, 270),

    // 8.2" b/w/r/y
    G1_0820_BWRY_000("8.2 BWRY", Display.BWRY_820, 0),
    G1_0820_BWRY_090("8.2 BWRY", Display.BWRY_820, 90),
    G1_0820_BWRY_180("8.2 BWRY", Display.BWRY_820, 180),
    G1_0820_BWRY_270("8.2 BWRY", Display.BWRY_820, 270),

    // Vusion 1.7" b/w
    GTAG_HF_162_BW_000("VUSION 1.7 DYN", Display.BW_LCD_162, 0),
    /**
     * isGTag recognises these eight constants by identity. A new rotation or size added here is
     * not reported as a G-Tag until that method is extended as well.
     */
    GTAG_HF_162_BW_090("VUSION 1.7 DYN", Display.BW_LCD_162, 90),
    GTAG_HF_162_BW_180("VUSION 1.7 DYN", Display.BW_LCD_162, 180),
    GTAG_HF_162_BW_270("VUSION 1.7 DYN", Display.BW_LCD_162, 270),

    // Vusion 2.3" b/w
    GTAG_HF_227_BW_000("VUSION 2.3 DYN", Display.BW_LCD_227, 0),
    GTAG_HF_227_BW_090("VUSION 2.3 DYN", Display.BW_LCD_227, 90),
    GTAG_HF_227_BW_180("VUSION 2.3 DYN", Display.BW_LCD_227, 180),
    GTAG_HF_227_BW_270("VUSION 2.3 DYN", Display.BW_LCD_227, 270),

    // ------------------------------- Aliases -------------------------------

    BATTERY_160(G1_0160_BW_270),
    /**
     * Each alias copies name, generation, display, rotation and pages from its target through the
     * copy constructor, so getName() here returns "1.6 BW" like G1_0160_BW_270. The alias is still
     * its own constant, though, so an identity comparison against the target is false. The target
     * must be declared above the alias because it is read while the alias is constructed.
     */
    BATTERY_220(G1_0220_BW_090),
    BATTERY_260(G1_0260_BW_270),
    BATTERY_270_TCON(G1_0270_BW_270),
    BATTERY_420(G1_0420_BW_000),
    BATTERY_450(G1_0450_BW_270),
    BATTERY_600(G1_0600_BW_000),
    BATTERY_1200(G1_1220_BW_270),

    /**
     * The rotation picked for each size differs: the 1.6, 2.6, 2.7, 4.5 and 12.2 aliases map to
     * 270, 2.2 maps to 90, 4.2 and 6.0 map to 0, and 7.4 maps to 180. The BWY group below repeats
     * the same pattern.
     */
    BATTERY_160_RED(G1_0160_BWR_270),
    BATTERY_220_RED(G1_0220_BWR_090),
    BATTERY_260_RED(G1_0260_BWR_270),
    BATTERY_270_RED(G1_0270_BWR_270),
    BATTERY_420_RED(G1_0420_BWR_000),
    BATTERY_450_RED(G1_0450_BWR_270),
    BATTERY_600_RED(G1_0600_BWR_000),
    BATTERY_740_RED(G1_0740_BWR_180),
    BATTERY_1200_RED(G1_1220_BWR_270),

    BATTERY_160_BWY(G1_0160_BWY_270),
    BATTERY_220_BWY(G1_0220_BWY_090),
    BATTERY_260_BWY(G1_0260_BWY_270),
    BATTERY_270_BWY(G1_0270_BWY_270),
    BATTERY_420_BWY(G1_0420_BWY_000),
    BATTERY_450_BWY(G1_0450_BWY_270),
    BATTERY_600_BWY(G1_0600_BWY_000),
    BATTERY_740_BWY(G1_0740_BWY_180),
    BATTERY_1200_BWY(G1_1220_BWY_270),

    // -------------------------------- Hidden -------------------------------
    TESTBOX_270(true, "Testbox", LabelGeneration.G1, Display.BW_270_COG, 0),

    DISPLAY_RAIL_DEMO_132_SMALL(true, "Display Rail Demo 132 Small", LabelGeneration.G1,Display.DISPLAY_RAIL_DEMO_132_SMALL, 0),
    DISPLAY_RAIL_DEMO_132_MEDIUM(true, "Display Rail Demo 132 Medium", LabelGeneration.G1, Display.DISPLAY_RAIL_DEMO_132_MEDIUM, 0),
    DISPLAY_RAIL_DEMO_132_LARGE(true, "Display Rail Demo 132 Large", LabelGeneration.G1, Display.DISPLAY_RAIL_DEMO_132_LARGE, 0),

    /**
     * Passing PAGE_8 and PAGE_9 replaces the default registration and reset pages, which makes
     * isNonStandardDefinition return true. getAvailablePageCount still reports 13 for these
     * constants.
     */
    BATTERY_200(true, "2.0 BW", LabelGeneration.G1, Display.BW_200_COG, 0, Page.PAGE_8, Page.PAGE_9),
    /**
     * A rotation of 180 makes isFlipImage true and getRestoreImageRotation return 180 (360 - 180).
     */
    BATTERY_270_FLIPPED(true, "2.7 BW", LabelGeneration.G1, Display.BW_270_COG, 180, Page.PAGE_8, Page.PAGE_9),
    BATTERY_441_FLIPPED(true, "4.4 BW", LabelGeneration.G1, Display.BW_441, 180, Page.PAGE_12, Page.PAGE_13),
    BATTERY_740_FLIPPED(true, "7.4 BW", LabelGeneration.G1, Display.BW_740, 180, Page.PAGE_12, Page.PAGE_13),
    BATTERY_1020(true, "10.2 BW", LabelGeneration.G1,Display.BW_1020_TCON, 0),
    BATTERY_1020_FLIPPED(true, "10.2 BW", LabelGeneration.G1,Display.BW_1020_TCON, 180),
    BATTERY_441_SPECTRA(true, "4.4 BWR", LabelGeneration.G1,Display.BWR_441, 0, Page.PAGE_12, Page.PAGE_13),
    BATTERY_SEGMENTED(true, "S-Tag HF", LabelGeneration.G1,Display.BW_E_INK_SEGMENTED_128, 0, Page.PAGE_8, Page.PAGE_9),
    SES_GTAG_6(true, "G-Tag 6 HF", LabelGeneration.G1, Display.BW_LCD_600, 0),
    /**
     * Hidden even though its identifier follows the pattern of the visible G1 constants. It is the
     * only constant on BWR_290_LR, and its only rotation is 270.
     */
    G1_0290_LR_BWR_270( true, "2.9 BWR", LabelGeneration.G1, Display.BWR_290_LR, 270),

    /**
     * This constant and the next four are not hidden, yet they use explicit pages or displays like
     * the hidden ones around them.
     */
    BATTERY_200_FLIPPED(false, "2.0 BW", LabelGeneration.G1, Display.BW_200_COG, 180, Page.PAGE_8, Page.PAGE_9),
    BATTERY_270(false, "2.7 BW", LabelGeneration.G1, Display.BW_270_COG, 0, Page.PAGE_8, Page.PAGE_9),
    BATTERY_441(false, "4.4 BW", LabelGeneration.G1, Display.BW_441, 0, Page.PAGE_12, Page.PAGE_13),
    BATTERY_740(false, "7.4 BW", LabelGeneration.G1, Display.BW_740, 0, Page.PAGE_12, Page.PAGE_13),
    BATTERY_441_RED(false, "4.4 BWR", LabelGeneration.G1, Display.BWR_441, 0),

    STAG_256(false, "S-Tag HF", LabelGeneration.G1, Display.BW_LCD_SEGMENTED_256, 0),

    IOT_TAG(false, "IoT-Tag", LabelGeneration.G1, Display.BWR_260, 0),

    FASHION_TAG_0260_BWR_000( false, "VUSION Sway 2.6 BWR", LabelGeneration.G1, Display.BWR_260_PORTRAIT, 0),

    BATTERY_270_BILLA(true, "Shopco Bestpreis 2.7", LabelGeneration.G1, Display.BW_270_COG, 0, Page.PAGE_8, Page.PAGE_9),

    /**
     * Built with the copy constructor, which always passes false for hidden, so this constant is
     * visible although it sits in the hidden section.
     */
    BOSSARD(G1_0220_BWR_270),

    // -------------------------------- Unknown --------------------------------
    UNKNOWN(true, "Unknown label type", LabelGeneration.UNKNOWN, Display.UNKNOWN, 0)
    ;

    /**
     * Filter flag only: nothing in this enum branches on it except isHidden.
     */
    private final boolean hidden;
    /**
     * Holds the shown label, such as "1.6 BW", and is shared by all four rotations of a group. It
     * is distinct from the built-in name() and toString(), which return the constant identifier,
     * such as G1_0160_BW_000.
     */
    private final String name;
    private final Display display;
    private final LabelGeneration labelGeneration;
    /**
     * Page used when the label registers. It is Page.REGISTRATION unless a constructor passes
     * another page, as BATTERY_200 does with PAGE_8.
     */
    private final Page registrationPage;
    private final Page resetPage;
    /**
     * Always one of 0, 90, 180 or 270, because the full constructor rejects every other value.
     */
    private final int imageRotation;

    /**
     * The three-argument, five-argument and copy constructors all end here, so the rotation check
     * covers every constant. A value such as 45 throws IllegalArgumentException while the enum
     * class initialises, which makes the whole enum unusable.
     */
    @SuppressWarnings("SameParameterValue")
    LabelType(boolean hidden, String name, LabelGeneration labelGeneration, Display display, int imageRotation, Page registrationPage, Page resetPage) {
        if (imageRotation != 0 && imageRotation != 90 && imageRotation != 180 && imageRotation != 270) {
            throw new IllegalArgumentException("Invalid rotation");
        }
        this.hidden = hidden;
        this.name = name;
        this.labelGeneration = labelGeneration;
        this.display = display;
        this.registrationPage = registrationPage;
        this.resetPage = resetPage;
        this.imageRotation = imageRotation;
    }

    /**
     * Supplies the default pages, Page.REGISTRATION and Page.RESET, for constants that do not name
     * their own.
     */
    LabelType(boolean hidden, String name, LabelGeneration labelGeneration, Display display, int imageRotation) {
        this(hidden, name, labelGeneration, display, imageRotation, Page.REGISTRATION, Page.RESET);
    }

    /**
     * Shorthand for the standard groups: not hidden, generation G1, default pages.
     */
    LabelType(String name, Display display, int imageRotation) {
        this(false, name, LabelGeneration.G1, display, imageRotation);
    }

    /**
     * Copies every field of o except hidden, which is forced to false. Because it reads o's
     * fields, o must already be constructed, meaning declared above the alias.
     */
    LabelType(LabelType o) {
        this(false, o.name, o.labelGeneration, o.display, o.imageRotation, o.registrationPage, o.resetPage);
    }

    /**
     * Returns true as soon as any one field departs from the baseline of TCON driving, generation
     * G1, the default pages and compression allowed. For example, BATTERY_200 returns true for its
     * PAGE_8 registration page regardless of its display, and main prefixes such rows with "!".
     */
    public boolean isNonStandardDefinition() {
        return
                this.getDisplayDriving() != DisplayDriving.TCON
                        || this.labelGeneration != LabelGeneration.G1
                        || this.registrationPage != Page.REGISTRATION
                        || this.resetPage != Page.RESET
                        || this.display.isCompressionAllowed() != true;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getName() {
        return name;
    }

    /**
     * Width, height and DPI all come from the Display's size object, so constants that share a
     * Display always report the same numbers whatever their rotation.
     */
    public int getDisplayWidth() {
        return display.getDisplaySize().getDisplayWidth();
    }

    public int getDisplayHeight() {
        return display.getDisplaySize().getDisplayHeight();
    }

    public int getDisplayDpi() {
        return display.getDisplaySize().getDisplayDpi();
    }

    public DisplayTechnology getDisplayTechnology() {
        return display.getDisplayTechnology();
    }

    public DisplayDriving getDisplayDriving() {
        return display.getDisplayDriving();
    }

    public DisplayColors getDisplayColors() {
        return display.getDisplayColors();
    }

    /**
     * Both the raw image type and the colour mappings come from the Display's colour set, so every
     * constant on the same Display converts images the same way.
     */
    public RawImageType getRawImageType() {
        return display.getDisplayColors().getRawImageType();
    }

    public ColorMapping[] getColorMappings() {
        return display.getDisplayColors().getColorMappings();
    }

    /**
     * RF technology, power source and hardware features come from the LabelGeneration, not the
     * Display. Every visible G1 constant therefore shares them.
     */
    public RFTechnology getRfTechnology() {
        return labelGeneration.getRfTechnology();
    }

    public PowerSource getPowerSource() {
        return labelGeneration.getPowerSource();
    }

    /**
     * Subtracts the registration and reset pages from the fixed total: 15 - 2 = 13. The result is
     * the same for every constant, including those whose registration and reset pages are
     * PAGE_8/PAGE_9 or PAGE_12/PAGE_13.
     */
    public int getAvailablePageCount() {
        return getPageCount() - 2; // minus Registration & Reset page
    }

    /**
     * A constant 15 for every label type, independent of display or generation.
     */
    public int getPageCount() {
        return 15;
    }

    public Page getRegistrationPage() {
        return registrationPage;
    }

    public Page getResetPage() {
        return resetPage;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    /**
     * Gives the angle that undoes imageRotation within a full turn: 90 gives 270 and 180 gives
     * 180. A rotation of 0 gives 360, not 0, so callers receive values from 90 up to 360.
     */
    public int getRestoreImageRotation() {
        return 360 - imageRotation;
    }

    public boolean isFlipImage() {
        return imageRotation == 180;
    }

    /**
     * True for the quarter turns. At these rotations the image's width and height are swapped
     * relative to an unrotated one.
     */
    public boolean isTwistedImage() {
        return imageRotation == 90 || imageRotation == 270;
    }

    /**
     * Both the E-Ink and LCD segment technologies count. Any other technology, including UNKNOWN,
     * returns false.
     */
    public boolean isSegmented() {
        return getDisplayTechnology() == DisplayTechnology.E_INK_SEGMENTED || getDisplayTechnology() == DisplayTechnology.LCD_SEGMENTED;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    /**
     * Rejects UNKNOWN and any Display reporting a width or height of zero or below. A constant
     * with positive dimensions passes even if it is hidden.
     */
    public boolean isValidForSendingImages() {
        return !isUnknown() && getDisplayHeight() > 0 && getDisplayWidth() > 0;
    }

    /**
     * Uses exactly the same test as isValidForSendingImages, so the two currently always agree.
     */
    public boolean isValidForSendingAnimationImages() {
        return !isUnknown() && getDisplayHeight() > 0 && getDisplayWidth() > 0;
    }

    public boolean isGTag() {
        return this == GTAG_HF_162_BW_000 || this == GTAG_HF_227_BW_000
                || this == GTAG_HF_162_BW_090 || this == GTAG_HF_227_BW_090
                || this == GTAG_HF_162_BW_180 || this == GTAG_HF_227_BW_180
                || this == GTAG_HF_162_BW_270 || this == GTAG_HF_227_BW_270;
    }

    /**
     * Delegated entirely to the generation, so all constants of one generation report the same
     * set.
     */
    public Set<HardwareFeature> getHardwareFeatures() {
        return labelGeneration.getHardwareFeatures();
    }

    public boolean hasHardwareFeatures(HardwareFeature hardwareFeature) {
        return labelGeneration.hasHardwareFeatures(hardwareFeature);
    }

    public Display getDisplay() {
        return display;
    }

    /**
     * valueOf matches the exact, case-sensitive constant identifier, such as "BATTERY_160", not
     * the shown label "1.6 BW". A null or unmatched string makes valueOf throw, and the catch
     * turns that into UNKNOWN instead of propagating it.
     */
    public static LabelType fromString(String name) {
        try {
            return LabelType.valueOf(name);
        } catch (Exception exc) {
            return UNKNOWN;
        }
    }

    /**
     * Also one of the checks behind isNonStandardDefinition: a Display that forbids compression
     * marks the constant non-standard.
     */
    public boolean isCompressionAllowed() {
        return display.isCompressionAllowed();
    }

    // ------------------------------- static -------------------------------

    public enum DisplayTechnology {
        UNKNOWN,
        E_INK_V110,
        E_INK_SPECTRA,
        DTP_LCD,
        E_INK_SEGMENTED,
        LCD_SEGMENTED
    }

    public enum RFTechnology {
        UNKNONW,
        CC251X
    }

    public enum PowerSource {
        UNKNOWN,
        BATTERY,
        PHOTOVOLTAICS
    }

    public enum HardwareFeature {
        NFC,
        BUTTONS,
        BASIC_LED
    }

    /**
     * Prints a header row, then one row per constant in declaration order. Aliases show the same
     * values as their targets because their fields were copied.
     */
    public static void main(String[] args) {
        System.out.format("  %-22s %-26s %-10s %-3s %-8s %-15s %-15s %-18s %-7s %-7s %-8s %-8s %-8s%n",
                "Enum", "Name", "Resolution", "DPI", "Rotation", "Display", "Driving", "Colors", "RF", "Power", "Register", "Reset", "Compress");
        // The leading column is "!" when isNonStandardDefinition is true and a space otherwise.
        // The remaining columns read the fields and the Display directly instead of going through
        // the getters.
        for (LabelType labelType : LabelType.values()) {
            System.out.format("%s %-22s %-26s  %4d %4d %8d %3d %-15s %-15s %-18s %-7s %-7s %-8s %-8s %b%n",
                    (labelType.isNonStandardDefinition() ? "!" : " "),
                    labelType.toString(), labelType.name,
                    labelType.display.getDisplaySize().getDisplayWidth(), labelType.display.getDisplaySize().getDisplayHeight(), labelType.display.getDisplaySize().getDisplayDpi(), labelType.imageRotation,
                    labelType.display.getDisplayTechnology(), labelType.display.getDisplayDriving(), labelType.display.getDisplayColors(), labelType.labelGeneration.getRfTechnology(), labelType.labelGeneration.getPowerSource(), labelType.registrationPage, labelType.resetPage, labelType.display.isCompressionAllowed());
        }
    }
}
