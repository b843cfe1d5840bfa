/*
 * Catalogs each supported label hardware variant as an enum constant that bundles its display
 * size, colors, technology and driving scheme, radio, power source, page layout, image rotation,
 * compression flag and optional hardware features. The constructor checks each entry's page count
 * and rotation while the enum class initializes, so one bad entry stops the whole type from
 * loading. Most accessors return stored values, while the rendering helpers derive theirs from the
 * rotation (flip, twisted axes, restore rotation) or delegate to the entry's DisplayColors value.
 * fromString maps a constant identifier back to an entry and falls back to UNKNOWN for anything
 * else.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.esl.core.Page;
import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The label types and their abilities
 */
public enum LabelType {

    /**
     * The label types
     */
    BATTERY_144(true, "1.4 BW", 128, 96, 111, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true),
    /**
     * Same values as BATTERY_144 except the rotation of 180, which makes isFlipImage return true
     * for this entry.
     */
    BATTERY_144_FLIPPED(true, "1.4 BW", 128, 96, 111, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 180, true),
    /**
     * Rotation 0, so this entry is reported as neither flipped nor twisted and its restore
     * rotation is 360.
     */
    BATTERY_190(true, "1.9 BW", 144, 128, 102, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true),
    /**
     * With 10 pages getAvailablePageCount gives 8, and registration and reset use PAGE_8 and
     * PAGE_9 instead of REGISTRATION and RESET.
     */
    BATTERY_270_FLIPPED(true, "2.7 BW", 264, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10,
            Page.PAGE_8, Page.PAGE_9, 180, true),
    /**
     * With 14 pages getAvailablePageCount gives 12; registration and reset name PAGE_12 and
     * PAGE_13.
     */
    BATTERY_441_FLIPPED(true, "4.4 BW", 400, 300, 113, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 14,
            Page.PAGE_12, Page.PAGE_13, 180, true),
    /**
     * Black-white-red form of the 4.4 panel; its DisplayColors value decides what getRawImageType
     * and getColorMappings return.
     */
    BATTERY_441_SPECTRA(true, "4.4 BWR", 400, 300, 113, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.PAGE_12, Page.PAGE_13, 0, true),
    /**
     * This panel is taller than it is wide (480 by 800), and the 180 rotation keeps that
     * orientation while flipping the image.
     */
    BATTERY_740_FLIPPED(true, "7.4 BW", 480, 800, 126, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 14,
            Page.PAGE_12, Page.PAGE_13, 180, true),
    /**
     * This entry and its flipped twin below are the only ones driven with TCON_1020.
     */
    BATTERY_1020(true, "10.2 BW", 1024, 1280, 160, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true),
    BATTERY_1020_FLIPPED(true, "10.2 BW", 1024, 1280, 160, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 180, true),
    /**
     * Rotation 270 makes isTwistedImage true, and getRestoreImageRotation gives 360 - 270 = 90.
     */
    BATTERY_290_RED(true, "2.9 BWR", 296, 128, 112, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true),
    /**
     * This entry and SOLAR_270 are the only ones whose power source is PHOTOVOLTAICS.
     */
    SOLAR_200(true, "2.0 BW Solar", 200, 96, 111, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.PHOTOVOLTAICS, 15,
            Page.REGISTRATION, Page.RESET, 180, true),
    SOLAR_270(true, "2.7 BW Solar", 264, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.PHOTOVOLTAICS, 15,
            Page.REGISTRATION, Page.RESET, 0, true),
    BATTERY_270_PROTOTYPES(true, "2.7 BW", 264, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10,
            Page.PAGE_8, Page.PAGE_9, 0, true),
    /**
     * Segmented panel with a height of 1 pixel and a dpi of 0; isSegmented is true for it and
     * compression is turned off.
     */
    BATTERY_SEGMENTED(true, "S-Tag HF", 128, 1, 0, DisplayTechnology.E_INK_SEGMENTED,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10,
            Page.PAGE_8, Page.PAGE_9, 0, false),
    /**
     * Only entry with DTP_LCD technology and DC2_COMPRESSED driving; isCompressionAllowed returns
     * false for it.
     */
    SES_GTAG_6(true, "G-Tag 6 HF", 256, 128, 127, DisplayTechnology.DTP_LCD,
            DisplayDriving.DC2_COMPRESSED, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, false),
    /**
     * First entry that lists a hardware feature; anything after the compression flag goes into the
     * varargs feature set, and entries that list nothing get an empty set.
     */
    BATTERY_450(true, "4.5 BW", 480, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_200(true, "2.0 BW", 200, 96, 111, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10,
            Page.PAGE_8, Page.PAGE_9, 0, true),
    BATTERY_200_FLIPPED(true, "2.0 BW", 200, 96, 111, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 180, true),
    /**
     * Start of the block whose hidden flag is false, running down to STAG_256; the entries above
     * and below it set true.
     */
    BATTERY_260(false, "2.6 BW", 296, 152, 125, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_270(false, "2.7 BW", 264, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10,
            Page.PAGE_8, Page.PAGE_9, 0, true, HardwareFeature.NFC),
    BATTERY_420(false, "4.2 BW", 400, 300, 120, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_441(false, "4.4 BW", 400, 300, 113, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 14,
            Page.PAGE_12, Page.PAGE_13, 0, true, HardwareFeature.NFC),
    BATTERY_600(false, "6.0 BW", 600, 448, 133, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_740(false, "7.4 BW", 480, 800, 126, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 14,
            Page.PAGE_12, Page.PAGE_13, 0, true, HardwareFeature.NFC),
    BATTERY_740_DEFAULT(false, "7.4 BW", 480, 800, 126, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    /**
     * Square 152 by 152 panel, so swapping the axes for the 270 rotation leaves the image size
     * unchanged.
     */
    BATTERY_160_RED(false, "1.6 BWR", 152, 152, 140, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    /**
     * Rotation 90 gives a restore rotation of 360 - 90 = 270.
     */
    BATTERY_220_RED(false, "2.2 BWR", 212, 104, 111, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 90, true, HardwareFeature.NFC),
    BATTERY_260_RED(false, "2.6 BWR", 296, 152, 125, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_270_RED(false, "2.7 BWR", 264, 176, 117, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_420_RED(false, "4.2 BWR", 400, 300, 120, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_441_RED(false, "4.4 BWR", 400, 300, 113, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_450_RED(false, "4.5 BWR", 480, 176, 117, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_600_RED(false, "6.0 BWR", 600, 448, 133, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_740_RED(false, "7.4 BWR", 480, 800, 126, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 180, true, HardwareFeature.NFC),
    /**
     * Largest panel in the table, 768 by 960 pixels at 103 dpi.
     */
    BATTERY_1200_RED(false, "12.2 BWR", 768, 960, 103, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    /**
     * All six entries with this prefix use rotation 90, matching the trailing 090 in their names.
     */
    G1_0160_BW_090(false, "1.6 BW", 152, 152, 140, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 90,
            true, HardwareFeature.NFC),
    G1_0160_BWR_090(false, "1.6 BWR", 152, 152, 140, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 90,
            true, HardwareFeature.NFC),
    /**
     * Yellow counterpart of the entry above, differing only in the BLACK_WHITE_YELLOW color set
     * and its display label.
     */
    G1_0160_BWY_090(false, "1.6 BWY", 152, 152, 140, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 90,
            true, HardwareFeature.NFC),
    G1_0260_BW_090(false, "2.6 BW", 296, 152, 125, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 90,
            true, HardwareFeature.NFC),
    G1_0260_BWR_090(false, "2.6 BWR", 296, 152, 125, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 90,
            true, HardwareFeature.NFC),
    G1_0260_BWY_090(false, "2.6 BWY", 296, 152, 125, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 90,
            true, HardwareFeature.NFC),
    /**
     * Second segmented entry, using LCD_SEGMENTED; like BATTERY_SEGMENTED it has a 1-pixel height,
     * a dpi of 0 and compression off, but it lists NFC.
     */
    STAG_256(false, "S-Tag HF", 256, 1, 0, DisplayTechnology.LCD_SEGMENTED,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, false, HardwareFeature.NFC),
    BATTERY_160(true, "1.6 BW", 152, 152, 140, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_220(true, "2.2 BW", 212, 104, 111, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 90, true, HardwareFeature.NFC),
    /**
     * Same 264 by 176 panel as BATTERY_270, but driven by TCON with 15 pages and REGISTRATION and
     * RESET instead of COG with 10 pages.
     */
    BATTERY_270_TCON(true, "2.7 BW (Rev B)", 264, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_1200(true, "12.2 BW", 768, 960, 103, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_160_BWY(true, "1.6 BWY", 152, 152, 140, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_220_BWY(true, "2.2 BWY", 212, 104, 111, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 90, true, HardwareFeature.NFC),
    BATTERY_260_BWY(true, "2.6 BWY", 296, 152, 125, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_270_BWY(true, "2.7 BWY", 264, 176, 117, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_420_BWY(true, "4.2 BWY", 400, 300, 120, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_450_BWY(true, "4.5 BWY", 480, 176, 117, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_600_BWY(true, "6.0 BWY", 600, 448, 133, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_740_BWY(true, "7.4 BWY", 480, 800, 126, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 180, true, HardwareFeature.NFC),
    BATTERY_1200_BWY(true, "12.2 BWY", 768, 960, 103, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_YELLOW, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    /**
     * Carries the same values as BATTERY_270_PROTOTYPES except for its display label.
     */
    BATTERY_270_BILLA(true, "Retailer Best Price 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 0, true),
    /**
     * Only entry with two features and the only one listing BUTTONS; hasHardwareFeatures returns
     * true for both NFC and BUTTONS.
     */
    BOSSARD(true, "A-Tag 2.2 BWR", 212, 104, 111, DisplayTechnology.E_INK_SPECTRA,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X,
            PowerSource.BATTERY, 15,
            Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC, HardwareFeature.BUTTONS),
    /**
     * TCON entry with only 10 pages, so it uses PAGE_8 and PAGE_9 and leaves 8 available pages;
     * compression is off.
     */
    TESTBOX_270(true, "Testbox", 264, 176, 117, DisplayTechnology.E_INK_V110,
            DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X,
            PowerSource.BATTERY, 10,
            Page.PAGE_8, Page.PAGE_9, 0, false),
    /**
     * Fallback returned by fromString; its size and dpi are 0, yet it still needs a page count of
     * at least 2 and a quarter-turn rotation to pass the constructor checks.
     */
    UNKNOWN(true, "Unknown label type", 0, 0, 0, DisplayTechnology.UNKNOWN,
            DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.UNKNONW,
            PowerSource.UNKNOWN, 15,
            Page.REGISTRATION, Page.RESET, 0, true);

    /**
     * If this enum type is hidden or not
     */
    private final boolean hidden;
    /**
     * The label name
     */
    private final String name;
    /**
     * The label display width in pixel
     */
    private final int displayWidth;
    /**
     * The label display height in pixel
     */
    private final int displayHeight;
    /**
     * The dpi
     */
    private final int displayDpi;
    /**
     * The colors that are displayed
     */
    private final DisplayColors displayColors;
    /**
     * The technology of the display
     */
    private final DisplayTechnology displayTechnology;
    /**
     * The driving mode of the display
     */
    private final DisplayDriving displayDriving;
    /**
     * The label rf technology
     */
    private final RFTechnology rfTechnology;
    /**
     * The label power source
     */
    private final PowerSource powerSource;
    /**
     * The available label page count
     */
    private final int pageCount;
    /**
     * The page to use for the registration command
     */
    private final Page registrationPage;
    /**
     * The page to use for the reset command
     */
    private final Page resetPage;
    /**
     * The label rotation in the values 0, 90, 180 or 270
     */
    private final int imageRotation;
    /**
     * Is compression allowed?
     */
    private final boolean compressionAllowed;
    /**
     * Does the label have special features?
     */
    private final Set<HardwareFeature> hardwareFeatures;

    /**
     * The display technology
     */
    public enum DisplayTechnology {
        /**
         * E_INK_SEGMENTED and LCD_SEGMENTED are the two values isSegmented treats as segmented.
         */
        UNKNOWN, E_INK_V110, E_INK_SPECTRA, DTP_LCD, E_INK_SEGMENTED, LCD_SEGMENTED
    }

    /**
     * The rf technology
     */
    public enum RFTechnology {
        /**
         * UNKNONW is used only by the UNKNOWN entry; every other entry uses CC251X.
         */
        UNKNONW, CC251X
    }

    /**
     * The power source
     */
    public enum PowerSource {
        /**
         * UNKNOWN is used only by the UNKNOWN label type.
         */
        UNKNOWN, BATTERY, PHOTOVOLTAICS
    }

    /**
     * The hardware features
     */
    public enum HardwareFeature {
        /**
         * Stored per entry in a set and checked with hasHardwareFeatures.
         */
        NFC, BUTTONS
    }

    /**
     * Runs once per constant while the enum class initializes; the trailing varargs take zero or
     * more features.
     */
    LabelType(final boolean hidden, final String name,
              final int displayWidth, final int displayHeight, final int displayDpi,
              final DisplayTechnology displayTechnology,
              final DisplayDriving displayDriving, final DisplayColors displayColors,
              final RFTechnology rfTechnology, final PowerSource powerSource,
              final int pageCount,
              final Page registrationPage, final Page resetPage, final int imageRotation, final boolean compressionAllowed, final HardwareFeature... hardwareFeatures) {
        // getAvailablePageCount subtracts two, so fewer than 2 pages would make it negative; an
        // exception here surfaces as ExceptionInInitializerError and leaves LabelType unusable.
        if(pageCount<2) {
            throw new IllegalArgumentException("Page count must be at least 2");
        }
        // Only quarter turns pass, which keeps getRestoreImageRotation between 90 and 360 and lets
        // isFlipImage and isTwistedImage together cover every non-zero rotation.
        if(imageRotation!=0 && imageRotation!=90 && imageRotation!=180 && imageRotation!=270) {
            throw new IllegalArgumentException("Invalid rotation");
        }
        this.hidden = hidden;
        this.name = name;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.displayDpi = displayDpi;
        this.displayColors = displayColors;
        this.displayDriving = displayDriving;
        this.displayTechnology = displayTechnology;
        this.rfTechnology = rfTechnology;
        this.powerSource = powerSource;
        this.pageCount = pageCount;
        this.registrationPage = registrationPage;
        this.resetPage = resetPage;
        this.imageRotation = imageRotation;
        this.compressionAllowed = compressionAllowed;
        // Copying into a HashSet stores a repeated feature once; the set is not changed after this
        // point.
        this.hardwareFeatures = new HashSet<>(Arrays.asList(hardwareFeatures));
    }

    /**
     * Is this enum type hidden?
     *
     * @return hidden
     */
    public boolean isHidden() {
        // Returned exactly as given to the constructor; nothing in this type acts on it.
        return hidden;
    }

    /**
     * Gets the display name
     *
     * @return the name
     */
    public String getName() {
        // Returns the display label, not the constant identifier from name(); several entries
        // share one label, such as "2.7 BW", so it cannot identify an entry and fromString does
        // not accept it.
        return name;
    }

    /**
     * Gets the display width in pixel
     *
     * @return the display width
     */
    public int getDisplayWidth() {
        // Unrotated panel width; for a twisted rotation it becomes the height of the rotated
        // image.
        return displayWidth;
    }

    /**
     * Gets the display height in pixel
     *
     * @return the display height
     */
    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * Gets the dpi
     *
     * @return the dpi
     */
    public int getDisplayDpi() {
        // 0 for the segmented entries and for UNKNOWN, so any division by it needs those cases
        // excluded.
        return displayDpi;
    }

    /**
     * Gets the display technology
     *
     * @return the technology
     */
    public DisplayTechnology getDisplayTechnology() {
        return displayTechnology;
    }

    /**
     * Gets the display driving
     *
     * @return the driving
     */
    public DisplayDriving getDisplayDriving() {
        return displayDriving;
    }

    /**
     * Gets the display colors
     *
     * @return the colors
     */
    public DisplayColors getDisplayColors() {
        return displayColors;
    }

    /**
     * Gets the raw image type for the label type
     *
     * @return the raw image type
     */
    public RawImageType getRawImageType() {
        // Delegates to the DisplayColors value, so all entries sharing one color set get the same
        // image type.
        return displayColors.getRawImageType();
    }

    /**
     * Gets the color mappings
     *
     * @return the color mappings
     */
    public ColorMapping[] getColorMappings() {
        // Also taken from the DisplayColors value, so it always agrees with getRawImageType for
        // the same entry.
        return displayColors.getColorMappings();
    }

    /**
     * Gets the rf technology
     *
     * @return the rf technology
     */
    public RFTechnology getRfTechnology() {
        return rfTechnology;
    }

    /**
     * Gets the power source
     *
     * @return the power source
     */
    public PowerSource getPowerSource() {
        return powerSource;
    }

    /**
     * Gets the available page count of this label which is two less than the total page count
     *
     * @return the available page count
     */
    public int getAvailablePageCount() {
        // Two pages are excluded from the total: 15 gives 13, 14 gives 12 and 10 gives 8, and the
        // constructor check keeps the result at zero or above.
        return pageCount - 2;
    }

    /**
     * Gets the page count of this label
     *
     * @return the page count
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Gets the registration default page
     *
     * @return the registration default page
     */
    public Page getRegistrationPage() {
        return registrationPage;
    }

    /**
     * Gets the reset default page
     *
     * @return the reset default page
     */
    public Page getResetPage() {
        return resetPage;
    }

    /**
     * The image rotation
     *
     * @return the image rotation
     */
    public int getImageRotation() {
        return imageRotation;
    }

    /**
     * The image rotation that undoes the label's image rotation.
     *
     * @return the image rotation to restore the expected output
     */
    public int getRestoreImageRotation() {
        // Adding this to imageRotation completes a full turn: 90 gives 270, 270 gives 90, 180
        // gives 180, and 0 gives 360 rather than 0.
        return 360 - imageRotation;
    }

    /**
     * Does the image need to be flipped?
     *
     * @return flip the image?
     */
    public boolean isFlipImage() {
        // True only for 180, so an entry is never reported as both flipped and twisted.
        return imageRotation == 180;
    }

    /**
     * Does the image need twisted x/y axis?
     *
     * @return rotate by 90 or 270 degrees
     */
    public boolean isTwistedImage() {
        // For these rotations width and height trade places in the rotated image; a 296 by 128
        // panel at 270 yields a 128 by 296 image.
        return imageRotation == 90 || imageRotation == 270;
    }

    /**
     * Is this display segmented?
     *
     * @return segmented?
     */
    public boolean isSegmented() {
        // Both entries this matches have a display height of 1 pixel and a dpi of 0.
        return displayTechnology == DisplayTechnology.E_INK_SEGMENTED || displayTechnology == DisplayTechnology.LCD_SEGMENTED;
    }

    /**
     * Is this enum an unknown value?
     *
     * @return unknown?
     */
    public boolean isUnknown() {
        // Identity check against the fallback constant that fromString returns for input it cannot
        // match.
        return this == UNKNOWN;
    }

    /**
     * Gets the hardware features
     *
     * @return the hardware features
     */
    public Set<HardwareFeature> getHardwareFeatures() {
        // Read-only view of the internal set; trying to add or remove through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableSet(hardwareFeatures);
    }

    /**
     * Has the label the given hardware feature?
     *
     * @param hardwareFeature the hardware feature
     * @return has feature?
     */
    public boolean hasHardwareFeatures(final HardwareFeature hardwareFeature) {
        // A null argument gives false, because HashSet accepts null lookups and no entry stores
        // null.
        return hardwareFeatures.contains(hardwareFeature);
    }

    /**
     * Makes a label type from a string
     *
     * @param name the name of the label type to find
     * @return the label type, or UNKNOWN if no label type matches
     */
    public static LabelType fromString(final String name) {
        try {
            // Matches the exact, case-sensitive identifier: "BATTERY_200" returns BATTERY_200,
            // while "battery_200" or the label "2.0 BW" do not match.
            return valueOf(name);
        }
        catch (Exception exc) {
            // valueOf throws IllegalArgumentException for an unmatched identifier and
            // NullPointerException for null; both end here, so callers get UNKNOWN instead of an
            // exception.
            return UNKNOWN;
        }
    }

    /**
     * Is compression allowed on that hardware?
     * @return is compression allowed?
     */
    public boolean isCompressionAllowed() {
        // False for four entries: the two segmented ones, the DTP_LCD one and TESTBOX_270.
        return compressionAllowed;
    }

}
