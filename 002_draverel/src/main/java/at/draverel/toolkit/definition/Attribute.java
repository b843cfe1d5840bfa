/*
 * Defines every markup attribute the toolkit understands as a constant carrying its key, default
 * value, value type, the Option class that parses it, whether it is inherited, a description and
 * optional examples. The overloaded constructors all funnel into one canonical constructor and set
 * the isEnum flag themselves: enum-valued and enum-array entries get true, all others false.
 * createOption turns an entry into a live Option by looking up a public constructor reflectively,
 * and getDefaultValue renders that option's default as text. Several constants share one key with
 * different defaults, so a key alone does not identify a constant.
 */
package at.draverel.toolkit.definition;

import at.draverel.toolkit.barcode.Barcode1D;
import at.draverel.toolkit.barcode.specific.Code39Code;
import at.draverel.toolkit.barcode.specific.DataMatrixCode;
import at.draverel.toolkit.barcode.specific.EAN13Code;
import at.draverel.toolkit.barcode.specific.EAN8Code;
import at.draverel.toolkit.barcode.specific.ITF14Code;
import at.draverel.toolkit.barcode.specific.Intl2of5Code;
import at.draverel.toolkit.barcode.specific.QRCode;
import at.draverel.toolkit.barcode.specific.UPCACode;
import at.draverel.toolkit.barcode.specific.UPCECode;
import at.draverel.toolkit.image.BorderStyle;
import at.draverel.toolkit.image.DitheringThreshold;
import at.draverel.toolkit.image.RoundedCorner;
import at.draverel.toolkit.image.VerticalAlignment;
import at.draverel.toolkit.options.BooleanOption;
import at.draverel.toolkit.options.ColorOption;
import at.draverel.toolkit.options.DescendingDoubleArrayOption;
import at.draverel.toolkit.options.DescendingIntegerArrayOption;
import at.draverel.toolkit.options.DoubleOption;
import at.draverel.toolkit.options.EnumOption;
import at.draverel.toolkit.options.IntegerOption;
import at.draverel.toolkit.options.Option;
import at.draverel.toolkit.options.OptionException;
import at.draverel.toolkit.options.Size;
import at.draverel.toolkit.options.SizeOption;
import at.draverel.toolkit.options.StringOption;
import at.draverel.toolkit.options.UnorderedEnumArrayOption;
import at.draverel.toolkit.options.UnorderedPointArrayOption;
import at.draverel.toolkit.options.UnorderedStringArrayOption;
import at.draverel.toolkit.text.Alignment;
import at.draverel.toolkit.text.LineWrap;
import at.draverel.toolkit.text.SuperScript;
import at.draverel.toolkit.text.TextElement;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Overload choice follows the arguments: a bare enum default selects the enum constructors, a
 * class plus an enum array selects the enum-array constructor, and an explicit value class plus
 * option class selects the general ones.
 */
public enum Attribute {
		
	//widget

	ID ("id", null, String.class, StringOption.class, false, AttributeDescription.ID, Example.CSS_1),
	/**
	 * ID and CLASS both point at the same CSS example, so getExamples returns an array holding
	 * that one example for each of them.
	 */
	CLASS ("class", null, String.class, StringOption.class, false, AttributeDescription.CLASS, Example.CSS_1),
	/**
	 * The value class is Paint rather than Color, so createOption looks up a ColorOption
	 * constructor taking (String, Paint); that constructor must exist with exactly those parameter
	 * types.
	 */
	COLOR ("color", Color.black, Paint.class, ColorOption.class, true, AttributeDescription.COLOR),
	/**
	 * Boolean switch that reuses COLOR's description but is not inherited, unlike COLOR.
	 */
	COLORS ("colors", false, Boolean.class, BooleanOption.class, false, AttributeDescription.COLOR, Example.EXAMPLE_NESTED_FIELDS),
	/**
	 * An alpha of 0 makes this default fully transparent, so an element with no background set
	 * paints nothing behind itself.
	 */
	BACKGROUND_COLOR ("background-color", new Color(255, 255, 255, 0), Paint.class, ColorOption.class, true, AttributeDescription.BACKGROUND_COLOR),
	/**
	 * A null default is passed straight to the IntegerOption constructor, so that option receives
	 * null rather than a number.
	 */
	WIDTH ("width", null, Integer.class, IntegerOption.class, false, AttributeDescription.WIDTH),
	HEIGHT ("height", null, Integer.class, IntegerOption.class, false, AttributeDescription.HEIGHT),
	DITHERING ("dithering", false, Boolean.class, BooleanOption.class, false, AttributeDescription.DITHERING),
	/**
	 * Uses the four-argument enum constructor, so isEnum is true and getExamples returns null for
	 * this entry.
	 */
	DITHERING_THRESHOLD ("dithering-threshold", DitheringThreshold.DEFAULT, true, AttributeDescription.DITHERING_THRESHOLD),
	CLIP_X ("clip-x", null, Integer.class, IntegerOption.class, false, AttributeDescription.CLIP_X),
	CLIP_Y ("clip-y", null, Integer.class, IntegerOption.class, false, AttributeDescription.CLIP_Y),
	CLIP_WIDTH ("clip-width", null, Integer.class, IntegerOption.class, false, AttributeDescription.CLIP_WIDTH),
	CLIP_HEIGHT ("clip-height", null, Integer.class, IntegerOption.class, false, AttributeDescription.CLIP_HEIGHT),
			
