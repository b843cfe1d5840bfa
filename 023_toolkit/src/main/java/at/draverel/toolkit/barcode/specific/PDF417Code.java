/*
 * Renders a PDF417 barcode into a pixel area of at most maxWidthPx by maxHeightPx and reports the
 * outcome in a BarcodeRenderingResult instead of throwing. render first works out from the area
 * how many data columns and rows can fit. It then builds a Barcode4J configuration tree through
 * createBarcodeConfiguration, in auto mode from those limits and fixed defaults, otherwise from
 * the stored options, and passes message and tree to BarcodeUtils.getBarcode4JCode. A barcode
 * larger than the area is clipped and flagged as failed. One that fits may be drawn onto a white
 * canvas of the full size when padding is on. The scale option sets the millimetre module width
 * and also serves as pixels per module in the fit arithmetic.
 */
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

@TemplateElementType(type = TemplateNode.BARCODE_PDF417)
public class PDF417Code extends Barcode {

    private static final String B4J_IDENTIFIER = "pdf417";

    /**
     * In PDF417 each codeword column is 17 modules wide.
     */
    private static final int MODULES_PER_COLUMN = 17;

    /**
     * These are the left and right row indicator columns, which take width in every row but carry
     * no message data.
     */
    private static final int ADDITIONAL_COLUMNS = 2;

    /**
     * The start pattern of 17 modules plus the stop pattern of 18.
     */
    private static final int START_STOP_PATTERNS_TOTAL_WIDTH_IN_MW = 35;

    /**
     * The column and row bounds below clamp the limits computed in render before they reach the
     * encoder.
     */
    private static final int MIN_COLUMNS_B4J_CONSTRAINT = 1;

    private static final int MAX_COLUMNS_B4J_CONSTRAINT = 30;

    private static final int MIN_ROWS_B4J_CONSTRAINT = 3;

    private static final int MAX_ROWS_B4J_CONSTRAINT = 90;

    public static final double DEFAULT_ROW_HEIGHT_RATIO = 3.0;

    /**
     * Zero makes createBarcodeConfiguration leave out the columns element, so auto mode fixes no
     * column count and passes only the min and max range.
     */
    public static final int DEFAULT_COLUMNS = 0;

    public static final int DEFAULT_MIN_COLUMNS = 2;

    public static final int DEFAULT_MAX_COLUMNS = 2;

    public static final int DEFAULT_MIN_ROWS = 3;

    public static final int DEFAULT_MAX_ROWS = 90;

    public static final int DEFAULT_EC_LEVEL = 0;

    public static final double DEFAULT_WIDTH_TO_HEIGHT_RATIO = 3.0;

    public static final boolean DEFAULT_PADDED = false;

    public static final int DEFAULT_QUIET_ZONE_FACTOR = 2;

    public static final int DEFAULT_VERTICAL_QUIET_ZONE_FACTOR = 2;

    public static final boolean DEFAULT_QUIET_ZONE_ENABLED = true;

    public static final int DEFAULT_SCALE = 1;

    /**
     * render raises any lower scale to this value and stores it back in the options.
     */
    private static final int MINIMUM_SCALE = 1;

    public static final boolean DEFAULT_AUTO_MODE = true;

    public PDF417Code() throws OptionException {
        super(PDF417Code.class);
    }

    public PDF417Code(Map<String, Option<?>> options) throws OptionException {
        super(options);
    }

