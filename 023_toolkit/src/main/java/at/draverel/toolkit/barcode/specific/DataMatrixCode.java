package at.draverel.toolkit.barcode.specific;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.barcode.Barcode;
import at.draverel.toolkit.barcode.BarcodeException;
import at.draverel.toolkit.barcode.BarcodeImage;
import at.draverel.toolkit.barcode.BarcodeRenderingResult;
import at.draverel.toolkit.barcode.BarcodeUtils;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.definition.TemplateNode;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.math.Conversion;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.krysalis.barcode4j.BarcodeDimension;

/**
 * This class represents a data matrix barcode and is an implementation of the abstract class Barcode. It's used for an
 * easier (but still configurable) creation of 2D data matrix codes.
 * 
 */
@TemplateElementType(type = TemplateNode.BARCODE_DATAMATRIX)
public class DataMatrixCode extends Barcode {

    /**
     * Name of the node under "barcode" that carries all data matrix settings in the configuration
     * built below.
     */
    private static final String B4J_IDENTIFIER = "datamatrix";

    /**
     * The possible Shape-values for the shape option.
     * 
     */
    public static enum Shape {
        /** No restrictions in data matrix barcode shape */
        NONE,
        /** Data matrix barcode shape is restricted to be a rectangle */
        RECTANGLE,
        /** Data matrix barcode shape is restricted to be a square */
        SQUARE;
    }

    /** The default shape of the data matrix barcode */
    public static final Shape DEFAULT_SHAPE = Shape.NONE;
    /**
     * The default minimum symbol size (width) of the data matrix barcode in number of modules horizontally.
     */
    public static final int DEFAULT_MIN_SYMBOL_SIZE_WIDTH = 1;
    /**
     * The default minimum symbol size (height) of the data matrix barcode in number of modules vertically.
     */
    public static final int DEFAULT_MIN_SYMBOL_SIZE_HEIGHT = 1;

    /**
     * The default maximum symbol size (width) of the data matrix barcode in number of modules horizontally. A value of 0
     * limits the symbol size to the available image area.
     */
    public static final int DEFAULT_MAX_SYMBOL_SIZE_WIDTH = 0;
    /**
     * The default maximum symbol size (height) of the data matrix barcode in number of modules vertically.
     */
    public static final int DEFAULT_MAX_SYMBOL_SIZE_HEIGHT = 1;

    /** The default padded value */
    public static final boolean DEFAULT_PADDED = false;

    /** Default quiet zone factor in multiples of module width */
    public static final int DEFAULT_QUIET_ZONE_FACTOR = 1;
    /** Default quiet zone enabled factor */
    public static final boolean DEFAULT_QUIET_ZONE_ENABLED = true;

    /** Default uniform scale */
    public static final int DEFAULT_SCALE = 1;
    /** Minimum uniform scale */
    private static final int MINIMUM_SCALE = 1;

    /** The default autoscale value */
    public static final boolean DEFAULT_AUTOSCALE = false;

    /** The delimiter between width and height for the dimension string */
    private static final String DIMENSION_DELIMITER = "x";

    /**
     * Creates a new DataMatrixCode with default values.
     * 
     */
    public DataMatrixCode() throws OptionException {
        super(DataMatrixCode.class);
    }