	//numerical field
	FIELD_WIDTH ("width", null, Integer.class, IntegerOption.class, true, AttributeDescription.WIDTH),
	/**
	 * Same "height" key as HEIGHT, but inherited, so the key alone cannot tell the two apart.
	 */
	FIELD_HEIGHT ("height", null, Integer.class, IntegerOption.class, true, AttributeDescription.HEIGHT),
		
	//table
	TABLE_WIDTH ("table-width", null, Size.class, SizeOption.class, false, AttributeDescription.TABLE_WIDTH, Example.TABLE_1),
	/**
	 * Table sizes use Size and SizeOption instead of plain integers, so the option parses the size
	 * format rather than a bare int.
	 */
	TABLE_HEIGHT ("table-height", null, Size.class, SizeOption.class, false, AttributeDescription.TABLE_HEIGHT, Example.TABLE_1),
	/**
	 * Table and header borders default to 1 and 2, so a header line is drawn twice as thick as the
	 * body grid unless overridden.
	 */
	TABLE_BORDER ("table-border", 1, Integer.class, IntegerOption.class, false, AttributeDescription.TABLE_BORDER, Example.TABLE_1),
	HEADER_BORDER ("header-border", 2, Integer.class, IntegerOption.class, false, AttributeDescription.HEADER_BORDER, Example.TABLE_1),
	HEADER_ROW ("header-row", false, Boolean.class, BooleanOption.class, false, AttributeDescription.HEADER_ROW, Example.TABLE_1),
	HEADER_COLUMN ("header-column", false, Boolean.class, BooleanOption.class, false, AttributeDescription.HEADER_COLUMN, Example.TABLE_1),
	/**
	 * The varargs constructor collects both examples into the examples array, so getExamples
	 * returns two entries here.
	 */
	MAX_HEIGHT ("max-height", null, Integer.class, IntegerOption.class, false, AttributeDescription.MAX_HEIGHT, Example.RELATIVE_1, Example.EXAMPLE_NESTED_FIELDS),
	X ("x", null, Integer.class, IntegerOption.class, false, AttributeDescription.X),
	Y ("y", null, Integer.class, IntegerOption.class, false, AttributeDescription.Y),
		
	//common component effects
	OUTLINE ("outline", false, Boolean.class, BooleanOption.class, true, AttributeDescription.OUTLINE),
	/**
	 * Outline settings are all inherited, so a nested element picks up its parent's outline unless
	 * it sets its own.
	 */
	OUTLINE_THICKNESS ("outline-thickness", 1, Integer.class, IntegerOption.class, true, AttributeDescription.OUTLINE_THICKNESS),
	OUTLINE_COLOR ("outline-color", Color.BLACK, Paint.class, ColorOption.class, true, AttributeDescription.OUTLINE_COLOR),
	OUTLINE_INSIDE ("outline-inside", false, Boolean.class, BooleanOption.class, true, AttributeDescription.OUTLINE_INSIDE),
	SHADOW ("shadow", false, Boolean.class, BooleanOption.class, true, AttributeDescription.SHADOW),
	SHADOW_COLOR ("shadow-color", Color.BLACK, Paint.class, ColorOption.class, true, AttributeDescription.SHADOW_COLOR),
	SHADOW_SIZE ("shadow-size", 2, Integer.class, IntegerOption.class, true, AttributeDescription.SHADOW_SIZE),
	/**
	 * The default is written as a double literal because Class<T> must match the boxed default; an
	 * int literal such as 0 would box to Integer, clash with Double.class, and fail to compile.
	 * SHADOW_ANGLE's 45. follows the same rule.
	 */
	SHADOW_ALPHA ("shadow-alpha", 0.5, Double.class, DoubleOption.class, true, AttributeDescription.SHADOW_ALPHA),
	SHADOW_BLUR ("shadow-blur", false, Boolean.class, BooleanOption.class, true, AttributeDescription.SHADOW_BLUR),
	SHADOW_ANGLE ("shadow-angle", 45., Double.class, DoubleOption.class, true, AttributeDescription.SHADOW_ANGLE),
				
