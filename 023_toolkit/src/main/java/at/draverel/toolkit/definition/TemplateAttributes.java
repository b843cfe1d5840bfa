/*
 * Lists, for each kind of template element, the Attribute constants that element accepts, as
 * public static arrays. Most lists are written out in full. The table, list and several barcode
 * lists are built by combine, which appends extra entries to a shared base list such as
 * TEXT_ATTRIBUTES, SPAN_ATTRIBUTES or BARCODE1D_ATTRIBUTES. Static fields initialize from top to
 * bottom, so each base array must be declared above every combine call that reads it. The arrays
 * are plain arrays with no check for repeats, so readers of these fields get exactly the order and
 * entries written here.
 */
package at.draverel.toolkit.definition;

import java.util.Arrays;

public class TemplateAttributes {

    /**
     * Settings for the outermost image. It mixes canvas entries such as WIDTH, HEIGHT and ROTATION
     * with text entries such as FONT_FAMILY and COLOR. Apart from the barcode option lists, it is
     * the only list here without CLASS and ID.
     */
    public static final Attribute[] ROOT_IMAGE_ATTRIBUTES = {
            Attribute.COLORS,
            Attribute.INVERT,
            Attribute.ROTATION,
            Attribute.BACKGROUND_IMAGE,
            Attribute.WIDTH,
            Attribute.HEIGHT,
            Attribute.BACKGROUND_COLOR,
            Attribute.FONT_FAMILY,
            Attribute.FONT_SIZE,
            Attribute.FONT_STYLE,
            Attribute.FONT_WEIGHT,
            Attribute.COLOR,
            Attribute.CONDENSE_FACTOR,
            Attribute.LINE_SPACING,
            Attribute.CLIP_HEIGHT,
            Attribute.CLIP_WIDTH,
            Attribute.CLIP_X,
            Attribute.CLIP_Y,
            Attribute.WRAP,
            Attribute.DITHERING
    };

    /**
     * Field boxes carry position (X, Y), size (FIELD_WIDTH, FIELD_HEIGHT, MAX_HEIGHT), border and
     * alignment entries, but none of the FONT_ entries.
     */
    public static final Attribute[] FIELD_ATTRIBUTES = {
            Attribute.ROTATION_ANGLE,
            Attribute.CLASS,
            Attribute.ID,
            Attribute.X,
            Attribute.Y,
            Attribute.FIELD_WIDTH,
            Attribute.FIELD_HEIGHT,
            Attribute.MAX_HEIGHT,
            Attribute.BACKGROUND_COLOR,
            Attribute.BORDER,
            Attribute.BORDER_COLOR,
            Attribute.BORDER_STYLE,
            Attribute.ALIGNMENT,
            Attribute.VERTICAL_ALIGNMENT,
            Attribute.ROUNDED_CORNERS,
            Attribute.CORNER_RADIUS,
            Attribute.WRAP
    };