    @Override
    public BarcodeRenderingResult render(String message, int maxWidthPx, int maxHeightPx) {
        ExecutionStatus status = new ExecutionStatus();
        // The result starts with an empty image of the full requested size. Callers get that image
        // back whenever rendering fails before a barcode image is set.
        BarcodeRenderingResult result = new BarcodeRenderingResult(createEmptyImage(maxWidthPx, maxHeightPx), status);
        // A null message returns at once. As with every failure in this method, the error reaches
        // the status only in verbose mode.
        if(message == null) {
            if(verbose) {
                status.addElement(new ExceptionElement(new BarcodeException("Message to convert was null")));
            }
            result.setSuccessful(false);
            return result;
        }
        try {
            //create module width and column properties
            if (getScale() < MINIMUM_SCALE) {
                // The corrected scale is written to the options, so it persists for later renders.
                // The result stays marked failed even though drawing goes on, because nothing
                // below sets it back to successful.
                setScale(MINIMUM_SCALE);
                //don't quit
                result.setSuccessful(false);
                if(verbose) {
                    ExceptionElement exceptionElement = new ExceptionElement(new BarcodeException("Scale is set lower than 1"));
                    status.addElement(exceptionElement);
                }
            }

            // The module width in millimetres comes from the scale. The arithmetic below instead
            // multiplies module counts by the scale to get pixels.
            double moduleWidth = Conversion.getDisplaySizeInMM(152, getScale());
            // This is the width left for codeword columns: the area minus both horizontal quiet
            // zones and the start and stop patterns, all in pixels.
            double topTerm = maxWidthPx - calcQuietZone()-(START_STOP_PATTERNS_TOTAL_WIDTH_IN_MW * getScale());
            double botTerm = MODULES_PER_COLUMN * getScale();
            // Dividing by the pixel width of one column and removing the two row indicator columns
            // gives the data columns that fit. Example: width 400, quiet zone factor 2 enabled and
            // scale 1 give (400 - 4 - 35) / 17 - 2 = 19.24.
            double maxColsExact = topTerm/botTerm-ADDITIONAL_COLUMNS;

            // Flooring rounds negative values down, so a 50 px wide area gives floor((50 - 4 - 35)
            // / 17 - 2) = floor(-1.35) = -2. The clamp below lifts that to 1.
            int maxCols = (int)Math.floor(maxColsExact);
            // Example: maxHeightPx 100, vertical factor 2 enabled, row height ratio 3, scale 1
            // gives (100 - 4) / 3 = 32 rows. The limit uses the default row height ratio, which
            // auto mode renders with.
            int maxRows = (int)Math.floor((maxHeightPx - calcVerticalQuietZone())/(DEFAULT_ROW_HEIGHT_RATIO * getScale()));

            //respect b4j constraints
            maxCols = Math.min(maxCols, MAX_COLUMNS_B4J_CONSTRAINT);
            // Columns end up in 1..30. A too-narrow area still gets a limit of 1, and the oversize
            // check after encoding then catches the overflow.
            maxCols = Math.max(maxCols, MIN_COLUMNS_B4J_CONSTRAINT);

            maxRows = Math.min(maxRows, MAX_ROWS_B4J_CONSTRAINT);
            // Rows are clamped to 3..90. The 32 from the example above stays 32, while a 400 px
            // high area gives (400 - 4) / 3 = 132 and drops to 90.
            maxRows = Math.max(maxRows, MIN_ROWS_B4J_CONSTRAINT);

            BarcodeImage barcodeImage = null;
            BufferedImage image = null;
            // Auto mode combines the computed limits with fixed defaults for row height, column
            // count, minimum columns and rows, and width-to-height ratio. It keeps only the quiet
            // zone settings and error correction level from the options. Manual mode passes every
            // option as stored and does not use maxCols or maxRows at all.
            if(isAutoMode()) {
                barcodeImage = BarcodeUtils.getBarcode4JCode(message, createBarcodeConfiguration(moduleWidth,
                        getQuietZoneFactor(),
                        getVerticalQuietZoneFactor(),
                        isQuietZoneEnabled(),
                        DEFAULT_ROW_HEIGHT_RATIO,
                        DEFAULT_COLUMNS,
                        MIN_COLUMNS_B4J_CONSTRAINT,
                        maxCols,
                        DEFAULT_MIN_ROWS,
                        maxRows,
                        getEcLevel(),
                        DEFAULT_WIDTH_TO_HEIGHT_RATIO));
            } else {
                barcodeImage = BarcodeUtils.getBarcode4JCode(message, createBarcodeConfiguration(moduleWidth,
                        getQuietZoneFactor(),
                        getVerticalQuietZoneFactor(),
                        isQuietZoneEnabled(),
                        getRowHeightRatio(),
                        getColumns(),
                        getMinColumns(),
                        getMaxColumns(),
                        getMinRows(),
                        getMaxRows(),
                        getEcLevel(),
                        getWidthToHeightRatio()));
            }
            // The size check uses the barcode dimensions the encoder reports. Exceeding either
            // limit sets clip, and when both are exceeded both errors are recorded.
            boolean clip = false;
            image = barcodeImage.getBarcodeImage();
            if(barcodeImage.getBarcodeWidth() > maxWidthPx) {
                if(verbose) {
                    status.addElement(new ExceptionElement(new BarcodeException("Barcode is wider than allowed")));
                }
                clip = true;
            }
            if(barcodeImage.getBarcodeHeight() > maxHeightPx) {
                if(verbose) {
                    status.addElement(new ExceptionElement(new BarcodeException("Barcode is higher than allowed")));
                }
                clip = true;
            }
            // An oversize barcode is cut to at most the allowed width and height and the result is
            // marked failed, but the clipped image is still returned.
            if(clip) {
                result.setSuccessful(false);
                image = ImageUtils.clip(image,
                        new Rectangle(Math.min(barcodeImage.getBarcodeWidth(), maxWidthPx),
                                Math.min(barcodeImage.getBarcodeHeight(), maxHeightPx)),
                        2);
            } else {
                // Padding is applied only when the barcode fits. The barcode is drawn onto a white
                // one-bit canvas of exactly maxWidthPx by maxHeightPx, and the early return skips
                // storing the unpadded image.
                if(isPadded()) {
                    BufferedImage wrapperImage = new BufferedImage(maxWidthPx, maxHeightPx, BufferedImage.TYPE_BYTE_BINARY);
                    ImageUtils.fill(wrapperImage, Color.white);
                    ImageUtils.overlay(wrapperImage, image);
                    result.setImage(wrapperImage);
                    return result;
                }
            }
            result.setImage(image);
        } catch (ConfigurationException e) {
            // Each catch below handles failure the same way: the result is marked failed and keeps
            // its empty image. In verbose mode the status also gets a toolkit BarcodeException
            // built from the caught exception's message and cause.
            result.setSuccessful(false);
            if(verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (org.krysalis.barcode4j.BarcodeException e) {
            result.setSuccessful(false);
            if(verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (IOException e) {
            result.setSuccessful(false);
            if(verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (OptionException e) {
            result.setSuccessful(false);
            if(verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (IllegalArgumentException e) {
            result.setSuccessful(false);
            if(verbose) {
                status.addElement(new ExceptionElement(new BarcodeException(e.getMessage(), e.getCause())));
            }
        } catch (BarcodeException e) {
            // Toolkit BarcodeExceptions, such as one raised while building the configuration, are
            // recorded as they are rather than rewrapped.
            result.setSuccessful(false);
            if(verbose) {
                status.addElement(new ExceptionElement(e));
            }
        } catch (Exception e) {
            // This last catch takes any other Exception, so render hands back a result instead of
            // letting such errors escape.
            result.setSuccessful(false);
            if(verbose) {
                status.addElement(new ExceptionElement(e));
            }
        }
        return result;
    }

    /**
     * Builds a barcode root holding one pdf417 node. Its children come in a fixed order: module
     * width, quiet zone, vertical quiet zone, row height, the optional column count, the column
     * and row ranges, error correction level and width-to-height ratio.
     */
    private Configuration createBarcodeConfiguration(double moduleWidth, int quietZoneFactor, int verticalQuietZoneFactor,
                                                     boolean quietZoneEnabled, double rowHeightRatio, int columns, int minColumns,
                                                     int maxColumns, int minRows, int maxRows, int ecLevel, double widthToHeightRatio
                                                     ) throws BarcodeException {
        DefaultConfiguration barcodeConf = new DefaultConfiguration("barcode");
        DefaultConfiguration tagTypeConf = new DefaultConfiguration(B4J_IDENTIFIER);
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("module-width", moduleWidth+"mm"));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("quiet-zone",
                ""+quietZoneFactor+"mw", "enabled", quietZoneEnabled ? "true" : "false"));
        // A vertical-quiet-zone child carries the vertical factor, with no enabled attribute.
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("vertical-quiet-zone",
                ""+verticalQuietZoneFactor+"mw"));
        // Row height is given as a multiple of the module width, so the default ratio 3.0 becomes
        // "3.0mw".
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("row-height", ""+rowHeightRatio+"mw"));
        // A column count is written only when positive, so 0 leaves just the min-columns and
        // max-columns range.
        if(columns > 0) {
            tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("columns", ""+columns));
        }
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("min-columns", ""+minColumns));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("max-columns", ""+maxColumns));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("min-rows", ""+minRows));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("max-rows", ""+maxRows));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("ec-level", ""+ecLevel));
        tagTypeConf.addChild(BarcodeUtils.getBarcode4JConfigurationElement("width-to-height-ratio", ""+widthToHeightRatio));
        barcodeConf.addChild(tagTypeConf);
        return barcodeConf;
    }

    /**
     * This is the horizontal quiet zone in pixels for both sides together. For example, factor 2
     * and scale 1 give 2 * 1 * 2 = 4. It is 0 when the quiet zone is off.
     */
    private double calcQuietZone() throws OptionException {
        if(isQuietZoneEnabled()) {
            return ((double) getQuietZoneFactor() * getScale() * 2);
        } else {
            return 0.0;
        }
    }

    /**
     * The vertical margin is switched by the same quietZoneEnabled option. Turning that option off
     * therefore also removes the vertical margin from the row limit in render.
     */
    private double calcVerticalQuietZone() throws OptionException {
        if(isQuietZoneEnabled()) {
            return ((double) getVerticalQuietZoneFactor() * getScale() * 2);
        } else {
            return 0.0;
        }
    }

    public double getRowHeightRatio() throws OptionException {
        return optionContainer.getDoubleOptionValue("rowHeightRatio");
    }

    public void setRowHeightRatio(double rowHeightRatio) throws OptionException {
        optionContainer.setOption("rowHeightRatio", rowHeightRatio);
    }

    public int getColumns() throws OptionException {
        return optionContainer.getIntegerOptionValue("columns");
    }

    public void setColumns(int columns) throws OptionException {
        optionContainer.setOption("columns", columns);
    }

    public int getMinColumns() throws OptionException {
        return optionContainer.getIntegerOptionValue("minColumns");
    }

    public void setMinColumns(int minColumns) throws OptionException {
        optionContainer.setOption("minColumns", minColumns);
    }

    public int getMaxColumns() throws OptionException {
        return optionContainer.getIntegerOptionValue("maxColumns");
    }

    public void setMaxColumns(int maxColumns) throws OptionException {
        optionContainer.setOption("maxColumns", maxColumns);
    }

    public int getMinRows() throws OptionException {
        return optionContainer.getIntegerOptionValue("minRows");
    }

    public void setMinRows(int minRows) throws OptionException {
        optionContainer.setOption("minRows", minRows);
    }

    public int getMaxRows() throws OptionException {
        return optionContainer.getIntegerOptionValue("maxRows");
    }

    public void setMaxRows(int maxRows) throws OptionException {
        optionContainer.setOption("maxRows", maxRows);
    }

    /**
     * The error correction level is read from the options in both auto and manual mode.
     */
    public int getEcLevel() throws OptionException {
        return optionContainer.getIntegerOptionValue("ecLevel");
    }

    public void setEcLevel(int ecLevel) throws OptionException {
        optionContainer.setOption("ecLevel", ecLevel);
    }

    public double getWidthToHeightRatio() throws OptionException {
        return optionContainer.getDoubleOptionValue("widthToHeightRatio");
    }

    public void setWidthToHeightRatio(double widthToHeightRatio) throws OptionException {
        optionContainer.setOption("widthToHeightRatio", widthToHeightRatio);
    }

    public int getQuietZoneFactor() throws OptionException {
        return optionContainer.getIntegerOptionValue("quietZoneFactor");
    }

    public void setQuietZoneFactor(int quietZoneFactor) throws OptionException {
        optionContainer.setOption("quietZoneFactor", quietZoneFactor);
    }

    public int getVerticalQuietZoneFactor() throws OptionException {
        return optionContainer.getIntegerOptionValue("verticalQuietZoneFactor");
    }

    public void setVerticalQuietZoneFactor(int verticalQuietZoneFactor) throws OptionException {
        optionContainer.setOption("verticalQuietZoneFactor", verticalQuietZoneFactor);
    }

    public boolean isQuietZoneEnabled() throws OptionException {
        return optionContainer.getBooleanOptionValue("quietZoneEnabled");
    }

    public void setQuietZoneEnabled(boolean quietZoneEnabled) throws OptionException {
        optionContainer.setOption("quietZoneEnabled", quietZoneEnabled);
    }

    /**
     * Decides whether render uses its computed fit limits or the stored row, column and ratio
     * options.
     */
    public boolean isAutoMode() throws OptionException {
        return optionContainer.getBooleanOptionValue("autoMode");
    }

    public void setAutoMode(boolean autoMode) throws OptionException {
        optionContainer.setOption("autoMode", autoMode);
    }

    /**
     * The scale is read as an integer. It sets the millimetre module width and also acts as pixels
     * per module when render computes the column and row limits.
     */
    public int getScale() throws OptionException {
        return optionContainer.getIntegerOptionValue("scale");
    }

    public void setScale(double scale) throws OptionException {
        optionContainer.setOption("scale", scale);
    }
    
    public void setPadded(boolean padded) throws OptionException {
        optionContainer.setOption("padded", padded);
    }
    
    /**
     * Checked only when the barcode fits the area; an oversize barcode is clipped instead of
     * padded.
     */
    public boolean isPadded() throws OptionException {
        return optionContainer.getBooleanOptionValue("padded");
    }


    @Override
    public String getDefaultMessage() {
        return "123000000123";
    }
}