	//text
	FONT_FAMILY ("font-family", new String[]{"Arial", "SansSerif"}, String[].class, UnorderedStringArrayOption.class, true, AttributeDescription.FONT_FAMILY),
	/**
	 * A bare enum default takes the enum constructor, and createOption uses the default's runtime
	 * class (TextElement.FontStyle) as the enum type.
	 */
	FONT_STYLE ("font-style", TextElement.FontStyle.NORMAL, true, AttributeDescription.FONT_STYLE),
	FONT_WEIGHT ("font-weight", TextElement.FontWeight.NORMAL, true, AttributeDescription.FONT_WEIGHT),
	TEXT_DECORATION ("text-decoration", TextElement.TextDecoration.NONE, true, AttributeDescription.TEXT_DECORATION, Example.SPAN_1),
	SUPERSCRIPT ("superscript", SuperScript.NORMAL, true, AttributeDescription.SUPERSCRIPT, Example.SPAN_1),
	/**
	 * The default is a one-element array, and createOption looks up
	 * DescendingIntegerArrayOption(String, Integer[]). The array goes in as a single newInstance
	 * argument because the key is passed alongside it.
	 */
	FONT_SIZE ("font-size", new Integer[]{ 12 }, Integer[].class, DescendingIntegerArrayOption.class, true, AttributeDescription.FONT_SIZE),
	/**
	 * Key is "condense", not "condense-factor"; the default array holds the single factor 1.
	 */
	CONDENSE_FACTOR ("condense", new Double[]{ 1. }, Double[].class, DescendingDoubleArrayOption.class, true, AttributeDescription.CONDENSE, Example.SPAN_1),
	LETTER_SPACING ("letter-spacing", 0., Double.class, DoubleOption.class, true, AttributeDescription.LETTER_SPACING, Example.MULTI_LINE),
	LINE_SPACING ("line-spacing", 0, Integer.class, IntegerOption.class, true, AttributeDescription.LINE_SPACING, Example.LIST_1),
	WRAPPED_LINE_SPACING ("wrapped-line-spacing", 0, Integer.class, IntegerOption.class, true, AttributeDescription.WRAPPED_LINE_SPACING, Example.LIST_1),
	PADDING_TOP ("padding-top", 0, Integer.class, IntegerOption.class, true, AttributeDescription.PADDING_TOP),
	PADDING_RIGHT ("padding-right", 0, Integer.class, IntegerOption.class, true, AttributeDescription.PADDING_RIGHT),
	PADDING_BOTTOM ("padding-bottom", 0, Integer.class, IntegerOption.class, true, AttributeDescription.PADDING_BOTTOM),
	PADDING_LEFT ("padding-left", 0, Integer.class, IntegerOption.class, true, AttributeDescription.PADDING_LEFT),
	/**
	 * Unlike the padding entries above it, spacing has no default and is not inherited.
	 */
	SPACING ("spacing", null, Integer.class, IntegerOption.class, false, AttributeDescription.SPACING, Example.LIST_1),
					
	//table cell
	CELL_PADDING ("cellpadding", 2, Integer.class, IntegerOption.class, true, AttributeDescription.CELLPADDING),
			
	//image
	FLOAT ("float", false, Boolean.class, BooleanOption.class, false, AttributeDescription.FLOAT),
	/**
	 * The markup key is "align", while the constant is named ALIGNMENT.
	 */
	ALIGNMENT ("align", Alignment.LEFT, true, AttributeDescription.ALIGNMENT),
	VERTICAL_ALIGNMENT ("valign", VerticalAlignment.TOP, true, AttributeDescription.VERTICAL_ALIGNMENT),
	BACKGROUND_IMAGE ("background-image", null, String.class, StringOption.class, false, AttributeDescription.BACKGROUND_IMAGE),
	/**
	 * ROTATION and ROTATION_ANGLE share the key "rotation" and the default 0. They differ only in
	 * description and in ROTATION_ANGLE carrying an example.
	 */
	ROTATION ("rotation", 0, Integer.class, IntegerOption.class, false, AttributeDescription.ROTATION),
	ROTATION_ANGLE ("rotation", 0, Integer.class, IntegerOption.class, false, AttributeDescription.ROTATION_ANGLE, Example.ROTATION_1),
	INVERT ("invert", false, Boolean.class, BooleanOption.class, false, AttributeDescription.INVERT),
	EQUALIZE ("equalize", false, Boolean.class, BooleanOption.class, false, AttributeDescription.EQUALIZE),

