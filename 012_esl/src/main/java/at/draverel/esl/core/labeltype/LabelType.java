/*
 * Catalogues every label model as an enum constant holding its display size and dpi, display
 * technology, driving and colours, radio, power source, page layout, image rotation, compression
 * flag and hardware features. The constructor checks page count and rotation while the enum class
 * initialises, so one bad constant stops the whole type from loading. Values such as usable pages,
 * restore rotation and the flip, twist and segment checks are worked out from the stored fields on
 * each call. fromString maps a constant name back to a type and falls back to UNKNOWN on any
 * failure, which isUnknown then detects.
 */
package at.draverel.esl.core.labeltype;

import at.draverel.esl.core.Page;
import at.draverel.toolkit.image.ColorMapping;
import at.draverel.toolkit.image.RawImageType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum LabelType {
    /**
     * Arguments run: hidden flag, display name, width, height, dpi, display technology, driving,
     * colours, radio, power source, page count, registration page, reset page, rotation,
     * compression flag, then any hardware features. Rows with no trailing features get an empty
     * feature set.
     */
    BATTERY_144(true,  "G1 1.4",                128, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, true),
    /**
     * Matches BATTERY_144 except for the 180 degree rotation, so isFlipImage is true only for this
     * one of the pair.
     */
    BATTERY_144_FLIPPED(true,   "G1 1.4",                128, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 180, true),
    BATTERY_190(true,  "G1 1.9",                144, 128, 102, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, true),
    BATTERY_270_FLIPPED(true,  "G1 2.7",                264, 176, 117, DisplayTechnology.E_INK_V110,  DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA, Page.PAGE_8,       Page.PAGE_9,      180, true),
    BATTERY_441_FLIPPED(true, "G1 4.4",                400, 300, 113, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xE, Page.PAGE_12,      Page.PAGE_13,     180, true),
    /**
     * Pairs a page count of 0xF with PAGE_12 and PAGE_13, while the other 0xF rows use
     * REGISTRATION and RESET. The page count and the page choice are set per constant and are not
     * derived from each other.
     */
    BATTERY_441_SPECTRA(true,"G1 4.4 Spectra Prototype", 400, 300, 113, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.PAGE_12,      Page.PAGE_13,    0, true),
    BATTERY_740_FLIPPED(true, "G1 7.4",                480, 800, 126, DisplayTechnology.E_INK_V110, DisplayDriving.TCON,  DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xE, Page.PAGE_12,      Page.PAGE_13,     180, true),
    BATTERY_1020(true,  "G1 10.2",               1024, 1280, 160, DisplayTechnology.E_INK_V110, DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, true),
    BATTERY_1020_FLIPPED(true,  "G1 10.2",               1024, 1280, 160, DisplayTechnology.E_INK_V110, DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 180, true),
    BATTERY_290_RED(true,  "G1 2.9 red",             296, 128, 112, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true),
    SOLAR_200(true,  "G1 2.0 Solar",             200, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG,  DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.PHOTOVOLTAICS, 0xF, Page.REGISTRATION, Page.RESET, 180, true),
    SOLAR_270(true,  "G1 2.7 Solar",             264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG,  DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.PHOTOVOLTAICS, 0xF, Page.REGISTRATION, Page.RESET, 0, true),
    BATTERY_270_PROTOTYPES(true, "G1 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG,  DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA, Page.PAGE_8, Page.PAGE_9, 0, true),
    /**
     * One of the two segmented types. It has height 1, dpi 0 and compression turned off.
     */
    BATTERY_SEGMENTED(true, "S-Tag HF", 128, 1, 0, DisplayTechnology.E_INK_SEGMENTED, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA,Page.PAGE_8, Page.PAGE_9, 0, false),
    /**
     * Uses DC2_COMPRESSED driving, yet compressionAllowed is false for this type.
     */
    SES_GTAG_6(true, "G-Tag 6+ HF", 256, 128, 127, DisplayTechnology.DTP_LCD, DisplayDriving.DC2_COMPRESSED, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, false),
    /**
     * First row that passes a hardware feature, so hasHardwareFeatures(NFC) is true here.
     */
    BATTERY_450(true,"G1 4.5", 480, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.TCON,  DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),

    BATTERY_200(true,  "G1 2.0",                200, 96, 111, DisplayTechnology.E_INK_V110,  DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA, Page.PAGE_8, Page.PAGE_9, 0, true),
    BATTERY_200_FLIPPED(true,  "G1 2.0",                200, 96, 111, DisplayTechnology.E_INK_V110,  DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA, Page.PAGE_8, Page.PAGE_9, 180, true),
    /**
     * First row with hidden set to false. Hidden and visible rows are mixed throughout, so
     * position in the list says nothing about visibility.
     */
    BATTERY_260(false,  "G1 2.6",                296, 152, 125, DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_270(false,  "G1 2.7",                264, 176, 117, DisplayTechnology.E_INK_V110,  DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA, Page.PAGE_8,       Page.PAGE_9,      0,   true, HardwareFeature.NFC),
    BATTERY_420(false,  "G1 4.2",                400, 300, 120, DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_441(false,  "G1 4.4",                400, 300, 113, DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xE, Page.PAGE_12,       Page.PAGE_13,    0, true, HardwareFeature.NFC),
    BATTERY_740(false,  "G1 7.4",                480, 800, 126, DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xE, Page.PAGE_12,       Page.PAGE_13,    0, true, HardwareFeature.NFC),
    BATTERY_160_RED(false,  "G1 1.6 red",            152, 152, 140,    DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_220_RED(false,  "G1 2.2 red",            212, 104, 111,    DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 90, true, HardwareFeature.NFC),
    BATTERY_260_RED(false,  "G1 2.6 red",            296, 152, 125,    DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_270_RED(false,  "G1 2.7 red",            264, 176, 117,    DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_420_RED(false,  "G1 4.2 red",            400, 300, 120,  DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON,  DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_441_RED(false,  "G1 4.4 red",            400, 300, 113,  DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON,  DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_450_RED(false,  "G1 4.5 red",            480, 176, 117,  DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON,  DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_600_RED(false,  "G1 6.0 red",            600, 448, 133,  DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON,  DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 0, true, HardwareFeature.NFC),
    BATTERY_740_RED(false,  "G1 7.4 red",            480, 800, 126,  DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON,  DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 180, true, HardwareFeature.NFC),
    /**
     * The other segmented type, using LCD_SEGMENTED rather than E_INK_SEGMENTED. Compression is
     * off here too.
     */
    STAG_256(false, "S-Tag HF", 256, 1, 0, DisplayTechnology.LCD_SEGMENTED, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF,Page.REGISTRATION, Page.RESET, 0, false, HardwareFeature.NFC),
    BATTERY_160(true,  "G1 1.6",                152, 152, 140,    DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true,  HardwareFeature.NFC),
    BATTERY_220(true,  "G1 2.2",                212, 104, 111,    DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 90, true, HardwareFeature.NFC),
    BATTERY_270_TCON(true,  "G1 2.7 (Rev B)",    264, 176, 117,    DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC),
    BATTERY_1200(true, "G1 12.0",                768, 960, 103, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET,  0, true, HardwareFeature.NFC),
    BATTERY_1200_RED(true, "G1 12.0 red",            768, 960, 103, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET,  0, true, HardwareFeature.NFC),
    // custom
    BATTERY_270_BILLA(true, "Customer A Best Price 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110,  DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA, Page.PAGE_8,       Page.PAGE_9,      0,   true),
    /**
     * Only constant with two hardware features, so it answers true for both NFC and BUTTONS.
     */
    BOSSARD(true, "Customer B Label 2.2 red", 212, 104, 111, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 0xF, Page.REGISTRATION, Page.RESET, 270, true, HardwareFeature.NFC, HardwareFeature.BUTTONS),
    /**
     * Has compression turned off like the segmented types and SES_GTAG_6.
     */
    TESTBOX_270(true, "Testbox",                264, 176, 117,    DisplayTechnology.E_INK_V110,  DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 0xA, Page.PAGE_8, Page.PAGE_9, 0, false),


    /**
     * Fallback that fromString returns for any name it cannot resolve. It has zero size and dpi,
     * but a page count of 0xF and rotation 0 so it passes the constructor checks.
     */
    UNKNOWN(true, "Unknown label type",            0, 0, 0,    DisplayTechnology.UNKNOWN, DisplayDriving.TCON,  DisplayColors.BLACK_WHITE_RED, RFTechnology.UNKNONW, PowerSource.UNKNOWN, 0xF, Page.REGISTRATION, Page.RESET, 0, true);

    /**
     * Only stored and returned by isHidden. Nothing in this type uses it.
     */
    private final boolean hidden;
    private final String name;
    private final int displayWidth;
    private final int displayHeight;
    private final int displayDpi;
    private final DisplayColors displayColors;
    private final DisplayTechnology displayTechnology;
    private final DisplayDriving displayDriving;
    private final RFTechnology rfTechnology;
    private final PowerSource powerSource;
    /**
     * Includes the registration and reset pages, so it is always at least 2.
     */
    private final int pageCount;
    private final Page registrationPage;
    private final Page resetPage;
    /**
     * Always 0, 90, 180 or 270, as enforced by the constructor.
     */
    private final int imageRotation;
    private final boolean compressionAllowed;
    /**
     * Built from the varargs. Duplicate features collapse into one entry, and no arguments give an
     * empty set.
     */
    private final Set<HardwareFeature> hardwareFeatures;


    public enum DisplayTechnology {
        UNKNOWN,
        E_INK_V110,
        E_INK_SPECTRA,
        DTP_LCD,
        E_INK_SEGMENTED,
        LCD_SEGMENTED
    }

    /**
     * UNKNONW is used only by UNKNOWN. Every other constant uses CC251X.
     */
    public enum RFTechnology {
        UNKNONW,
        CC251X,

    }

    /**
     * PHOTOVOLTAICS appears only on SOLAR_200 and SOLAR_270.
     */
    public enum PowerSource {
        UNKNOWN,
        BATTERY,
        PHOTOVOLTAICS
    }

    /**
     * Checked through hasHardwareFeatures and getHardwareFeatures.
     */
    public enum HardwareFeature {
        NFC,
        BUTTONS
    }

    /**
     * Runs once per constant during enum class initialisation. An IllegalArgumentException thrown
     * here surfaces as an ExceptionInInitializerError on first use of LabelType.
     */
    private LabelType(boolean hidden, String name, final int displayWidth,
                      final int displayHeight, final int displayDpi,
                      final DisplayTechnology displayTechnology,
                      final DisplayDriving displayDriving,
                      final DisplayColors displayColors,
                      final RFTechnology rfTechnology,
                      final PowerSource powerSource,
                      final int pageCount,
                      final Page registrationPage,
                      final Page resetPage,
                      final int imageRotation,
                      final boolean compressionAllowed,
                      final HardwareFeature... hardwareFeatures) {
        // Registration and reset pages each take one page, and getAvailablePageCount subtracts
        // both, so fewer than 2 would give a negative count.
        if(pageCount < 2)
            throw new IllegalArgumentException("Page count must be at least 2");
        // Only quarter turns are accepted. For example, 45 throws, while 270 passes.
        if(imageRotation != 0 && imageRotation != 90 && imageRotation != 180 && imageRotation != 270)
            throw new IllegalArgumentException("Invalid rotation");
        // store properties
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

        // hardware features
        this.hardwareFeatures = new HashSet<>(Arrays.asList(hardwareFeatures));
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Not unique. For example, "G1 2.7" is shared by several constants and "S-Tag HF" by two.
     * Lookups go through the constant name in fromString instead.
     */
    public String getName() {
        return name;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDisplayDpi() {
        return displayDpi;
    }

    public DisplayTechnology getDisplayTechnology() {
        return displayTechnology;
    }

    public DisplayDriving getDisplayDriving() {
        return displayDriving;
    }

    public DisplayColors getDisplayColors() {
        return displayColors;
    }

    /**
     * Delegates to DisplayColors, so all constants with the same colour setting report the same
     * raw image type.
     */
    public RawImageType getRawImageType() {
        return displayColors.getRawImageType();
    }

    /**
     * Also taken from DisplayColors, so it changes only with the colour setting.
     */
    public ColorMapping[] getColorMappings() {
        return displayColors.getColorMappings();
    }

    public RFTechnology getRfTechnology() {
        return rfTechnology;
    }

    public PowerSource getPowerSource() {
        return powerSource;
    }

    /**
     * For example, 0xF (15) gives 13, 0xE (14) gives 12 and 0xA (10) gives 8.
     */
    public int getAvailablePageCount() {
        // subtract registration and reset page
        return pageCount - 2;
    }

    /**
     * Total including the registration and reset pages. Use getAvailablePageCount for the usable
     * count.
     */
    public int getPageCount() {
        return pageCount;
    }

    public Page getRegistrationPage() {
        return registrationPage;
    }

    public Page getResetPage() {
        return resetPage;
    }

    /**
     * Degrees, as stored per constant.
     */
    public int getImageRotation() {
        return imageRotation;
    }

    /**
     * The turn that undoes getImageRotation: 90 gives 270, 270 gives 90 and 180 gives 180. A
     * rotation of 0 gives 360, a full turn rather than 0.
     */
    public int getRestoreImageRotation() {
        return 360 - imageRotation;
    }

    /**
     * True only for 180. This covers every *_FLIPPED constant and also SOLAR_200 and
     * BATTERY_740_RED.
     */
    public boolean isFlipImage() { return imageRotation == 180; }

    /**
     * True for 90 or 270. For example, BATTERY_220 is 90 and BATTERY_450 is 270.
     */
    public boolean isTwistedImage() { return (imageRotation == 90 || imageRotation == 270); }

    /**
     * True only for BATTERY_SEGMENTED and STAG_256, the two constants using these technologies.
     */
    public boolean isSegmented() {
        return displayTechnology == DisplayTechnology.E_INK_SEGMENTED || displayTechnology == DisplayTechnology.LCD_SEGMENTED;
    }

    /**
     * Compares identity, so it is true for whatever fromString returned on a failed lookup.
     */
    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    /**
     * Returns a read-only view. Callers get UnsupportedOperationException if they try to change
     * it.
     */
    public Set<HardwareFeature> getHardwareFeatures() {
        return Collections.unmodifiableSet(hardwareFeatures);
    }

    /**
     * Plain set membership. A null argument returns false because HashSet allows null lookups.
     */
    public boolean hasHardwareFeatures(final HardwareFeature hardwareFeature) {
        return hardwareFeatures.contains(hardwareFeature);
    }

    /**
     * Case-sensitive match on the constant name. For example, "BATTERY_420" resolves, while
     * "battery_420" or a display name such as "G1 4.2" returns UNKNOWN. A null name throws
     * NullPointerException inside valueOf, which is also caught and yields UNKNOWN.
     */
    public static LabelType fromString(final String name) {
        try {
            return valueOf(name);
        } catch (final Exception exc) {
            return UNKNOWN;
        }
    }

    /**
     * False only for BATTERY_SEGMENTED, SES_GTAG_6, STAG_256 and TESTBOX_270.
     */
    public boolean isCompressionAllowed() {
        return compressionAllowed;
    }

}
