/*
 * Catalogues every supported shelf label type as an enum constant with fixed display, radio,
 * power, page and rotation attributes, all set once through a validating constructor. Callers read
 * these through getters, and some values are derived from the stored fields: the usable page
 * count, the rotation that restores an image, and the flip and twist flags. fromString turns a
 * constant name into a type and falls back to UNKNOWN instead of throwing. The only collection
 * held, the hardware feature set, is copied at construction and exposed only read-only.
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
 * Electronic shelf label types with hardware specific features
 */
public enum LabelType {

    /**
     * Arguments follow the constructor order: hidden flag, display name, width, height, dpi,
     * technology, driving, colors, RF technology, power source, page count, registration page,
     * reset page, rotation and compression flag. No constant passes trailing hardware features, so
     * every feature set is empty and hasHardwareFeatures(NFC) returns false for all of them.
     */
    BATTERY_144(true, "G1 1.4", 128, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 0, true),
    /**
     * Each FLIPPED entry matches its unflipped counterpart except for rotation 180, which makes
     * isFlipImage true and getRestoreImageRotation return 180.
     */
    BATTERY_144_FLIPPED(true, "G1 1.4", 128, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 180, true),
    BATTERY_190(true, "G1 1.9", 144, 128, 102, DisplayTechnology.E_INK_V110,  DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 0, true),
    /**
     * A page count of 10 leaves getAvailablePageCount at 8, against 13 for the types that declare
     * 15.
     */
    BATTERY_200(true, "G1 2.0", 200, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 0, true),
    BATTERY_200_FLIPPED(true, "G1 2.0", 200, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 180, true),
    BATTERY_270_FLIPPED(true, "G1 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 180, true),
    BATTERY_441_FLIPPED(true, "G1 4.4", 400, 300, 113, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, 180, true),
    BATTERY_441_SPECTRA(true, "G1 4.4 Spectra Prototype", 400, 300, 113, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.PAGE_12, Page.PAGE_13, 0, true),
    BATTERY_740_FLIPPED(true, "G1 7.4", 480, 800, 126, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, 180, true),
    BATTERY_1020(true, "G1 10.2", 1024, 1280, 160, DisplayTechnology.E_INK_V110, DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 0, true),
    BATTERY_1020_FLIPPED(true, "G1 10.2", 1024, 1280, 160, DisplayTechnology.E_INK_V110, DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 180, true),
    SOLAR_200(true, "G1 2.0 Solar", 200, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.PHOTOVOLTAICS, 15, Page.REGISTRATION, Page.RESET, 180, true),
    SOLAR_270(true, "G1 2.7 Solar", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.PHOTOVOLTAICS, 15, Page.REGISTRATION, Page.RESET, 0, true),
    /**
     * Declares a height of 1 and a dpi of 0 and disallows compression, and it is the only constant
     * for which isSegmented returns true.
     */
    BATTERY_SEGMENTED(true, "Segmented", 128, 1, 0, DisplayTechnology.E_INK_SEGMENTED, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 0, false),
    SES_GTAG_6(true, "SES G-tag 6+ HF", 256, 128, 127, DisplayTechnology.DTP_LCD, DisplayDriving.DC2_COMPRESSED, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 0, false),

    /**
     * From here on most types are declared with hidden set to false. TESTBOX_270 and UNKNOWN are
     * declared with true.
     */
    BATTERY_270(false, "G1 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 0, true),
    BATTERY_270_BILLA(false, "Storeco Saver 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 0, true),
    BATTERY_441(false, "G1 4.4", 400, 300, 113, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, 0, true),
    BATTERY_740(false, "G1 7.4", 480, 800, 126, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, 0, true),
    /**
     * Rotation 90 makes isTwistedImage true and getRestoreImageRotation return 270.
     */
    BATTERY_220_RED(false, "G1 2.2 red", 212, 104, 111, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 90, true),
    BATTERY_270_RED(false, "G1 2.7 red", 264, 176, 117, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 270, true),
    BATTERY_441_RED(false, "G1 4.4 red", 400, 300, 113, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 0, true),
    BATTERY_740_RED(false, "G1 7.4 red", 480, 800, 126, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, 180, true),
    TESTBOX_270(true, "Testbox", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, 0, false),
    /**
     * Its zero dimensions are never checked, and a page count of 15 passes the constructor's
     * minimum, so this fallback constructs like any other type.
     */
    UNKNOWN(true, "Unknown label type", 0, 0, 0, DisplayTechnology.UNKNOWN, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.UNKNONW, PowerSource.UNKNOWN, 15, Page.REGISTRATION, Page.RESET, 0,true),
    ;

    public enum DisplayTechnology {
        UNKNOWN, E_INK_V110, E_INK_SPECTRA, DTP_LCD, E_INK_SEGMENTED
    }

    public enum RFTechnology {
        UNKNONW, CC251X
    }

    public enum PowerSource {
        UNKNOWN, BATTERY, PHOTOVOLTAICS
    }

    public enum HardwareFeature {
        NFC
    }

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
     * Includes two pages that getAvailablePageCount leaves out, so the constructor insists on at
     * least 2.
     */
    private final int pageCount;
    private final Page registrationPage;
    private final Page resetPage;
    /**
     * Rotation in degrees, limited by the constructor to 0, 90, 180 or 270.
     */
    private final int imageRotation;
    private final boolean compressionAllowed;
    /**
     * A private HashSet filled in the constructor, so it is not tied to the varargs array passed
     * in.
     */
    private final Set<HardwareFeature> hardwareFeatures;

    LabelType(boolean hidden, String name, int displayWidth, int displayHeight, int displayDpi, DisplayTechnology displayTechnology, DisplayDriving displayDriving, DisplayColors displayColors, RFTechnology rfTechnology, PowerSource powerSource, int pageCount, Page registrationPage, Page resetPage, int imageRotation, boolean compressionAllowed, HardwareFeature... hardwareFeatures) {
        // Constants are built during static initialisation, so a throw here makes the whole enum
        // fail to initialise (ExceptionInInitializerError) the first time it is used, not just the
        // bad constant.
        if (pageCount < 2) {
            throw new IllegalArgumentException("Page count must be at least 2");
        }
        // Only quarter turns are accepted, which keeps isFlipImage, isTwistedImage and
        // getRestoreImageRotation covering every stored value.
        if (imageRotation != 0 && imageRotation != 90 && imageRotation != 180 && imageRotation != 270) {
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
        // With no features passed, the varargs array is empty and the set starts out empty.
        this.hardwareFeatures = new HashSet<>(Arrays.asList(hardwareFeatures));
    }

    public boolean isHidden() {
        return hidden;
    }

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
     * Delegates to the DisplayColors value, so every type that shares a color scheme shares its
     * raw image type.
     */
    public RawImageType getRawImageType() {
        return displayColors.getRawImageType();
    }

    /**
     * Also delegates to DisplayColors and returns whatever array that value provides.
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
     * Subtracts the two reserved pages from the total, e.g. 15 gives 13 and 14 gives 12. The
     * constructor check keeps the result from going negative.
     */
    public int getAvailablePageCount() {
        return pageCount - 2;
    }

    public int getPageCount() {
        return pageCount;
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
     * Computes 360 minus the stored rotation: 90 gives 270, 180 gives 180, 270 gives 90, and 0
     * gives 360 rather than 0.
     */
    public int getRestoreImageRotation() {
        return 360 - imageRotation;
    }

    /**
     * True only for 180. Quarter turns are reported by isTwistedImage, and 0 satisfies neither
     * method.
     */
    public boolean isFlipImage() {
        return imageRotation == 180;
    }

    /**
     * True for 90 and 270, the rotations that swap the image's width and height.
     */
    public boolean isTwistedImage() {
        return imageRotation == 90 || imageRotation == 270;
    }

    /**
     * Decided by display technology alone, not by the constant's name.
     */
    public boolean isSegmented() {
        return displayTechnology == DisplayTechnology.E_INK_SEGMENTED;
    }

    /**
     * An identity check, so it holds only for the UNKNOWN constant itself and not for other types
     * with unknown attributes.
     */
    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    /**
     * Returns a read-only view of the internal set, so callers cannot change a constant's features
     * through it.
     */
    public Set<HardwareFeature> getHardwareFeatures() {
        return Collections.unmodifiableSet(hardwareFeatures);
    }

    public boolean hasHardwareFeatures(HardwareFeature hardwareFeature) {
        return hardwareFeatures.contains(hardwareFeature);
    }

    /**
     * Matches the enum constant name exactly and case-sensitively, not the display name field. For
     * example, "BATTERY_200" resolves, while "G1 2.0" or "battery_200" yields UNKNOWN. The
     * IllegalArgumentException for an unmatched name and the NullPointerException for null are
     * both caught here.
     */
    public static LabelType fromString(String name) {
        try {
            return valueOf(name);
        } catch (Exception exc) {
            return UNKNOWN;
        }
    }

    /**
     * False only for BATTERY_SEGMENTED, SES_GTAG_6 and TESTBOX_270. Every other constant allows
     * compression.
     */
    public boolean isCompressionAllowed() {
        return compressionAllowed;
    }

}