	//drawing components
	BORDER ("border", 0, Integer.class, IntegerOption.class, false, AttributeDescription.BORDER, Example.DRAWING_1),
	/**
	 * Unlike COLOR, border color is not inherited, so each drawing component starts from black.
	 */
	BORDER_COLOR ("border-color", Color.black, Paint.class, ColorOption.class, false, AttributeDescription.BORDER_COLOR),
	/**
	 * Non-inherited enum entry; examples is null because the four-argument enum constructor is
	 * used.
	 */
	BORDER_STYLE ("border-style", BorderStyle.SOLID, false, AttributeDescription.BORDER_STYLE),
	FILL ("fill", true, Boolean.class, BooleanOption.class, false, AttributeDescription.FILL),
	X_FROM ("x-from", null, Integer.class, IntegerOption.class, false, AttributeDescription.X_FROM, Example.DRAWING_1),
	Y_FROM ("y-from", null, Integer.class, IntegerOption.class, false, AttributeDescription.Y_FROM, Example.DRAWING_1),
	X_TO ("x-to", null, Integer.class, IntegerOption.class, false, AttributeDescription.X_TO, Example.DRAWING_1),
	Y_TO ("y-to", null, Integer.class, IntegerOption.class, false, AttributeDescription.Y_TO, Example.DRAWING_1),
	/**
	 * All six triangle coordinates share one description and one example, and each defaults to
	 * null.
	 */
	X1 ("x1", null, Integer.class, IntegerOption.class, false, AttributeDescription.TRIANGLE_COORDINATE, Example.DRAWING_2),
	X2 ("x2", null, Integer.class, IntegerOption.class, false, AttributeDescription.TRIANGLE_COORDINATE, Example.DRAWING_2),
	X3 ("x3", null, Integer.class, IntegerOption.class, false, AttributeDescription.TRIANGLE_COORDINATE, Example.DRAWING_2),
	Y1 ("y1", null, Integer.class, IntegerOption.class, false, AttributeDescription.TRIANGLE_COORDINATE, Example.DRAWING_2),
	Y2 ("y2", null, Integer.class, IntegerOption.class, false, AttributeDescription.TRIANGLE_COORDINATE, Example.DRAWING_2),
	Y3 ("y3", null, Integer.class, IntegerOption.class, false, AttributeDescription.TRIANGLE_COORDINATE, Example.DRAWING_2),
	/**
	 * Polygon points default to null, so UnorderedPointArrayOption receives null until the markup
	 * supplies points.
	 */
	POINTS ("points", null, Point[].class, UnorderedPointArrayOption.class, false, AttributeDescription.POLYGON_COORDINATES, Example.DRAWING_2),
	CORNER_RADIUS ("corner-radius", 0, Integer.class, IntegerOption.class, false, AttributeDescription.CORNER_RADIUS, Example.DRAWING_3),
	/**
	 * Only this entry uses the enum-array constructor. isEnum is true and the default is an array,
	 * so createOption takes the Enum[] branch. valueClass is RoundedCorner.class, the element
	 * type, not the array type as for String[] entries. The empty-array default means no corner is
	 * rounded.
	 */
	ROUNDED_CORNERS ("rounded-corners", RoundedCorner.class, new RoundedCorner[0], false, AttributeDescription.ROUNDED_CORNERS, Example.DRAWING_3),
	THICKNESS ("thickness", 1, Integer.class, IntegerOption.class, false, AttributeDescription.THICKNESS),
			
	//list
	BULLET_TYPE_OL ("type", ".", String.class, StringOption.class, false, AttributeDescription.BULLET_TYPE, Example.LIST_1),
	/**
	 * BULLET_TYPE_OL, BULLET_TYPE_UL and BARCODE_TYPE all use the key "type". The two bullet
	 * entries default to "." and "dash", so ordered and unordered lists start with different
	 * bullet strings.
	 */
	BULLET_TYPE_UL ("type", "dash", String.class, StringOption.class, false, AttributeDescription.BULLET_TYPE, Example.LIST_1),
	BULLET_IMAGE ("bullet-image", null, String.class, StringOption.class, false, AttributeDescription.BULLET_IMAGE, Example.LIST_1),
	/**
	 * Unlike FONT_FAMILY, the bullet font family has no default and is not inherited.
	 */
	BULLET_FONT_FAMILY ("bullet-font-family", null, String[].class, UnorderedStringArrayOption.class, false, AttributeDescription.BULLET_FONT_FAMILY, Example.LIST_1),
	
