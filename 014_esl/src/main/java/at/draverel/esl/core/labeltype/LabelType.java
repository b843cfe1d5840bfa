/*
 * Catalog of label models, where each constant fixes display size and dpi, how pixels are colored
 * (DisplayColors) and reordered for the panel (DisplayDriving), radio and power source, the total
 * page count with its registration and reset pages, and flags for flipping, compression and
 * visibility. getRawImageType and getColorMappings forward to the DisplayColors value. Each
 * constructor call runs while the enum loads, so one constant with fewer than two pages makes the
 * whole enum fail to load. No constant passes hardware features, so every feature set is empty.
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
     * Fallback returned by fromString; zero width, height and dpi describe no real display.
     */
    UNKNOWN(true, "Unknown label type", 0, 0, 0, DisplayTechnology.UNKNOWN, DisplayDriving.UNKNOWN, DisplayColors.UNKNOWN, RFTechnology.UNKNONW, PowerSource.UNKNOWN, 15, Page.REGISTRATION, Page.RESET, false, true),

    /**
     * With COG driving a 128 pixel line is handled as 128 / 8 = 16 bytes, so pixels past the last
     * whole byte of a line are not converted.
     */
    BATTERY_144(true, "G1 1.4", 128, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, false, true),
    /**
     * Each FLIPPED constant repeats its base constant except flipImage and, for some, the hidden
     * flag; the shared name cannot tell them apart.
     */
    BATTERY_144_FLIPPED(true, "G1 1.4", 128, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, true, true),
    BATTERY_190(true, "G1 1.9", 144, 128, 102, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, false, true),
    BATTERY_200(false, "G1 2.0", 200, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, false, true),
    BATTERY_200_FLIPPED(false, "G1 2.0", 200, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, true, true),
    BATTERY_270(false, "G1 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, false, true),
    BATTERY_270_FLIPPED(false, "G1 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, true, true),
    BATTERY_270_BILLA(false, "Sample Market 2.7", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, false, true),
    /**
     * TCON overrides no conversion, so these types pass image bytes through unchanged.
     */
    BATTERY_441(false, "G1 4.4", 400, 300, 113, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, false, true),
    BATTERY_441_FLIPPED(true, "G1 4.4", 400, 300, 113, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, true, true),
    /**
     * Spectra types use BLACK_WHITE_RED, giving two color mappings and a lined-up image layout
     * instead of one binary plane.
     */
    BATTERY_441_SPECTRA(true, "G1 4.4 Spectra", 400, 300, 113, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.PAGE_12, Page.PAGE_13, false, true),
    BATTERY_740(false, "G1 7.4", 480, 800, 126, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, false, true),
    BATTERY_740_FLIPPED(true, "G1 7.4", 480, 800, 126, DisplayTechnology.E_INK_V110, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 14, Page.PAGE_12, Page.PAGE_13, true, true),
    /**
     * Reserved pages are set per constant, not derived from pageCount: this type has 15 pages like
     * BATTERY_441_SPECTRA but uses REGISTRATION and RESET rather than PAGE_12 and PAGE_13.
     */
    BATTERY_740_SPECTRA(true, "G1 7.4 Spectra", 480, 800, 126, DisplayTechnology.E_INK_SPECTRA, DisplayDriving.TCON, DisplayColors.BLACK_WHITE_RED, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, false, true),
    BATTERY_1020(false, "G1 10.2", 1024, 1280, 160, DisplayTechnology.E_INK_V110, DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, false, true),
    BATTERY_1020_FLIPPED(true, "G1 10.2", 1024, 1280, 160, DisplayTechnology.E_INK_V110, DisplayDriving.TCON_1020, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, true, true),

    SOLAR_200(true, "G1 2.0 Solar", 200, 96, 111, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.PHOTOVOLTAICS, 15, Page.REGISTRATION, Page.RESET, true, true),
    SOLAR_270(true, "G1 2.7 Solar", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.COG, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.PHOTOVOLTAICS, 15, Page.REGISTRATION, Page.RESET, false, true),

    /**
     * The only E_INK_SEGMENTED constant, so isSegmented is true only here; height 1 and dpi 0 do
     * not describe a pixel matrix.
     */
    BATTERY_SEGMENTED(true, "Segmented", 128, 1, 0, DisplayTechnology.E_INK_SEGMENTED, DisplayDriving.TCON, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, false, false),

    /**
     * compressionAllowed is independent of DisplayDriving: this type is DC2-compressed by its
     * driving yet has the flag set to false.
     */
    SES_GTAG_6(true, "SES G-tag 6+ HF", 256, 128, 127, DisplayTechnology.DTP_LCD, DisplayDriving.DC2_COMPRESSED, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 15, Page.REGISTRATION, Page.RESET, false, false),

    /**
     * UNKNOWN driving leaves image bytes unchanged in both directions.
     */
    TESTBOX_270(true, "Testbox", 264, 176, 117, DisplayTechnology.E_INK_V110, DisplayDriving.UNKNOWN, DisplayColors.MONOCHROM, RFTechnology.CC251X, PowerSource.BATTERY, 10, Page.PAGE_8, Page.PAGE_9, false, false);

    private final boolean hidden;
    /**
     * Not unique across constants; fromString matches the constant name, not this text.
     */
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
     * Includes the registration and reset pages, so 15 gives 13 available pages.
     */
    private final int pageCount;
    private final Page registrationPage;
    private final Page resetPage;
    private final boolean flipImage;
    private final boolean compressionAllowed;
    /**
     * Exposed only as an unmodifiable view or a membership test, so callers cannot change a
     * constant's features.
     */
    private final Set<HardwareFeature> hardwareFeatures;

    public enum DisplayTechnology {
        UNKNOWN, E_INK_V110, E_INK_SPECTRA, DTP_LCD, E_INK_SEGMENTED
    }

    public enum RFTechnology {
        UNKNONW, CC251X;
    }

    public enum PowerSource {
        UNKNOWN, BATTERY, PHOTOVOLTAICS;
    }

    public enum HardwareFeature {
        NFC
    }

    private LabelType(boolean hidden, String name, int displayWidth, int displayHeight, int displayDpi, DisplayTechnology displayTechnology, DisplayDriving displayDriving, DisplayColors displayColors, RFTechnology rfTechnology, PowerSource powerSource, int pageCount, Page registrationPage, Page resetPage, boolean flipImage, boolean compressionAllowed, HardwareFeature... hardwareFeatures) {
        // Keeps getAvailablePageCount, which subtracts the two reserved pages, from going below
        // zero.
        if (pageCount < 2) {
            throw new IllegalArgumentException("Page count must be at least 2");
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
        this.flipImage = flipImage;
        this.compressionAllowed = compressionAllowed;
        // Duplicate features collapse into one entry, and an empty argument list gives an empty
        // set.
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

    public RawImageType getRawImageType() {
        return displayColors.getRawImageType();
    }

    /**
     * For BLACK_WHITE_RED the order is black/white first, then red/white.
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

    public int getAvailablePageCount() {
        // two pages are reserved and not counted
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

    public boolean isFlipImage() {
        return flipImage;
    }

    public boolean isSegmented() {
        return displayTechnology == DisplayTechnology.E_INK_SEGMENTED;
    }

    /**
     * Identity check against UNKNOWN only; TESTBOX_270, despite UNKNOWN driving, returns false.
     */
    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    public Set<HardwareFeature> getHardwareFeatures() {
        return Collections.unmodifiableSet(hardwareFeatures);
    }

    public boolean hasHardwareFeatures(HardwareFeature hardwareFeature) {
        return hardwareFeatures.contains(hardwareFeature);
    }

    /**
     * valueOf needs the exact constant name, so "battery_144" or a display name such as "G1 1.4"
     * yields UNKNOWN; the NullPointerException valueOf throws for null is caught the same way.
     */
    public static LabelType fromString(String name) {
        try {
            return valueOf(name);
        } catch (Exception exc) {
            return UNKNOWN;
        }
    }

    public boolean isCompressionAllowed() {
        return compressionAllowed;
    }
}
