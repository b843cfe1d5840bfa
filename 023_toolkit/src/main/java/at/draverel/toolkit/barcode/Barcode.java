package at.draverel.toolkit.barcode;

import at.draverel.toolkit.definition.Attribute;
import at.draverel.toolkit.definition.Element;
import at.draverel.toolkit.definition.TemplateElementType;
import at.draverel.toolkit.image.ImageUtils;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.OptionProvider;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class describes a barcode type. 
 * Each barcode has an entity-specific option container and offers a method to generate barcode images.
 * @see BarcodeOptionContainer
 */
public abstract class Barcode extends Element implements OptionProvider<BarcodeOptionContainer> {

	/**
	 * Filled by the constructor with every option it receives, keyed by the attribute keys (the
	 * constants below name those keys).
	 */
	protected BarcodeOptionContainerImpl optionContainer = new BarcodeOptionContainerImpl();
	
	public static final String FONT_SIZE_PT = "fontSizePt";
	public static final String FONT_NAME = "fontName";
	public static final String QUIET_ZONE_FACTOR = "quietZoneFactor";
	public static final String VERTICAL_QUIET_ZONE_FACTOR = "verticalQuietZoneFactor";
	public static final String QUIET_ZONE_ENABLED = "quietZoneEnabled";
	public static final String HUMAN_READABLE_ENABLED = "humanReadableEnabled";
	public static final String HUMAN_READABLE_PLACEMENT = "humanReadablePlacement";	
	public static final String SCALE = "scale";
	public static final String AUTOSCALE = "autoscale";
	public static final String PADDED = "padded";
	public static final String CHECKSUM_MODE = "checksumMode";
	public static final String ERROR_CORRECTION_LEVEL = "errorCorrectionLevel";
	public static final String ROW_HEIGHT_RATIO = "rowHeightRatio";
	public static final String COLUMNS = "columns";
	public static final String MIN_COLUMNS = "minColumns";
	public static final String MAX_COLUMNS = "maxColumns";
	public static final String MIN_ROWS = "minRows";
	public static final String MAX_ROWS = "maxRows";	
	public static final String EC_LEVEL = "ecLevel";
	public static final String WIDTH_TO_HEIGHT_RATIO = "widthToHeightRatio";
	public static final String BEARER_BAR_WIDTH = "bearerBarWidth";
	public static final String BEARER_BOX = "bearerBox";	
	public static final String WIDE_FACTOR = "wideFactor";
	public static final String DISPLAY_CHECKSUM = "displayChecksum";
	public static final String TEMPLATE = "template";	
	public static final String OMIT_BRACKETS = "omitBrackets";
	public static final String DISPLAY_START_STOP = "displayStartStop";
	public static final String INTERCHAR_GAP_WIDTH = "intercharGapWidth";
	public static final String EXTENDED_CHARSET = "extendedCharset";
	public static final String CODESETS = "codesets";
	public static final String AUTO_MODE = "autoMode";
	public static final String SHAPE = "shape";
	public static final String MIN_SYMBOL_SIZE_WIDTH = "minSymbolSizeWidth";
	public static final String MIN_SYMBOL_SIZE_HEIGHT = "minSymbolSizeHeight";
	public static final String MAX_SYMBOL_SIZE_WIDTH = "maxSymbolSizeWidth";
	public static final String MAX_SYMBOL_SIZE_HEIGHT = "maxSymbolSizeHeight";
	
	public static final int DUMMY_IMAGE_TYPE = BufferedImage.TYPE_INT_ARGB;

	protected boolean verbose;
	
	/**
	 * Builds the options from the TemplateElementType annotation of the given class, so that class
	 * must carry the annotation or getAnnotation returns null and this fails with a
	 * NullPointerException.
	 */
	public Barcode(Class<? extends Barcode> barcodeClass) throws OptionException {
		this(createOptions(barcodeClass));
	}
	
	/**
	 * Every option in the map is passed to Element and also registered in this instance's option
	 * container, so both see the same option objects.
	 */
	public Barcode(Map<String, Option<?>> options) throws OptionException{
		super(options);
		for(Option<?> option : options.values()) {
			optionContainer.registerOption(option);
		}
	}
	
	/**
	 * Generates a barcode of the given value. The result width must not be greater than maxWidthPx and the result height must not be higher than maxHeightPx.
	 * If the maximum dimension are exceeded, the barcode image will be clipped to the maximum dimensions.
	 * 
	 * @param value The value to encode
	 * @param maxWidthPx The maximum width of the generated barcode image in pixels
	 * @param maxHeightPx The maximum height of the generated barcode image in pixels
	 * @return The resulting barcode image
	 */
	public abstract BarcodeRenderingResult render(String value, int maxWidthPx, int maxHeightPx);

	/**
	 * Returns a default value for texts (e.g. placeholders)
	 */
	public abstract String getDefaultMessage();
	
	/**
	 * The runtime class must carry TemplateElementType; otherwise getAnnotation returns null and
	 * this throws a NullPointerException.
	 */
	public String getIdentifier() {
		return getClass().getAnnotation(TemplateElementType.class).type().getKey();
	}
	
	@Override
	public Collection<Attribute> getRequiredAttributes() {
		return Collections.emptyList();
	}
	
	/**
	 * Used as a placeholder result of the requested size, with ARGB pixels.
	 */
	protected BufferedImage createEmptyImage(int widthPx, int heightPx) {
		return ImageUtils.createImage(widthPx, heightPx, DUMMY_IMAGE_TYPE);
	}
	
	@Override
	public BarcodeOptionContainer getOptionContainer() {
		return this.optionContainer;
	}
	
	/**
	 * An attribute whose option cannot be created is skipped after printing its stack trace, so
	 * the returned map may lack keys that the getters later ask for. If two attributes share a
	 * key, the later one wins.
	 */
	protected static Map<String, Option<?>>createOptions(Class<? extends Barcode> barcodeClass) {
		Map<String, Option<?>> options = new HashMap<String, Option<?>>();
		List<Attribute> attributeList = barcodeClass.getAnnotation(TemplateElementType.class).type().getAttributeList();
		for(Attribute attribute : attributeList) {
			try {
				options.put(attribute.getKey(), attribute.createOption());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return options;
	}

	/**
	 * Only when enabled does render add exception details to the status; the success flag is set
	 * either way.
	 */
	public void setVerboseEnabled(boolean verbose) {
		this.verbose = verbose;
	}
	
}