	//image
	SOURCE ("src", null, String.class, StringOption.class, false, AttributeDescription.SOURCE, Example.IMAGE_1),
	/**
	 * Shares IMAGE_1 with SOURCE; both are plain strings with no default.
	 */
	DATA ("data", null, String.class, StringOption.class, false, AttributeDescription.DATA, Example.IMAGE_1),
	THRESHOLD ("threshold", null, Integer.class, IntegerOption.class, false, AttributeDescription.THRESHOLD),
	
	//barcode
	FONT_SIZE_PT("fontSizePt", 6, Integer.class, IntegerOption.class, false, AttributeDescription.FONT_SIZE),
	/**
	 * Declared as String[], so Barcode1D.DEFAULT_FONT_NAME must be a String array for this line to
	 * compile.
	 */
	FONT_NAME("fontName", Barcode1D.DEFAULT_FONT_NAME, String[].class, UnorderedStringArrayOption.class, false, AttributeDescription.FONT_NAME),
	/**
	 * Three quietZoneFactor variants default to 2, 10 and 1, for PDF417, generic barcodes and
	 * DataMatrix respectively.
	 */
	PDF417_QUIET_ZONE_FACTOR("quietZoneFactor", 2, Integer.class, IntegerOption.class, false, AttributeDescription.QUIET_ZONE_FACTOR),
	QUIET_ZONE_FACTOR("quietZoneFactor", 10, Integer.class, IntegerOption.class, false, AttributeDescription.QUIET_ZONE_FACTOR),
	DATAMATRIX_QUIET_ZONE_FACTOR("quietZoneFactor", 1, Integer.class, IntegerOption.class, false, AttributeDescription.QUIET_ZONE_FACTOR),
	VERTICAL_QUIET_ZONE_FACTOR("verticalQuietZoneFactor", 6, Integer.class, IntegerOption.class, false, AttributeDescription.VERTICAL_QUIET_ZONE_FACTOR),
	/**
	 * The quiet zone is off by default for the generic entry but on for the DataMatrix and PDF417
	 * entries below.
	 */
	QUIET_ZONE_ENABLED("quietZoneEnabled", false, Boolean.class, BooleanOption.class, false, AttributeDescription.QUIET_ZONE_ENABLED),
	DATAMATRIX_QUIET_ZONE_ENABLED("quietZoneEnabled", true, Boolean.class, BooleanOption.class, false, AttributeDescription.QUIET_ZONE_ENABLED),
	PDF417_QUIET_ZONE_ENABLED("quietZoneEnabled", true, Boolean.class, BooleanOption.class, false, AttributeDescription.QUIET_ZONE_ENABLED),
	HUMAN_READABLE_ENABLED("humanReadableEnabled", true, Boolean.class, BooleanOption.class, false, AttributeDescription.HUMAN_READABLE_ENABLED),
	/**
	 * The enum constructor requires a non-null enum default, since it calls getClass() on it.
	 */
	HUMAN_READABLE_PLACEMENT("humanReadablePlacement", Barcode1D.DEFAULT_HUMAN_READABLE_PLACEMENT, false, AttributeDescription.HUMAN_READABLE_PLACEMENT),
	SCALE("scale", 1, Integer.class, IntegerOption.class, false, AttributeDescription.SCALE),
	/**
	 * QR codes default to scale 2, while the other scale entries default to 1.
	 */
	QR_SCALE("scale", 2, Integer.class, IntegerOption.class, false, AttributeDescription.SCALE),
	DATAMATRIX_SCALE("scale", 1, Integer.class, IntegerOption.class, false, AttributeDescription.SCALE),
	PDF417_SCALE("scale", 1, Integer.class, IntegerOption.class, false, AttributeDescription.SCALE),
	AUTOSCALE("autoscale", false, Boolean.class, BooleanOption.class, false, AttributeDescription.AUTO_SCALE),
	/**
	 * Same "autoscale" key as the boolean entries around it, but this one is an inherited enum of
	 * AutoScale values.
	 */
	AUTOSCALE_IMAGE("autoscale", AutoScale.FALSE, true, AttributeDescription.AUTO_SCALE_IMAGE),
	QR_AUTOSCALE("autoscale", false, Boolean.class, BooleanOption.class, false, AttributeDescription.AUTO_SCALE),
	DATAMATRIX_AUTOSCALE("autoscale", false, Boolean.class, BooleanOption.class, false, AttributeDescription.AUTO_SCALE),
	QR_PADDED("padded", false, Boolean.class, BooleanOption.class, false, AttributeDescription.PADDED),
	PDF417_PADDED("padded", false, Boolean.class, BooleanOption.class, false, AttributeDescription.PADDED),
	DATAMATRIX_PADDED("padded", false, Boolean.class, BooleanOption.class, false, AttributeDescription.PADDED),
	/**
	 * Each barcode type has its own checksumMode entry, with a default taken from its code class;
	 * all go through the enum constructor.
	 */
	EAN8_CHECKSUM_MODE("checksumMode", EAN8Code.DEFAULT_CHECKSUM_MODE, false, AttributeDescription.CHECKSUM_MODE),
	EAN13_CHECKSUM_MODE("checksumMode", EAN13Code.DEFAULT_CHECKSUM_MODE, false, AttributeDescription.CHECKSUM_MODE),
	CODE39_CHECKSUM_MODE("checksumMode", Code39Code.DEFAULT_CHECKSUM_MODE, false, AttributeDescription.CHECKSUM_MODE),
	UPCA_CHECKSUM_MODE("checksumMode", UPCACode.DEFAULT_CHECKSUM_MODE, false, AttributeDescription.CHECKSUM_MODE),
	UPCE_CHECKSUM_MODE("checksumMode", UPCECode.DEFAULT_CHECKSUM_MODE, false, AttributeDescription.CHECKSUM_MODE),
	INTL2OF5_CHECKSUM_MODE("checksumMode", Intl2of5Code.DEFAULT_CHECKSUM_MODE, false, AttributeDescription.CHECKSUM_MODE),
	ITF14_CHECKSUM_MODE("checksumMode", ITF14Code.DEFAULT_CHECKSUM_MODE, false, AttributeDescription.CHECKSUM_MODE),
	/**
	 * Enum entry whose default comes from QRCode; createOption passes the runtime class of that
	 * constant as the enum type.
	 */
	ERROR_CORRECTION_LEVEL("errorCorrectionLevel", QRCode.DEFAULT_ERROR_CORRECTION_LEVEL, false, AttributeDescription.ERROR_CORRECTION_LEVEL),
	ROW_HEIGHT_RATIO("rowHeightRatio", 3., Double.class, DoubleOption.class, false, AttributeDescription.ROW_HEIGHT_RATIO),
	COLUMNS("columns", 0, Integer.class, IntegerOption.class, false, AttributeDescription.COLUMNS),
	MIN_COLUMNS("minColumns", 2, Integer.class, IntegerOption.class, false, AttributeDescription.MIN_COLUMNS),
	MAX_COLUMNS("maxColumns", 2, Integer.class, IntegerOption.class, false, AttributeDescription.MAX_COLUMNS),
	MIN_ROWS("minRows", 3, Integer.class, IntegerOption.class, false, AttributeDescription.MIN_ROWS),
	MAX_ROWS("maxRows", 90, Integer.class, IntegerOption.class, false, AttributeDescription.MIN_ROWS),
	EC_LEVEL("ecLevel", 0, Integer.class, IntegerOption.class, false, AttributeDescription.MIN_ROWS),
	WIDTH_TO_HEIGHT_RATIO("widthToHeightRatio", 3., Double.class, DoubleOption.class, false, AttributeDescription.WIDTH_TO_HEIGHT_RATIO),
	BEARER_BAR_WIDTH("bearerBarWidth", 20, Integer.class, IntegerOption.class, false, AttributeDescription.BEARER_BAR_WIDTH),
	BEARER_BOX("bearerBox", true, Boolean.class, BooleanOption.class, false, AttributeDescription.BEARER_BAR_WIDTH),
	/**
	 * ITF-14 and interleaved 2 of 5 share the "wideFactor" key but default to 2 and 3.
	 */
	ITF14_WIDE_FACTOR("wideFactor", 2., Double.class, DoubleOption.class, false, AttributeDescription.WIDE_FACTOR),
	INTL2OF5_WIDE_FACTOR("wideFactor", 3., Double.class, DoubleOption.class, false, AttributeDescription.WIDE_FACTOR),
	ITF14_DISPLAY_CHECKSUM("displayChecksum", false, Boolean.class, BooleanOption.class, false, AttributeDescription.DISPLAY_CHECKSUM),
	INTL2OF5_DISPLAY_CHECKSUM("displayChecksum", false, Boolean.class, BooleanOption.class, false, AttributeDescription.DISPLAY_CHECKSUM),
	CODE39_DISPLAY_CHECKSUM("displayChecksum", false, Boolean.class, BooleanOption.class, false, AttributeDescription.DISPLAY_CHECKSUM),
	TEMPLATE("template", "", String.class, StringOption.class, false, AttributeDescription.TEMPLATE),
	OMIT_BRACKETS("omitBrackets", false, Boolean.class, BooleanOption.class, false, AttributeDescription.OMIT_BRACKETS),
	CODABAR_DISPLAY_START_STOP("displayStartStop", false, Boolean.class, BooleanOption.class, false, AttributeDescription.DISPLAY_START_STOP),
	CODE39DISPLAY_START_STOP("displayStartStop", false, Boolean.class, BooleanOption.class, false, AttributeDescription.DISPLAY_START_STOP),
	INTERCHAR_GAP_WIDTH("intercharGapWidth", 1, Integer.class, IntegerOption.class, false, AttributeDescription.INTERCHAR_GAP_WIDTH),
	EXTENDED_CHARSET("extendedCharset", false, Boolean.class, BooleanOption.class, false, AttributeDescription.EXTENDED_CHARSET),
	CODESETS("codesets", "ABC", String.class, StringOption.class, false, AttributeDescription.CODESETS),
	AUTO_MODE("autoMode", true, Boolean.class, BooleanOption.class, false, AttributeDescription.AUTO_MODE),
	/**
	 * Enum entry whose default shape comes from DataMatrixCode.
	 */
	SHAPE("shape", DataMatrixCode.DEFAULT_SHAPE, false, AttributeDescription.SHAPE),
	MIN_SYMBOL_SIZE_WIDTH("minSymbolSizeWidth", 1, Integer.class, IntegerOption.class, false, AttributeDescription.MIN_SYMBOL_SIZE_WIDTH),
	MIN_SYMBOL_SIZE_HEIGHT("minSymbolSizeHeight", 1, Integer.class, IntegerOption.class, false, AttributeDescription.MIN_SYMBOL_SIZE_HEIGHT),
	MAX_SYMBOL_SIZE_WIDTH("maxSymbolSizeWidth", 0, Integer.class, IntegerOption.class, false, AttributeDescription.MAX_SYMBOL_SIZE_WIDTH),
	MAX_SYMBOL_SIZE_HEIGHT("maxSymbolSizeHeight", 1, Integer.class, IntegerOption.class, false, AttributeDescription.MAX_SYMBOL_SIZE_HEIGHT),
	/**
	 * Barcode type has no default, so the StringOption receives null.
	 */
	BARCODE_TYPE("type", null, String.class, StringOption.class, false, AttributeDescription.BARCODE_TYPE),
			
