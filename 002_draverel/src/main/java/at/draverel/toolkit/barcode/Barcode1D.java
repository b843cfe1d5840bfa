/*
 * Turns a text message into a bitmap one-dimensional barcode that fits a pixel box, with
 * subclasses supplying the Barcode4J configuration through createBarcodeConfiguration. render
 * converts the pixel box to millimetres and measures the barcode once with a first configuration.
 * From that it derives a corrected height and, under autoscale, a new whole-pixel module width,
 * then generates the image with a second configuration and clips it if it still exceeds the box.
 * Every setting is read and written by string key through the inherited optionContainer, so render
 * sees current values and may write scale back. Exceptions inside the rendering steps are caught,
 * mark the result unsuccessful and, when verbose is set, are added to the ExecutionStatus.
 */
package at.draverel.toolkit.barcode;

import at.draverel.toolkit.ExceptionElement;
import at.draverel.toolkit.ExecutionStatus;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.math.Conversion;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.text.TextUtils;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.krysalis.barcode4j.BarcodeDimension;

/**
 * Contains the base settings for 1-dimensional barcodes (like Code 128). Converts messages into BufferedImages<br>
 * Subclasses contain the specific settings for the particular barcode type
 *
 */
public abstract class Barcode1D extends Barcode {
    /**
     * The default font size in pt
     */
    public static final int DEFAULT_FONT_SIZE_PT = 6;

    /**
     * The default font name which will be used
     */
    public static final String[] DEFAULT_FONT_NAME = new String[]{"Helvetica", "SansSerif"};

    /**
     * Default placement of the human readable text
     */
    public static final HumanReadablePlacement DEFAULT_HUMAN_READABLE_PLACEMENT = HumanReadablePlacement.BOTTOM;

    /**
     * Defines if the human readable text is enabled or not
     */
    public static final boolean DEFAULT_HUMAN_READABLE_ENABLED = true;

    /**
     * Defines the quiet zone factor
     */
    public static final int DEFAULT_QUIET_ZONE_FACTOR = 10;

    /**
     * Defines if the quiet zone is enabled or not
     */
    public static final boolean DEFAULT_QUIET_ZONE_ENABLED = false;

    /**
     * Defines the default scale
     */
    public static final int DEFAULT_SCALE = 1;

    /**
     * Defines if autoscale is enabled or not
     */
    public static final boolean DEFAULT_AUTOSCALE = false;

    /**
     * Defines the minimum scale
     */
    public static final int MINIMUM_SCALE = 1;

    public Barcode1D(Class<? extends Barcode1D> barcodeClass) throws OptionException {
        super(barcodeClass);
    }