    /**
     * Base list of 29 entries. TABLE_ATTRIBUTES, TABLE_ROW_ATTRIBUTES and TABLE_DATA_ATTRIBUTES
     * all start with these same 29 in this order, so adding or removing an entry here changes all
     * four lists.
     */
    public static final Attribute[] TEXT_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.FONT_FAMILY,
            Attribute.ALIGNMENT,
            Attribute.PADDING_BOTTOM,
            Attribute.PADDING_LEFT,
            Attribute.PADDING_RIGHT,
            Attribute.PADDING_TOP,
            Attribute.BACKGROUND_COLOR,
            Attribute.TEXT_DECORATION,
            Attribute.FONT_SIZE,
            Attribute.FONT_STYLE,
            Attribute.FONT_WEIGHT,
            Attribute.COLOR,
            Attribute.CONDENSE_FACTOR,
            Attribute.LINE_SPACING,
            Attribute.WRAP,
            Attribute.LETTER_SPACING,
            Attribute.SUPERSCRIPT,
            Attribute.OUTLINE,
            Attribute.OUTLINE_COLOR,
            Attribute.OUTLINE_THICKNESS,
            Attribute.OUTLINE_INSIDE,
            Attribute.SHADOW,
            Attribute.SHADOW_ALPHA,
            Attribute.SHADOW_COLOR,
            Attribute.SHADOW_SIZE,
            Attribute.SHADOW_BLUR,
            Attribute.SHADOW_ANGLE
    };

    /**
     * Worked size: the 29 text entries plus these 13 table entries give 42 entries.
     */
    public static final Attribute[] TABLE_ATTRIBUTES = combine(TEXT_ATTRIBUTES, new Attribute[]{
            Attribute.CLASS,
            Attribute.ID,
            Attribute.CELL_PADDING,
            Attribute.VERTICAL_ALIGNMENT,
            Attribute.FIELD_WIDTH,
            Attribute.FIELD_HEIGHT,
            Attribute.MAX_HEIGHT,
            Attribute.TABLE_BORDER,
            Attribute.HEADER_BORDER,
            Attribute.HEADER_COLUMN,
            Attribute.HEADER_ROW,
            Attribute.BORDER_COLOR,
            Attribute.BACKGROUND_COLOR
    });

    /**
     * Rows add TABLE_HEIGHT, vertical alignment and cell padding to the 29 text entries, for 34 in
     * total.
     */
    public static final Attribute[] TABLE_ROW_ATTRIBUTES = combine(TEXT_ATTRIBUTES, new Attribute[]{
            Attribute.CLASS,
            Attribute.ID,
            Attribute.TABLE_HEIGHT,
            Attribute.VERTICAL_ALIGNMENT,
            Attribute.CELL_PADDING
    });

    /**
     * Cells add TABLE_WIDTH, CELL_PADDING and VERTICAL_ALIGNMENT, for 32 entries. Width is
     * therefore set on cells, while TABLE_HEIGHT is set on rows.
     */
    public static final Attribute[] TABLE_DATA_ATTRIBUTES = combine(TEXT_ATTRIBUTES, new Attribute[]{
            Attribute.TABLE_WIDTH,
            Attribute.CELL_PADDING,
            Attribute.VERTICAL_ALIGNMENT
    });

    /**
     * Images take SOURCE and DATA, cropping by the four CUT_ sides, THRESHOLD and INVERT. The list
     * has no X, Y, WIDTH or HEIGHT entries.
     */
    public static final Attribute[] IMAGE_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.SOURCE,
            Attribute.DATA,
            Attribute.AUTOSCALE,
            Attribute.CUT_BOTTOM,
            Attribute.CUT_LEFT,
            Attribute.CUT_RIGHT,
            Attribute.CUT_TOP,
            Attribute.THRESHOLD,
            Attribute.INVERT
    };

    /**
     * Rectangles and ellipses share the same eleven leading entries; only rectangles add
     * ROUNDED_CORNERS and CORNER_RADIUS.
     */
    public static final Attribute[] RECT_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.X,
            Attribute.Y,
            Attribute.WIDTH,
            Attribute.HEIGHT,
            Attribute.COLOR,
            Attribute.BORDER,
            Attribute.BORDER_COLOR,
            Attribute.BORDER_STYLE,
            Attribute.FILL,
            Attribute.ROUNDED_CORNERS,
            Attribute.CORNER_RADIUS
    };

    /**
     * A line is given by its two end points and a THICKNESS. Unlike the other shape lists, it has
     * no BORDER or FILL entries.
     */
    public static final Attribute[] LINE_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.X_FROM,
            Attribute.Y_FROM,
            Attribute.X_TO,
            Attribute.Y_TO,
            Attribute.THICKNESS,
            Attribute.COLOR
    };

    /**
     * Triangle corners are three separate X/Y pairs, with all X values listed first.
     * POLYGON_ATTRIBUTES instead takes a single POINTS entry.
     */
    public static final Attribute[] TRIANGLE_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.X1,
            Attribute.X2,
            Attribute.X3,
            Attribute.Y1,
            Attribute.Y2,
            Attribute.Y3,
            Attribute.COLOR,
            Attribute.BORDER,
            Attribute.BORDER_COLOR,
            Attribute.BORDER_STYLE,
            Attribute.FILL
    };

    public static final Attribute[] ELLIPSE_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.X,
            Attribute.Y,
            Attribute.WIDTH,
            Attribute.HEIGHT,
            Attribute.COLOR,
            Attribute.BORDER,
            Attribute.BORDER_COLOR,
            Attribute.BORDER_STYLE,
            Attribute.FILL
    };

    public static final Attribute[] POLYGON_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.POINTS,
            Attribute.COLOR,
            Attribute.BORDER,
            Attribute.BORDER_COLOR,
            Attribute.BORDER_STYLE,
            Attribute.FILL
    };

    /**
     * Matches TEXT_ATTRIBUTES without LINE_SPACING and WRAP, for 27 entries. It is written out
     * rather than combined, so edits to TEXT_ATTRIBUTES do not reach it.
     */
    public static final Attribute[] LABEL_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.FONT_FAMILY,
            Attribute.ALIGNMENT,
            Attribute.PADDING_BOTTOM,
            Attribute.PADDING_LEFT,
            Attribute.PADDING_RIGHT,
            Attribute.PADDING_TOP,
            Attribute.BACKGROUND_COLOR,
            Attribute.TEXT_DECORATION,
            Attribute.FONT_SIZE,
            Attribute.FONT_STYLE,
            Attribute.FONT_WEIGHT,
            Attribute.COLOR,
            Attribute.CONDENSE_FACTOR,
            Attribute.LETTER_SPACING,
            Attribute.SUPERSCRIPT,
            Attribute.OUTLINE,
            Attribute.OUTLINE_COLOR,
            Attribute.OUTLINE_THICKNESS,
            Attribute.OUTLINE_INSIDE,
            Attribute.SHADOW,
            Attribute.SHADOW_ALPHA,
            Attribute.SHADOW_COLOR,
            Attribute.SHADOW_SIZE,
            Attribute.SHADOW_BLUR,
            Attribute.SHADOW_ANGLE
    };

    /**
     * Equals TEXT_ATTRIBUTES without ALIGNMENT and the four PADDING_ entries, for 24 entries in
     * all. It serves as the base for both list kinds and for list elements.
     */
    public static final Attribute[] SPAN_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.FONT_FAMILY,
            Attribute.BACKGROUND_COLOR,
            Attribute.TEXT_DECORATION,
            Attribute.FONT_SIZE,
            Attribute.FONT_STYLE,
            Attribute.FONT_WEIGHT,
            Attribute.COLOR,
            Attribute.CONDENSE_FACTOR,
            Attribute.LINE_SPACING,
            Attribute.WRAP,
            Attribute.LETTER_SPACING,
            Attribute.SUPERSCRIPT,
            Attribute.OUTLINE,
            Attribute.OUTLINE_COLOR,
            Attribute.OUTLINE_THICKNESS,
            Attribute.OUTLINE_INSIDE,
            Attribute.SHADOW,
            Attribute.SHADOW_ALPHA,
            Attribute.SHADOW_COLOR,
            Attribute.SHADOW_SIZE,
            Attribute.SHADOW_BLUR,
            Attribute.SHADOW_ANGLE
    };

    /**
     * The 24 span entries plus these 5 give 29. This list uses BULLET_TYPE_OL where the unordered
     * list uses BULLET_TYPE_UL.
     */
    public static final Attribute[] ORDERED_LIST_ATTRIBUTES = combine(SPAN_ATTRIBUTES, new Attribute[]{
            Attribute.SPACING,
            Attribute.BULLET_TYPE_OL,
            Attribute.FLOAT,
            Attribute.WRAPPED_LINE_SPACING,
            Attribute.BULLET_IMAGE
    });

    public static final Attribute[] UNORDERED_LIST_ATTRIBUTES = combine(SPAN_ATTRIBUTES, new Attribute[]{
            Attribute.BULLET_FONT_FAMILY,
            Attribute.BULLET_FONT_FAMILY,
            Attribute.SPACING,
            Attribute.BULLET_TYPE_UL,
            Attribute.FLOAT,
            Attribute.WRAPPED_LINE_SPACING,
            Attribute.BULLET_IMAGE
    });

    public static final Attribute[] LIST_ELEMENT_ATTRIBUTES = combine(SPAN_ATTRIBUTES, new Attribute[]{
            Attribute.WRAPPED_LINE_SPACING,
            Attribute.LINE_SPACING
    });

    /**
     * The generic barcode element takes only CLASS, ID and BARCODE_TYPE. None of the per-type
     * option lists below include CLASS or ID.
     */
    public static final Attribute[] BARCODE_FIELD_ATTRIBUTES = {
            Attribute.CLASS,
            Attribute.ID,
            Attribute.BARCODE_TYPE
    };

    /**
     * Shared base of eight options for the combined barcode lists below. Each combined list has 8
     * entries plus its extras; for example, CODE39 gets 8 + 5 = 13.
     */
    public static final Attribute[] BARCODE1D_ATTRIBUTES = {
            Attribute.FONT_SIZE_PT,
            Attribute.FONT_NAME,
            Attribute.QUIET_ZONE_FACTOR,
            Attribute.QUIET_ZONE_ENABLED,
            Attribute.SCALE,
            Attribute.HUMAN_READABLE_ENABLED,
            Attribute.AUTOSCALE,
            Attribute.HUMAN_READABLE_PLACEMENT
    };

    public static final Attribute[] BARCODE_CODABAR_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.CODABAR_DISPLAY_START_STOP,
    });

    public static final Attribute[] BARCODE_CODE128_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.CODESETS
    });

    public static final Attribute[] BARCODE_CODE39_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.CODE39DISPLAY_START_STOP,
            Attribute.CODE39_DISPLAY_CHECKSUM,
            Attribute.CODE39_CHECKSUM_MODE,
            Attribute.INTERCHAR_GAP_WIDTH,
            Attribute.EXTENDED_CHARSET
    });

    public static final Attribute[] BARCODE_EAN128_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.TEMPLATE,
            Attribute.OMIT_BRACKETS
    });

    public static final Attribute[] BARCODE_EAN13_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.EAN13_CHECKSUM_MODE
    });

    public static final Attribute[] BARCODE_EAN8_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.EAN8_CHECKSUM_MODE
    });

    public static final Attribute[] BARCODE_INTL2OF5_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.INTL2OF5_WIDE_FACTOR,
            Attribute.INTL2OF5_CHECKSUM_MODE,
            Attribute.INTL2OF5_DISPLAY_CHECKSUM
    });

    public static final Attribute[] BARCODE_ITF14_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.BEARER_BAR_WIDTH,
            Attribute.BEARER_BOX,
            Attribute.ITF14_WIDE_FACTOR,
            Attribute.ITF14_CHECKSUM_MODE,
            Attribute.ITF14_DISPLAY_CHECKSUM
    });

    /**
     * Written out rather than combined. It repeats six of the eight base options and leaves out
     * QUIET_ZONE_FACTOR and QUIET_ZONE_ENABLED. It adds PDF417_-prefixed quiet zone, scale and
     * padding entries alongside row and column limits. Edits to BARCODE1D_ATTRIBUTES do not reach
     * it.
     */
    public static final Attribute[] BARCODE_PDF417_ATTRIBUTES = {
            Attribute.FONT_SIZE_PT,
            Attribute.FONT_NAME,
            Attribute.SCALE,
            Attribute.HUMAN_READABLE_ENABLED,
            Attribute.AUTOSCALE,
            Attribute.HUMAN_READABLE_PLACEMENT,
            Attribute.ROW_HEIGHT_RATIO,
            Attribute.COLUMNS,
            Attribute.MIN_COLUMNS,
            Attribute.MAX_COLUMNS,
            Attribute.EC_LEVEL,
            Attribute.WIDTH_TO_HEIGHT_RATIO,
            Attribute.PDF417_QUIET_ZONE_FACTOR,
            Attribute.VERTICAL_QUIET_ZONE_FACTOR,
            Attribute.PDF417_QUIET_ZONE_ENABLED,
            Attribute.PDF417_SCALE,
            Attribute.PDF417_PADDED,
            Attribute.MIN_ROWS,
            Attribute.MAX_ROWS,
            Attribute.AUTO_MODE
    };

    /**
     * This field, BARCODE_ROYALMAIL_ATTRIBUTES and BARCODE_USPS4CB_ATTRIBUTES refer to the very
     * same array object as BARCODE1D_ATTRIBUTES, not copies. Writing an element through any of
     * them changes all four, whereas each combined list holds its own array.
     */
    public static final Attribute[] BARCODE_POSTNET_ATTRIBUTES = BARCODE1D_ATTRIBUTES;
    public static final Attribute[] BARCODE_ROYALMAIL_ATTRIBUTES = BARCODE1D_ATTRIBUTES;

    public static final Attribute[] BARCODE_UPCA_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.UPCA_CHECKSUM_MODE
    });

    public static final Attribute[] BARCODE_UPCE_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
            Attribute.UPCE_CHECKSUM_MODE
    });

    public static final Attribute[] BARCODE_USPS4CB_ATTRIBUTES = BARCODE1D_ATTRIBUTES;

    /**
     * The DataMatrix and QR lists share no entry with BARCODE1D_ATTRIBUTES. Each uses its own
     * prefixed scale, autoscale and padding entries.
     */
    public static final Attribute[] BARCODE_DATAMATRIX_ATTRIBUTES = {
            Attribute.DATAMATRIX_QUIET_ZONE_FACTOR,
            Attribute.DATAMATRIX_QUIET_ZONE_ENABLED,
            Attribute.DATAMATRIX_SCALE,
            Attribute.DATAMATRIX_AUTOSCALE,
            Attribute.SHAPE,
            Attribute.DATAMATRIX_PADDED,
            Attribute.MIN_SYMBOL_SIZE_HEIGHT,
            Attribute.MIN_SYMBOL_SIZE_WIDTH,
            Attribute.MAX_SYMBOL_SIZE_HEIGHT,
            Attribute.MAX_SYMBOL_SIZE_WIDTH
    };

    public static final Attribute[] BARCODE_QR_ATTRIBUTES = {
            Attribute.QR_PADDED,
            Attribute.QR_SCALE,
            Attribute.ERROR_CORRECTION_LEVEL,
            Attribute.QR_AUTOSCALE
    };

    /**
     * Returns a new array holding all of attr1 followed by all of attr2, in order. Neither input
     * is changed, and repeats are kept, which is why CLASS and ID appear twice in
     * TABLE_ATTRIBUTES. Example: the 8 base barcode entries plus {CODESETS} give length 9, with
     * CODESETS at index 8. A null argument makes class initialization fail.
     */
    private static Attribute[] combine(Attribute[] attr1, Attribute[] attr2) {
        // copyOf sizes the result for both inputs and copies attr1 into the front. The tail stays
        // null until the next step fills it.
        final Attribute[] result = Arrays.copyOf(attr1, attr1.length + attr2.length);
        // Fills the tail from index attr1.length onward, so no null slots remain.
        System.arraycopy(attr2, 0, result, attr1.length, attr2.length);
        return result;
    }

}