	//span
	WRAP("wrap", LineWrap.NORMAL, true, AttributeDescription.WRAP),		
	/**
	 * Passing new Example[0] makes getExamples return an empty array here. Entries built through
	 * the six-argument or four-argument enum constructors get null instead, because Java prefers
	 * the non-varargs overload.
	 */
	CUT_LEFT ("cut-left", 0, Integer.class, IntegerOption.class, false, AttributeDescription.CUT_LEFT, new Example[0]),
	CUT_RIGHT ("cut-right", 0, Integer.class, IntegerOption.class, false, AttributeDescription.CUT_RIGHT, new Example[0]),
	CUT_TOP ("cut-top", 0, Integer.class, IntegerOption.class, false, AttributeDescription.CUT_TOP, new Example[0]),
	CUT_BOTTOM ("cut-bottom", 0, Integer.class, IntegerOption.class, false, AttributeDescription.CUT_BOTTOM, new Example[0]);

	/**
	 * Markup name of the attribute. It is not unique across constants.
	 */
	private final String key;
	
	/**
	 * May be null, a boxed scalar, an array or an enum constant; its runtime type steers the
	 * branch in createOption.
	 */
	private final Object defaultValue;
	
	/**
	 * Option subclass created reflectively in createOption; it must declare a public constructor
	 * matching the chosen branch.
	 */
	private final Class<?> optionClass;
	