    public Barcode1D(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    /**
     * The result starts with the image from createEmptyImage and a fresh status, so every early
     * return and every caught exception hands back that placeholder with successful set to false.
     */
    @Override
    public BarcodeRenderingResult render(String message, int maxWidthPx, int maxHeightPx) {
        ExecutionStatus status = new ExecutionStatus();
        BarcodeRenderingResult result = new BarcodeRenderingResult(createEmptyImage(maxWidthPx, maxHeightPx), status);

        // Only null is stopped here; an empty message goes on and is rejected later, at the latest
        // by getBarcode4JCode, and the catch blocks record that exception.
        if (message == null) {
            if (verbose) {
                status.addElement(new ExceptionElement(new BarcodeException("Message to convert was null")));
            }
            result.setSuccessful(false);
            return result;
        }

        try {
            // The minimum is enforced only without autoscale, because autoscale overwrites scale
            // anyway. A scale of 0 is stored back as 1, rendering continues at 1, and the result
            // stays unsuccessful. Because the correction is written into the options, later calls
            // also start from 1.
            if (!isAutoscale()) {
                if (getScale() < MINIMUM_SCALE) {
                    setScale(MINIMUM_SCALE);
                    result.setSuccessful(false);
                    if (verbose) {
                        ExceptionElement exceptionElement = new ExceptionElement(new BarcodeException("Scale is set lower than " + MINIMUM_SCALE));
                        status.addElement(exceptionElement);
                    }
                }
            }

            // Scale is used as a pixel count per module, so the module width is the millimetre
            // size of that many pixels at DEFAULT_DPI, the same resolution getBarcode4JCode
            // rasterises at.
            double maxWidth = Conversion.getDisplaySizeInMM(BarcodeUtils.DEFAULT_DPI, maxWidthPx);
            double maxHeight = Conversion.getDisplaySizeInMM(BarcodeUtils.DEFAULT_DPI, maxHeightPx);
            double moduleWidth = Conversion.getDisplaySizeInMM(BarcodeUtils.DEFAULT_DPI, getScale());

            // The first pass only measures, using maxHeight as the requested bar height.
            // calcHeight then subtracts whatever the measured total height adds on top. With a
            // maxHeight of 20 mm and a measured 24 mm, the second pass asks for 16 mm.
            BarcodeDimension initialDimension = BarcodeUtils.getBarcode4JDimension(message, createBarcodeConfiguration(moduleWidth, maxHeight));
            double height = BarcodeUtils.calcHeight(maxHeight, initialDimension);

            // calcModuleWidth stretches the module so the width including quiet zones reaches
            // maxWidth. The stretched width is floored to whole pixels and kept at least 1, and
            // moduleWidth is recomputed from that integer scale so the image uses whole-pixel
            // modules. The new scale is stored in the options.
            if (isAutoscale()) {
                double moduleWidthStretched = BarcodeUtils.calcModuleWidth(maxWidth, getQuietZoneFactor(), initialDimension, moduleWidth);
                setScale((int) Math.max(1.0, Math.floor(BarcodeUtils.calcPixelsPerModule(moduleWidthStretched))));
                moduleWidth = Conversion.getDisplaySizeInMM(BarcodeUtils.DEFAULT_DPI, getScale());
            }

            // The second pass uses the corrected height and module width, and the pixel size it
            // reports is checked against the box.
            BarcodeImage barcodeImage = BarcodeUtils.getBarcode4JCode(message, createBarcodeConfiguration(moduleWidth, height));
            BufferedImage image = barcodeImage.getBarcodeImage();
            // Both checks run before clipping so that, with verbose set, both overflow messages
            // are recorded and a single clip covers both directions.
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
            if (clip) {
                result.setSuccessful(false);
                // The clip rectangle starts at the origin and is the smaller of image and box in
                // each direction. The clipped image is still returned, but the result stays
                // unsuccessful.
                image = ImageUtils.clip(image, new Rectangle(Math.min(barcodeImage.getBarcodeWidth(), maxWidthPx), Math.min(barcodeImage.getBarcodeHeight(), maxHeightPx)), 2);
            }

            result.setImage(image);
            return result;
        } catch (ConfigurationException e) {
            result.setSuccessful(false);
            if (verbose) {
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
                status.addElement(new ExceptionElement(e));
            }
        } catch (Exception e) {
            result.setSuccessful(false);
            if (verbose) {
                status.addElement(new ExceptionElement(e));
            }
        }
        // Reached only after one of the catch blocks, so the placeholder image is returned.
        return result;
    }

    /**
     * Creates the Barcode4J configuration element
     * @param moduleWidth the module width
     * @param height the barcode height
     * @return the created configuration element
     */
    protected abstract Configuration createBarcodeConfiguration(double moduleWidth, double height) throws BarcodeException, OptionException;

    public int getFontSizePt() throws OptionException {
        return optionContainer.getIntegerOptionValue("fontSizePt");
    }

    public void setFontSizePt(int fontSizePt) throws OptionException {
        optionContainer.setOption("fontSizePt", fontSizePt);
    }

    /**
     * Candidates are tried in stored order, and the first one TextUtils reports as available wins.
     * With the defaults, Helvetica is preferred and SansSerif is the fallback. If none is
     * available, or the array is empty, an OptionException lists the candidates.
     */
    public String getFontName() throws OptionException {
        Object[] fonts = optionContainer.getStringArrayOptionValue("fontName");
        String fontName = null;
        for (Object font : fonts) {
            if (TextUtils.isFontAvailable(font.toString())) {
                fontName = font.toString();
                break;
            }
        }
        if (fontName == null) {
            throw new OptionException(String.format("None of the specified fonts available: %s", Arrays.toString(fonts)));
        }
        return fontName;
    }

    public void setFontName(String fontName) throws OptionException {
        optionContainer.setOption("fontName", fontName);
    }

    /**
     * render uses this factor only when autoscaling, as the module count of each of the two quiet
     * zones in calcModuleWidth.
     */
    public int getQuietZoneFactor() throws OptionException {
        return optionContainer.getIntegerOptionValue("quietZoneFactor");
    }

    public void setQuietZoneFactor(int quietZoneFactor) throws OptionException {
        optionContainer.setOption("quietZoneFactor", quietZoneFactor);
    }

    public boolean isQuietZoneEnabled() throws OptionException {
        return optionContainer.getBooleanOptionValue("quietZoneEnabled");
    }

    public void setQuietZoneEnabled(boolean quietZoneEnabled) throws OptionException {
        optionContainer.setOption("quietZoneEnabled", quietZoneEnabled);
    }

    public boolean isHumanReadableEnabled() throws OptionException {
        return optionContainer.getBooleanOptionValue("humanReadableEnabled");
    }

    public void setHumanReadableEnabled(boolean humanReadableEnabled) throws OptionException {
        optionContainer.setOption("humanReadableEnabled", humanReadableEnabled);
    }

    public HumanReadablePlacement getHumanReadablePlacement() throws OptionException {
        return optionContainer.getHumanReadablePlacementOptionValue("humanReadablePlacement");
    }

    public void setHumanReadablePlacement(HumanReadablePlacement humanReadablePlacement) throws OptionException {
        optionContainer.setOption("humanReadablePlacement", humanReadablePlacement);
    }

    /**
     * Pixels per module. render raises values below MINIMUM_SCALE to that minimum and replaces the
     * value whenever autoscale is on.
     */
    public int getScale() throws OptionException {
        return optionContainer.getIntegerOptionValue("scale");
    }

    public void setScale(int scale) throws OptionException {
        optionContainer.setOption("scale", scale);
    }

    /**
     * When true, render ignores the stored scale and overwrites it with one derived from the
     * maximum width.
     */
    public void setAutoscale(boolean autoscale) throws OptionException {
        optionContainer.setOption("autoscale", autoscale);
    }

    public boolean isAutoscale() throws OptionException {
        return optionContainer.getBooleanOptionValue("autoscale");
    }

    /**
     * The placement of the human readable text
     */
    public static enum HumanReadablePlacement {
        /**
         * createBasicHumanReadableConfiguration maps these constants to the Barcode4J placement
         * strings bottom, top and none.
         */
        BOTTOM,
        TOP,
        NONE
    }

    /**
     * Defines the checksum mode for the barcode
     */
    public static enum ChecksumMode {
        /**
         * checksumModeToB4JString maps these constants to the Barcode4J checksum strings add,
         * check, ignore and auto.
         */
        ADD,
        CHECK,
        IGNORE,
        AUTO
    }

}
