/*
 * Static, stateless helpers that bridge the toolkit's barcode classes and Barcode4J. They hold the
 * element names and values of Barcode4J's Avalon configuration, build configuration elements, map
 * toolkit enums to Barcode4J strings, measure and rasterise barcodes, and do the millimetre
 * arithmetic for sizing. Barcode1D.render calls them in a fixed order: getBarcode4JDimension to
 * measure, calcHeight and calcModuleWidth with calcPixelsPerModule to correct the size, then
 * getBarcode4JCode to draw at DEFAULT_DPI. Lengths passed to and returned from the sizing helpers
 * are in millimetres, except calcPixelsPerModule, which returns pixels. The constructor is
 * private, so the class is never instantiated.
 */
package at.draverel.toolkit.barcode;

import at.draverel.toolkit.barcode.specific.DataMatrixCode;
import at.draverel.toolkit.math.Conversion;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.BarcodeGenerator;
import org.krysalis.barcode4j.BarcodeUtil;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;

public class BarcodeUtils {
    /**
     * Element names used when building Barcode4J configuration trees.
     */
    public static final String B4J_BARCODE               = "barcode";
    public static final String B4J_MODULE_WIDTH          = "module-width";
    public static final String B4J_HEIGHT                = "height";
    public static final String B4J_HUMAN_READABLE        = "human-readable";
    public static final String B4J_BEARER_BAR_WIDTH      = "bearer-bar-width";
    public static final String B4J_BEARER_BOX            = "bearer-box";
    public static final String B4J_WIDE_FACTOR           = "wide-factor";
    public static final String B4J_PLACEMENT             = "placement";
    public static final String B4J_QUIET_ZONE            = "quiet-zone";
    /**
     * Has the same string as B4J_QUIET_ZONE, so both produce an element with the same name.
     */
    public static final String B4J_VERTICAL_QUIET_ZONE   = "quiet-zone";
    public static final String B4J_ROW_HEIGHT            = "row-height";
    public static final String B4J_COLUMNS               = "columns";
    public static final String B4J_MIN_COLUMNS           = "min-columns";
    public static final String B4J_MAX_COLUMNS           = "max-columns";
    public static final String B4J_MIN_ROWS              = "min-rows";
    public static final String B4J_MAX_ROWS              = "max-rows";
    public static final String B4J_EC_LEVEL              = "ec-level";
    public static final String B4J_WIDTH_TO_HEIGHT_RATIO = "width-to-height-ratio";
    public static final String B4J_DISPLAY_START_STOP     = "display-start-stop";
    public static final String B4J_DISPLAY_CHECKSUM      = "display-checksum";
    public static final String B4J_CHECKSUM              = "checksum";
    public static final String B4J_INTERCHAR_GAP_WIDTH   = "interchar-gap-width";
    public static final String B4J_EXTENDED_CHARSET      = "extended-charset";
    public static final String B4J_CODESETS              = "codesets";
    public static final String B4J_TEMPLATE              = "template";
    public static final String B4J_OMIT_BRACKETS         = "omit-brackets";
    public static final String B4J_SHAPE                 = "shape";
    public static final String B4J_MIN_SYMBOL_SIZE       = "min-symbol-size";
    public static final String B4J_MAX_SYMBOL_SIZE       = "max-symbol-size";
    /**
     * Values for checksum modes and for boolean or enabled settings.
     */
    public static final String B4J_AUTO             = "auto";
    public static final String B4J_ADD              = "add";
    public static final String B4J_IGNORE           = "ignore";
    public static final String B4J_CHECK            = "check";
    public static final String B4J_ENABLED          = "enabled";
    public static final String B4J_TRUE             = "true";
    public static final String B4J_FALSE            = "false";
    /**
     * Placement values for human-readable text.
     */
    public static final String B4J_NONE    = "none";
    public static final String B4J_BOTTOM  = "bottom";
    public static final String B4J_TOP     = "top";
    public static final String B4J_FONT_NAME = "font-name";
    public static final String B4J_FONT_SIZE = "font-size";
    /**
     * Values for the DataMatrix shape setting, produced by shapeToB4JString.
     */
    public static final String B4J_FORCE_NONE      = "force-none";
    public static final String B4J_FORCE_RECTANGLE = "force-rectangle";
    public static final String B4J_FORCE_SQUARE    = "force-square";
    /**
     * Unit suffixes for Barcode4J length values.
     */
    public static final String B4J_MW = "mw";
    public static final String B4J_MM = "mm";
    public static final String B4J_PT = "pt";

    /** The default DPI used for the creation of barcodes */
    public static final int DEFAULT_DPI = 152;