    /**
     * Creates a new DataMatrixCode with the given Map of options.
     * 
     * @param options The options
     */
    public DataMatrixCode(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /**
     * Never throws. A null message, a bad scale, an oversized symbol and any Exception all end in
     * an unsuccessful result, with details added to the status only when verbose is set. The scale
     * option may be changed as a side effect.
     */
    @Override
    public BarcodeRenderingResult render(String message, int maxWidthPx, int maxHeightPx) {
        ExecutionStatus status = new ExecutionStatus();
        // The result starts with an empty image of the full requested size, so early returns and
        // failed renders still carry an image.
        BarcodeRenderingResult result = new BarcodeRenderingResult(createEmptyImage(maxWidthPx, maxHeightPx), status);
        // A null message is rejected before any option is read.
        if (message == null) {
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException("Message to convert was null")));
            }
            result.setSuccessful(false);
            return result;
        }
        try {
            // Overall scalefactor of bar dimensions. In this case scalefactor is applied to bar-width (x-dimension)
            // only, since bar-height (y-dimension) won't be used by the data matrix barcode (Modules are quadratic)
            if (!isAutoscale()) {
                // A scale below 1 is written back as 1, so the option stays changed after this
                // call. The result is marked unsuccessful, but rendering still goes on at scale 1.
                if (getScale() < 1) {
                    setScale(MINIMUM_SCALE);

                    result.setSuccessful(false);
                    if (verbose) {
                        ExceptionElement exceptionElement = new ExceptionElement(new BarcodeException(
                            "Scale is set lower than 1"));
                        status.addElement(exceptionElement);
                    }
                }
            }
            // Bar-width in millimeters
            double moduleWidth = Conversion.getDisplaySizeInMM(152, getScale());
            BarcodeImage barcodeImage = null;
            BufferedImage image = null;
            // Autoscale first measures the symbol at the current scale. It then replaces the
            // stored scale option with the largest whole number of pixels per module that fits.
            if (isAutoscale()) { // Autoscale
                // The smaller of the two pixel limits bounds the stretched module width. It is
                // converted with the same factor of 152 as the module width, so both are in
                // millimeters.
                double maxSize = Conversion.getDisplaySizeInMM(152,
                    Math.min(maxWidthPx, maxHeightPx));
                BarcodeDimension initialDimension = BarcodeUtils.getBarcode4JDimension(message,
                    createBarcodeConfiguration(moduleWidth, maxWidthPx, maxHeightPx));
                double moduleWidthStretched = BarcodeUtils.calcModuleWidth(maxSize, getQuietZoneFactor(),
                    initialDimension, moduleWidth);
                // The stretched width is floored to whole pixels per module and never goes below
                // 1. For example, 3.7 pixels per module gives scale 3, and 0.4 gives 1.
                setScale((int) Math.max(1, Math.floor(BarcodeUtils.calcPixelsPerModule(moduleWidthStretched))));
                // The module width is recomputed from the integer scale, so the final render uses
                // that scale rather than the stretched width.
                moduleWidth = Conversion.getDisplaySizeInMM(152, getScale());
            }
            // The configuration is rebuilt with the updated scale, so the area-derived
            // max-symbol-size follows the new scale.
            barcodeImage = BarcodeUtils.getBarcode4JCode(message,
                createBarcodeConfiguration(moduleWidth, maxWidthPx, maxHeightPx));
            image = barcodeImage.getBarcodeImage();
            // Both directions are checked before clipping, so a symbol that is too wide and too
            // high gets both messages.
            boolean clip = false;
            if (barcodeImage.getBarcodeWidth() > maxWidthPx) {
                if (verbose) {
                    status.addElement(new ExceptionElement(new BarcodeException("Barcode is wider than allowed")));
                }
                clip = true;
            }
            if (barcodeImage.getBarcodeHeight() > maxHeightPx) {
                if (verbose) {
                    status.addElement(new ExceptionElement(new BarcodeException("Barcode is higher than allowed")));
                }
                clip = true;
            }
            // Clipping wins over padding. An oversized symbol is cut to at most maxWidthPx x
            // maxHeightPx and is never padded.
            if (clip) {
                result.setSuccessful(false);
                image = ImageUtils.clip(image, new Rectangle(Math.min(barcodeImage.getBarcodeWidth(), maxWidthPx), Math
                    .min(barcodeImage.getBarcodeHeight(), maxHeightPx)), 2);
            } else if (isPadded()) {
                // Padding places the symbol on a white binary canvas of exactly the requested
                // size. The early return keeps the unpadded image from replacing it below.
                BufferedImage wrapperImage = new BufferedImage(maxWidthPx, maxHeightPx, BufferedImage.TYPE_BYTE_BINARY);
                ImageUtils.fill(wrapperImage, Color.white);
                ImageUtils.overlay(wrapperImage, image);
                result.setImage(wrapperImage);
                return result;
            }
            // Without padding, the image keeps the symbol's own size, which may be smaller than
            // the limits.
            result.setImage(image);
        } catch (ConfigurationException e) {
            result.setSuccessful(false);
            if (verbose) {
                // Library exceptions are re-wrapped with their message and cause, so these
                // failures reach the status as toolkit BarcodeExceptions.
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (org.krysalis.barcode4j.BarcodeException e) {
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (IOException e) {
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (OptionException e) {
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (IllegalArgumentException e) {
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (BarcodeException e) {
            result.setSuccessful(false);
            if (verbose) {
                // This is already a toolkit exception, so it is added unchanged.
                status.addElement(new ExceptionElement(e));
            }
        } catch (Exception e) {
            // Catch-all, so no Exception escapes render. It is added to the status as it is.
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(e));
            }
        }
        // An unsuccessful result can still hold a rendered symbol, for example after a scale
        // correction.
        return result;
    }

    /**
     * Creates a new barcode configuration tree according to the current settings.
     * 
     * @param moduleWidth The module width or 1D element width in millimeters
     * @param maxWidthPx The maximum width of the barcode image in pixels
     * @param maxHeightPx The maximum height of the barcode image in pixels
     * @return The new Configuration
     * @throws BarcodeException if there was an error in between
     * @throws OptionException if the option values were not compatible with the B4J library
     */
    protected Configuration createBarcodeConfiguration(double moduleWidth, int maxWidthPx, int maxHeightPx)
            throws BarcodeException, OptionException {
        // Builds barcode > datamatrix > settings. Each setting is read from the options at call
        // time.
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
        // The double is concatenated directly, so 0.25 gives "0.25mm".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth
            + "mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("shape",
            BarcodeUtils.shapeToB4JString(getShape())));
        int minSymbolSizeWidth = getMinSymbolSizeWidth();
        int minSymbolSizeHeight = getMinSymbolSizeHeight();
        // If either minimum is 0 or negative, the pair is replaced by "1x1" and the other value is
        // dropped too.
        if (isZeroDimension(minSymbolSizeWidth, minSymbolSizeHeight)) {
            tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("min-symbol-size",
                "1" + DIMENSION_DELIMITER + "1"));
        } else {
            tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("min-symbol-size",
                minSymbolSizeWidth + DIMENSION_DELIMITER + minSymbolSizeHeight));
        }
        // The available area in modules at the current scale, rounded down. For example, 200
        // px at scale 3 gives 66.67, which rounds down to 66.
        int maxWidthModules = (int) Math.floor(((double) maxWidthPx) / getScale());
        int maxHeightModules = (int) Math.floor(((double) maxHeightPx) / getScale());
        int maxSymbolSizeWidth = getMaxSymbolSizeWidth();
        int maxSymbolSizeHeight = getMaxSymbolSizeHeight();
        // A non-positive maximum in either direction falls back to the area-derived size, such as
        // "66x66". Otherwise the configured pair is written, such as "20x20".
        if (isZeroDimension(maxSymbolSizeWidth, maxSymbolSizeHeight)) {
            tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("max-symbol-size",
                maxWidthModules + DIMENSION_DELIMITER + maxHeightModules));
        } else {
            tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("max-symbol-size",
                maxSymbolSizeWidth + DIMENSION_DELIMITER + maxSymbolSizeHeight));
        }
        // The quiet zone is given in module widths, so factor 1 gives "1mw". It is written even
        // when disabled, with enabled="false".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone", getQuietZoneFactor()
            + "mw", "enabled", isQuietZoneEnabled() ? "true" : "false"));
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    /**
     * Returns true if at least one of the given values is not greater than 0.
     * 
     * @param firstValue The first value to check
     * @param secondValue The second value to check
     * @return true if at least one of the two given values is not greater than 0
     */
    private boolean isZeroDimension(int firstValue, int secondValue) {
        // Negative values count the same as zero, and one non-positive value is enough to discard
        // the pair.
        return firstValue <= 0 || secondValue <= 0;
    }

    /**
     * Returns whether the quiet zone is enabled around the barcode.
     * 
     * @return whether the quiet zone is enabled around the barcode
     * @throws OptionException If the options are not set properly
     */
    public boolean isQuietZoneEnabled() throws OptionException {
        return optionContainer.getBooleanOptionValue("quietZoneEnabled");
    }

    /**
     * Sets whether the quiet zone is enabled around the barcode.
     * 
     * @param quietZoneEnabled true, if the quiet zone is enabled
     * @throws OptionException If the option is not set properly
     */
    public void setQuietZoneEnabled(boolean quietZoneEnabled) throws OptionException {
        optionContainer.setOption("quietZoneEnabled", quietZoneEnabled);
    }

    /**
     * Returns the quietZone factor that is applied to the barcode. That is, the multiplier that is applied to
     * the barcode's module width. The resulting factor determines the size of the quiet zone around the barcode.
     * 
     * @return the quiet zone factor
     * @throws OptionException if the option is not set properly
     */
    public int getQuietZoneFactor() throws OptionException {
        return optionContainer.getIntegerOptionValue("quietZoneFactor");
    }

    /**
     * Sets the quiet zone factor of the barcode. That is, the multiplier that is applied to the barcode's module width.
     * The resulting factor determines the size of the quiet zone around the barcode.
     * 
     * @param quietZoneFactor the quiet zone factor
     * @throws OptionException if the option is not set properly
     */
    public void setQuietZoneFactor(int quietZoneFactor) throws OptionException {
        optionContainer.setOption("quietZoneFactor", quietZoneFactor);
    }

    /**
     * Returns the uniform scale applied to the barcode image compared to the "design" size of the barcode.
     * 
     * @return the uniform scale applied to the barcode image compared to the "design" size of the barcode
     * @throws OptionException if the option is not set properly
     */
    public int getScale() throws OptionException {
        return optionContainer.getIntegerOptionValue("scale");
    }

    /**
     * Sets the uniform scale applied to the barcode image.
     * 
     * @param scale the uniform scale
     * @throws OptionException if the option is not set properly
     */
    public void setScale(int scale) throws OptionException {
        optionContainer.setOption("scale", scale);
    }

    /**
     * Padding only takes effect when the symbol fits. An oversized symbol is clipped instead.
     */
    public void setPadded(boolean padded) throws OptionException {
        optionContainer.setOption("padded", padded);
    }

    public boolean isPadded() throws OptionException {
        return optionContainer.getBooleanOptionValue("padded");
    }

    public void setAutoscale(boolean autoscale) throws OptionException {
        optionContainer.setOption("autoscale", autoscale);
    }

    /**
     * When true, render overwrites the scale option with the value it derives.
     */
    public boolean isAutoscale() throws OptionException {
        return optionContainer.getBooleanOptionValue("autoscale");
    }

    public Shape getShape() throws OptionException {
        return optionContainer.getShapeOptionValue("shape");
    }

    public void setShape(Shape shape) throws OptionException {
        optionContainer.setOption("shape", shape);
    }

    /**
     * Returns the minimum symbol size (width) in number of modules horizontally. A value not greater than 0 (in width
     * or height) results in a minimum symbol size of 1x1.
     * 
     * @return the minimum symbol size (width) in number of modules
     * @throws OptionException if the option is not set properly
     */
    public int getMinSymbolSizeWidth() throws OptionException {
        return optionContainer.getIntegerOptionValue("minSymbolSizeWidth");
    }

    /**
     * Returns the minimum symbol size (height) in number of modules vertically. A value not greater than 0 (in width
     * or height) results in a minimum symbol size of 1x1.
     * 
     * @return the minimum symbol size (height) in number of modules
     * @throws OptionException if the option is not set properly
     */
    public int getMinSymbolSizeHeight() throws OptionException {
        return optionContainer.getIntegerOptionValue("minSymbolSizeHeight");
    }

    /**
     * Sets the minimum symbol size as number of modules horizontally and vertically. If one of the values is not
     * greater than 0, a minimum symbol size of 1x1 is used.
     * 
     * @param width minimum symbol size (width) in number of modules
     * @param height minimum symbol size (height) in number of modules
     * @throws OptionException if the options are not set properly
     */
    public void setMinSymbolSize(int width, int height) throws OptionException {
        optionContainer.setOption("minSymbolSizeWidth", width);
        optionContainer.setOption("minSymbolSizeHeight", height);
    }

    /**
     * Returns the maximum symbol size (width) in number of modules. A value not greater than 0 (in width or height)
     * limits the symbol size to the available image area.
     * 
     * @return maximum symbol size (width) in number of modules
     * @throws OptionException if the option is not set properly
     */
    public int getMaxSymbolSizeWidth() throws OptionException {
        return optionContainer.getIntegerOptionValue("maxSymbolSizeWidth");
    }

    /**
     * Returns the maximum symbol size (height) in number of modules. A value not greater than 0 (in width or height)
     * limits the symbol size to the available image area.
     * 
     * @return maximum symbol size (height) in number of modules
     * @throws OptionException if the option is not set properly
     */
    public int getMaxSymbolSizeHeight() throws OptionException {
        return optionContainer.getIntegerOptionValue("maxSymbolSizeHeight");
    }

    /**
     * Sets the maximum symbol size as number of modules horizontally and vertically. If one of the values is not
     * greater than 0, the maximum symbol size is derived from the available image area and the scale.
     * 
     * @param width maximum symbol size (width) in number of modules
     * @param height maximum symbol size (height) in number of modules
     * @throws OptionException if the options are not set properly
     */
    public void setMaxSymbolSize(int width, int height) throws OptionException {
        optionContainer.setOption("maxSymbolSizeWidth", width);
        optionContainer.setOption("maxSymbolSizeHeight", height);
    }

    @Override
    public String getDefaultMessage() {
        return "1230000234221";
    }

}