	/**
	 * Set by the constructor overloads, not by callers: true only for enum and enum-array entries.
	 */
	private final boolean isEnum;
	
	/**
	 * Exposed through isInheritate; the enum only stores it.
	 */
	private final boolean inheritate;
	
	/**
	 * Parameter type used to find the non-enum option constructor. For ROUNDED_CORNERS it holds
	 * the element enum class.
	 */
	private final Class<?> valueClass;
	
	private final AttributeDescription description;
	
	/**
	 * Null for entries built without a varargs constructor; otherwise the given examples, possibly
	 * empty.
	 */
	private final Example[] examples;

	<T extends Enum<?>> Attribute(String key, T defaultValue, boolean inheritate, AttributeDescription description) {
		// getClass() on the default throws NullPointerException if it is null, which would fail
		// enum class initialization, so enum entries need a non-null default.
		this(key, defaultValue, defaultValue.getClass(), EnumOption.class, inheritate, description, true, null);
	}

	<T> Attribute(String key, T defaultValue, Class<T> valueClass, Class<? extends Option<T>> optionClass,
				  boolean inheritate, AttributeDescription description) {
		// General constructor without examples; examples stays null.
		this(key, defaultValue, valueClass, optionClass, inheritate, description, false, null);
	}

	<T extends Enum<?>> Attribute(String key, T defaultValue, boolean inheritate, AttributeDescription description, Example... examples) {
		// Like the enum constructor above, but it keeps the supplied examples.
		this(key, defaultValue, defaultValue.getClass(), EnumOption.class, inheritate, description, true, examples);
	}