    private BarcodeUtils() {
    }

    /**
     * Uses DEFAULT_DPI, a one-bit binary image, no anti-aliasing and no rotation; Barcode1D.render
     * draws through this overload.
     */
    public static BarcodeImage getBarcode4JCode(String message, Configuration configuration)
            throws ConfigurationException, org.krysalis.barcode4j.BarcodeException, IOException {
        return getBarcode4JCode(message, DEFAULT_DPI, BufferedImage.TYPE_BYTE_BINARY, false, 0, configuration);
    }

    public static BarcodeImage getBarcode4JCode(String message, int dpi, int imageType, boolean antiAliasing, int rotation,
                                                Configuration configuration) throws ConfigurationException, org.krysalis.barcode4j.BarcodeException,
            IOException {
        // Only this method rejects null or empty content; getBarcode4JDimension passes any message
        // straight to Barcode4J.
        if (message == null || message.length() == 0) {
            throw new org.krysalis.barcode4j.BarcodeException("Barcode content is not allowed to be empty");
        }
        // A new generator is built from the configuration on each call. finish completes the
        // drawing before getBufferedImage takes the image. The returned BarcodeImage keeps the
        // provider's dimensions and the dpi alongside the image.
        BarcodeGenerator generator = BarcodeUtil.getInstance().createBarcodeGenerator(configuration);
        BitmapCanvasProvider provider = new BitmapCanvasProvider(dpi, imageType, antiAliasing, rotation);
        generator.generateBarcode(provider, message);
        provider.finish();
        BufferedImage barcodeImage = provider.getBufferedImage();
        return new BarcodeImage(barcodeImage, provider.getDimensions(), dpi);
    }

    /**
     * Measures without rasterising, so Barcode1D can size the barcode before drawing it; the
     * dimension is in millimetres.
     */
    public static BarcodeDimension getBarcode4JDimension(String message, Configuration configuration) throws ConfigurationException, IOException, org.krysalis.barcode4j.BarcodeException {
        BarcodeGenerator generator = BarcodeUtil.getInstance().createBarcodeGenerator(configuration);
        BarcodeDimension dimension = generator.calcDimensions(message);
        return dimension;
    }

    /**
     * Attributes are read as name and value pairs and applied only when their count is even and at
     * least two; {"unit", "mm"} sets unit to mm. An odd count such as {"unit"} prints a warning
     * and sets none. Null or empty arrays set none silently. The element's value is always set.
     */
    public static Configuration getBarcode4JConfigurationElement(String name, String value, String... attributes) {
        DefaultConfiguration configurationElement = new DefaultConfiguration(name);
        configurationElement.setValue(value);
        if (attributes != null && attributes.length > 1 && attributes.length % 2 == 0) {
            for (int i = 0; i < attributes.length - 1; i += 2) {
                configurationElement.setAttribute(attributes[i], attributes[i + 1]);
            }
        } else if (attributes != null && attributes.length % 2 != 0) {
            System.out.println("Warning: Invalid attribute array, attributes will be ignored.");
        }
        return configurationElement;
    }

    /**
     * Any unmatched case keeps the default ignore. A null argument throws a NullPointerException
     * from the enum switch.
     */
    public static String checksumModeToB4JString(Barcode1D.ChecksumMode checksumMode) {
        String checksumModeString = BarcodeUtils.B4J_IGNORE;
        switch (checksumMode) {
            case ADD:
                checksumModeString = BarcodeUtils.B4J_ADD;
                break;
            case CHECK:
                checksumModeString = BarcodeUtils.B4J_CHECK;
                break;
            case IGNORE:
                checksumModeString = BarcodeUtils.B4J_IGNORE;
                break;
            case AUTO:
                checksumModeString = BarcodeUtils.B4J_AUTO;
                break;
        }
        return checksumModeString;
    }

    /**
     * Defaults to force-none, and a null shape throws a NullPointerException from the enum switch.
     */
    public static String shapeToB4JString(DataMatrixCode.Shape shape) {
        String shapeString = B4J_FORCE_NONE;
        switch (shape) {
            case NONE:
                shapeString = BarcodeUtils.B4J_FORCE_NONE;
                break;
            case RECTANGLE:
                shapeString = BarcodeUtils.B4J_FORCE_RECTANGLE;
                break;
            case SQUARE:
                shapeString = BarcodeUtils.B4J_FORCE_SQUARE;
                break;
        }
        return shapeString;
    }