	<T extends Enum<?>> Attribute(String key, Class<T> valueClass, T[] defaultValue, boolean inheritate, AttributeDescription description, Example... examples) {
		// The caller passes the element enum class, because an empty array gives no element type
		// to read at runtime.
		this(key, defaultValue, valueClass, UnorderedEnumArrayOption.class, inheritate, description, true, examples);
	}

	<T> Attribute(String key, T defaultValue, Class<T> valueClass, Class<? extends Option<T>> optionClass,
				  boolean inheritate, AttributeDescription description, Example... examples) {
		// General constructor with examples; isEnum is fixed to false.
		this(key, defaultValue, valueClass, optionClass, inheritate, description, false, examples);
	}

	<T> Attribute(String key, T defaultValue, Class<?> valueClass, Class<?> optionClass,
				  boolean inheritate, AttributeDescription description, boolean isEnum, Example[] examples) {
		// Every overload ends here, so this is the only place the fields are assigned.
		this.isEnum = isEnum;
		this.key = key;
		this.defaultValue = defaultValue;
		this.optionClass = optionClass;
		this.inheritate = inheritate;
		this.valueClass = valueClass;
		this.description = description;
		this.examples = examples;
	}
	
	public AttributeDescription getDescription() {
		return description;
	}
	
	public boolean isInheritate() {
		return inheritate;
	}

	/**
	 * Because keys repeat, callers resolving markup by key cannot rely on the key alone to pick a
	 * single constant.
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Builds a new option on each call and asks it for its default in text form; reflection and
	 * option failures propagate unchanged to the caller.
	 */
	public String getDefaultValue() throws SecurityException, IllegalArgumentException,
			OptionException, NoSuchMethodException, InstantiationException, 
			IllegalAccessException, InvocationTargetException {
		
		return createOption().getDefaultValueAsString();
	}
	
	/**
	 * Picks the constructor by entry kind. Enum arrays use (String, Enum[], Class), single enums
	 * use (String, Enum, Class), and everything else uses (String, valueClass). getConstructor
	 * matches declared parameter types exactly and sees only public constructors, so any mismatch
	 * throws NoSuchMethodException. The raw casts are needed because the constructor is typed with
	 * a wildcard.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Option<?> createOption() throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		
		if (isEnum) {

			// Only ROUNDED_CORNERS reaches this check as true; the other enum entries hold a
			// single constant.
			if (defaultValue.getClass().isArray()) {
				Constructor<?> constructor = optionClass.getConstructor(String.class, Enum[].class, Class.class);
				// The array and the element class are passed as separate arguments, so the option
				// can know the enum type even when the array is empty.
				return (Option) constructor.newInstance(key, defaultValue, valueClass);
			}

			Constructor<?> constructor = optionClass.getConstructor(String.class, Enum.class, Class.class);
			// Passes the default's runtime class; this equals valueClass, since the enum
			// constructors set valueClass from the same call.
			return (Option) constructor.newInstance(key, defaultValue, defaultValue.getClass());
		} else {
			// For COLOR this looks up (String, Paint), and for FONT_SIZE it looks up (String,
			// Integer[]).
			Constructor<?> constructor = optionClass.getConstructor(String.class, valueClass);
			// A null default is passed as a null argument; newInstance accepts that for a
			// reference parameter.
			return (Option) constructor.newInstance(key, defaultValue);
		}
	}

	/**
	 * May return null or an empty array, depending on which constructor built the entry.
	 */
	public Example[] getExamples() {
		return examples;
	}

	/**
	 * Returns the array class for the String[], Integer[], Double[] and Point[] entries, but the
	 * element class for ROUNDED_CORNERS.
	 */
	public Class<?> getValueClass() {
		return valueClass;
	}
}