    /**
     * Calculates the required width (In millimeters) of one barcode module to reach a total width of {@code totalWidth}
     *
     * @param totalWidth         the required total width (quiet zone included)
     * @param quietZoneFactor    the factor of the quiet zone (Defines how many modules of the quiet zone must be in one quiet zone region)
     * @param initialDimension   the initial dimension (Dimension of the barcode calculated with BarcodeUtils#getBarcode4JDimension())
     * @param initialModuleWidth the width of one module in mm. Affects {@code initialDimension}
     * @return the required width of one module in mm to reach a total barcode width of {@code totalWidth}
     * @see BarcodeUtils#calcHeight(double, org.krysalis.barcode4j.BarcodeDimension)
     */
    public static double calcModuleWidth(double totalWidth, int quietZoneFactor, BarcodeDimension initialDimension, double initialModuleWidth) throws ConfigurationException, org.krysalis.barcode4j.BarcodeException, IOException, org.krysalis.barcode4j.BarcodeException {
        // The quiet zone is counted on both sides as factor modules each. Any difference between
        // Barcode4J's reported total and code plus that quiet zone is treated as a fixed part that
        // does not scale. The module is scaled by the ratio of the remaining target width to the
        // scalable part. Example: module 0.2, factor 10 gives a 4 mm quiet zone, and with a 20 mm
        // code and a reported 24 mm total, a 48 mm target yields 0.4. If code width and quiet zone
        // are both zero, the division is infinite or NaN.
        double initialQuietZoneWidth = 2 * initialModuleWidth * quietZoneFactor;
        double initialCodeWidth = initialDimension.getWidth();
        double initialTotalWidth = initialDimension.getWidthPlusQuiet();
        double initialWidthPlusQuiet = initialQuietZoneWidth + initialCodeWidth;

        return initialModuleWidth * ((totalWidth - (initialTotalWidth - initialWidthPlusQuiet)) / initialWidthPlusQuiet);
    }

    /**
     * Calculates the number of pixels per barcode module
     *
     * @param moduleWidth the width of the module
     * @return the number of pixels per module
     * @see BarcodeUtils#calcModuleWidth(double, int, org.krysalis.barcode4j.BarcodeDimension, double)
     */
    public static double calcPixelsPerModule(double moduleWidth) {
        // The result is fractional, and render floors it to a whole pixel count.
        return Conversion.getPixelCountForDistanceInMM(DEFAULT_DPI, moduleWidth);
    }

    /**
     * Calculates the required height for a barcode
     * Usually it is best to simply use initialHeight as desired height, however for some barcodes
     * the barcode height must be scaled dynamically.
     *
     * @param initialHeight    the height to fit
     * @param initialDimension the barcode dimensions using {@code initialHeight}
     * @return the required height for the barcode
     */
    public static double calcHeight(double initialHeight, BarcodeDimension initialDimension)
            throws ConfigurationException, org.krysalis.barcode4j.BarcodeException, IOException {
        // The requested height is reduced by whatever the measured total adds to it, assuming that
        // extra stays fixed. For example, 20 with a measured 24 gives 16, and 20 with a measured
        // 18 gives 22. If the measured total exceeds twice the request, the result is negative.
        return initialHeight + (initialHeight - initialDimension.getHeightPlusQuiet());
    }

    /**
     * Builds a human-readable element holding only placement none, with no font settings.
     */
    public static DefaultConfiguration createBasicDisabledHumanReadableConfiguration() {
        DefaultConfiguration hrConf = new DefaultConfiguration(B4J_HUMAN_READABLE);
        hrConf.addChild(getBarcode4JConfigurationElement(B4J_PLACEMENT, B4J_NONE));
        return hrConf;
    }

    /**
     * The size is written with a pt suffix, so 6 becomes 6pt. The font name is passed as given,
     * and a null placement throws a NullPointerException from the switch.
     */
    public static DefaultConfiguration createBasicHumanReadableConfiguration(int fontSizePt,
                                                                                String fontName, Barcode1D.HumanReadablePlacement humanReadablePlacement) {
        DefaultConfiguration hrConf = new DefaultConfiguration(B4J_HUMAN_READABLE);
        String placement = B4J_NONE;
        switch (humanReadablePlacement) {
            case BOTTOM:
                placement = B4J_BOTTOM;
                break;
            case TOP:
                placement = B4J_TOP;
                break;
            case NONE:
                placement = B4J_NONE;
                break;
        }
        hrConf.addChild(getBarcode4JConfigurationElement(B4J_PLACEMENT, placement));
        hrConf.addChild(getBarcode4JConfigurationElement(B4J_FONT_SIZE, fontSizePt + "pt"));
        hrConf.addChild(getBarcode4JConfigurationElement(B4J_FONT_NAME, fontName));
        return hrConf;
    }
}
