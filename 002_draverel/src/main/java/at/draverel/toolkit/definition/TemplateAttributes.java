/*
 * Holds fixed, public arrays of Attribute constants, one per kind of template element or barcode
 * type. Some arrays are written out in full. Others are built at class initialisation by
 * concatenating a shared base array (TEXT_ATTRIBUTES, SPAN_ATTRIBUTES or BARCODE1D_ATTRIBUTES)
 * with extra entries through combine. Because static fields are initialised in textual order,
 * every base array must be declared above any array that combines it.
 */
package at.draverel.toolkit.definition;

import static at.draverel.toolkit.definition.Attribute.*;

import java.util.Arrays;

public class TemplateAttributes {

    /**
     * Attributes for the root image; the only list here holding both the general COLORS entry and
     * the DITHERING pair.
     */
    public static final Attribute[] ROOT_IMAGE_ATTRIBUTES = {
        COLORS,
        INVERT,
        ROTATION,
        BACKGROUND_IMAGE,
        WIDTH,
        HEIGHT,
        BACKGROUND_COLOR,
        FONT_FAMILY,
        FONT_SIZE,
        FONT_STYLE,
        FONT_WEIGHT,
        COLOR,
        CONDENSE_FACTOR,
        LINE_SPACING,
        CLIP_HEIGHT,
        CLIP_WIDTH,
        CLIP_X,
        CLIP_Y,
        WRAP,
        DITHERING,
        DITHERING_THRESHOLD,
    };

    /**
     * Positioning and box attributes for a field, with X/Y and FIELD_WIDTH/FIELD_HEIGHT rather
     * than the WIDTH/HEIGHT used by shapes.
     */
    public static final Attribute[] FIELD_ATTRIBUTES = {
        ROTATION_ANGLE,
        CLASS,
        ID,
        X,
        Y,
        FIELD_WIDTH,
        FIELD_HEIGHT,
        MAX_HEIGHT,
        BACKGROUND_COLOR,
        BORDER,
        BORDER_COLOR,
        BORDER_STYLE,
        ALIGNMENT,
        VERTICAL_ALIGNMENT,
        ROUNDED_CORNERS,
        CORNER_RADIUS,
        WRAP,
    };

    /**
     * Base list of 29 entries reused by the three table arrays below, so adding an entry here also
     * adds it to all three.
     */
    public static final Attribute[] TEXT_ATTRIBUTES = {
        CLASS,
        ID,
        FONT_FAMILY,
        ALIGNMENT,
        PADDING_BOTTOM,
        PADDING_LEFT,
        PADDING_RIGHT,
        PADDING_TOP,
        BACKGROUND_COLOR,
        TEXT_DECORATION,
        FONT_SIZE,
        FONT_STYLE,
        FONT_WEIGHT,
        COLOR,
        CONDENSE_FACTOR,
        LINE_SPACING,
        WRAP,
        LETTER_SPACING,
        SUPERSCRIPT,
        OUTLINE,
        OUTLINE_COLOR,
        OUTLINE_THICKNESS,
        OUTLINE_INSIDE,
        SHADOW,
        SHADOW_ALPHA,
        SHADOW_COLOR,
        SHADOW_SIZE,
        SHADOW_BLUR,
        SHADOW_ANGLE
    };
    /**
     * Holds the 29 text entries followed by 13 table entries, 42 in all; combine keeps duplicates,
     * so CLASS, ID and BACKGROUND_COLOR each occur twice.
     */
    public static final Attribute[] TABLE_ATTRIBUTES = combine(TEXT_ATTRIBUTES, new Attribute[]{
        CLASS,
        ID,
        CELL_PADDING,
        VERTICAL_ALIGNMENT,
        FIELD_WIDTH,
        FIELD_HEIGHT,
        MAX_HEIGHT,
        TABLE_BORDER,
        HEADER_BORDER,
        HEADER_COLUMN,
        HEADER_ROW,
        BORDER_COLOR,
        BACKGROUND_COLOR,
    });

    /**
     * Holds 29 text entries plus 5 row entries, 34 in all, with CLASS and ID repeated.
     */
    public static final Attribute[] TABLE_ROW_ATTRIBUTES = combine(TEXT_ATTRIBUTES, new Attribute[]{
        CLASS,
        ID,
        TABLE_HEIGHT,
        VERTICAL_ALIGNMENT,
        CELL_PADDING
    });
    /**
     * Holds 29 text entries plus 3 cell entries, 32 in all, with no entry repeated.
     */
    public static final Attribute[] TABLE_DATA_ATTRIBUTES = combine(TEXT_ATTRIBUTES, new Attribute[]{
        TABLE_WIDTH,
        CELL_PADDING,
        VERTICAL_ALIGNMENT
    });

    /**
     * Image element attributes: a SOURCE or DATA input, four CUT_ edges, and THRESHOLD, INVERT and
     * EQUALIZE.
     */
    public static final Attribute[] IMAGE_ATTRIBUTES = {
        CLASS,
        ID,
        SOURCE,
        DATA,
        AUTOSCALE_IMAGE,
        CUT_BOTTOM,
        CUT_LEFT,
        CUT_RIGHT,
        CUT_TOP,
        THRESHOLD,
        INVERT,
        EQUALIZE
    };

    /**
     * Rectangle attributes, using plain WIDTH/HEIGHT and optional rounded corners.
     */
    public static final Attribute[] RECT_ATTRIBUTES = {
        CLASS,
        ID,
        X,
        Y,
        WIDTH,
        HEIGHT,
        COLOR,
        BORDER,
        BORDER_COLOR,
        BORDER_STYLE,
        FILL,
        ROUNDED_CORNERS,
        CORNER_RADIUS
    };
    /**
     * A line is given by its two endpoints plus THICKNESS and COLOR, with no border or fill
     * entries.
     */
    public static final Attribute[] LINE_ATTRIBUTES = {
        CLASS,
        ID,
        X_FROM,
        Y_FROM,
        X_TO,
        Y_TO,
        THICKNESS,
        COLOR
    };
    /**
     * Three explicit vertices, listed as all X values and then all Y values.
     */
    public static final Attribute[] TRIANGLE_ATTRIBUTES = {
        CLASS,
        ID,
        X1,
        X2,
        X3,
        Y1,
        Y2,
        Y3,
        COLOR,
        BORDER,
        BORDER_COLOR,
        BORDER_STYLE,
        FILL
    };
    /**
     * Same as RECT_ATTRIBUTES without ROUNDED_CORNERS and CORNER_RADIUS.
     */
    public static final Attribute[] ELLIPSE_ATTRIBUTES = {
        CLASS,
        ID,
        X,
        Y,
        WIDTH,
        HEIGHT,
        COLOR,
        BORDER,
        BORDER_COLOR,
        BORDER_STYLE,
        FILL
    };
    /**
     * Vertices come from the single POINTS entry instead of numbered coordinates.
     */
    public static final Attribute[] POLYGON_ATTRIBUTES = {
        CLASS,
        ID,
        POINTS,
        COLOR,
        BORDER,
        BORDER_COLOR,
        BORDER_STYLE,
        FILL
    };
    /**
     * Written out in full rather than combined; it equals TEXT_ATTRIBUTES without LINE_SPACING and
     * WRAP.
     */
    public static final Attribute[] LABEL_ATTRIBUTES = {
        CLASS,
        ID,
        FONT_FAMILY,
        ALIGNMENT,
        PADDING_BOTTOM,
        PADDING_LEFT,
        PADDING_RIGHT,
        PADDING_TOP,
        BACKGROUND_COLOR,
        TEXT_DECORATION,
        FONT_SIZE,
        FONT_STYLE,
        FONT_WEIGHT,
        COLOR,
        CONDENSE_FACTOR,
        LETTER_SPACING,
        SUPERSCRIPT,
        OUTLINE,
        OUTLINE_COLOR,
        OUTLINE_THICKNESS,
        OUTLINE_INSIDE,
        SHADOW,
        SHADOW_ALPHA,
        SHADOW_COLOR,
        SHADOW_SIZE,
        SHADOW_BLUR,
        SHADOW_ANGLE
    };
    /**
     * Equals TEXT_ATTRIBUTES without ALIGNMENT and the four PADDING_ entries, 24 entries in all;
     * base for the three list arrays below.
     */
    public static final Attribute[] SPAN_ATTRIBUTES = {
        CLASS,
        ID,
        FONT_FAMILY,
        BACKGROUND_COLOR,
        TEXT_DECORATION,
        FONT_SIZE,
        FONT_STYLE,
        FONT_WEIGHT,
        COLOR,
        CONDENSE_FACTOR,
        LINE_SPACING,
        WRAP,
        LETTER_SPACING,
        SUPERSCRIPT,
        OUTLINE,
        OUTLINE_COLOR,
        OUTLINE_THICKNESS,
        OUTLINE_INSIDE,
        SHADOW,
        SHADOW_ALPHA,
        SHADOW_COLOR,
        SHADOW_SIZE,
        SHADOW_BLUR,
        SHADOW_ANGLE
    };
    /**
     * Holds the 24 span entries plus 5 list entries, 29 in all, using BULLET_TYPE_OL for the
     * bullet kind.
     */
    public static final Attribute[] ORDERED_LIST_ATTRIBUTES = combine(SPAN_ATTRIBUTES, new Attribute[]{
        SPACING,
        BULLET_TYPE_OL,
        FLOAT,
        WRAPPED_LINE_SPACING,
        BULLET_IMAGE
    });
    /**
     * Built like the ordered list, but with BULLET_TYPE_UL and BULLET_FONT_FAMILY in place of
     * BULLET_TYPE_OL.
     */
    public static final Attribute[] UNORDERED_LIST_ATTRIBUTES = combine(SPAN_ATTRIBUTES, new Attribute[]{
        BULLET_FONT_FAMILY,
        BULLET_FONT_FAMILY,
        SPACING,
        BULLET_TYPE_UL,
        FLOAT,
        WRAPPED_LINE_SPACING,
        BULLET_IMAGE
    });
    /**
     * LINE_SPACING is already in SPAN_ATTRIBUTES, so it occurs twice in the result.
     */
    public static final Attribute[] LIST_ELEMENT_ATTRIBUTES = combine(SPAN_ATTRIBUTES, new Attribute[]{
        WRAPPED_LINE_SPACING,
        LINE_SPACING
    });
    /**
     * Only identity and BARCODE_TYPE; the per-type arrays below hold the symbology settings.
     */
    public static final Attribute[] BARCODE_FIELD_ATTRIBUTES = {
        CLASS,
        ID,
        BARCODE_TYPE
    };
    /**
     * Base of 8 entries shared by every combine-built barcode array and aliased directly by three
     * others.
     */
    public static final Attribute[] BARCODE1D_ATTRIBUTES = {
        FONT_SIZE_PT,
        FONT_NAME,
        QUIET_ZONE_FACTOR,
        QUIET_ZONE_ENABLED,
        SCALE,
        HUMAN_READABLE_ENABLED,
        AUTOSCALE,
        HUMAN_READABLE_PLACEMENT
    };
    /**
     * For example, this holds the 8 base entries at indices 0 to 7 and CODABAR_DISPLAY_START_STOP
     * at index 8.
     */
    public static final Attribute[] BARCODE_CODABAR_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        CODABAR_DISPLAY_START_STOP
    });
    public static final Attribute[] BARCODE_CODE128_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        CODESETS
    });
    public static final Attribute[] BARCODE_CODE39_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        CODE39DISPLAY_START_STOP,
        CODE39_DISPLAY_CHECKSUM,
        CODE39_CHECKSUM_MODE,
        INTERCHAR_GAP_WIDTH,
        EXTENDED_CHARSET
    });
    public static final Attribute[] BARCODE_EAN128_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        TEMPLATE,
        OMIT_BRACKETS
    });
    public static final Attribute[] BARCODE_EAN13_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        EAN13_CHECKSUM_MODE
    });
    public static final Attribute[] BARCODE_EAN8_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        EAN8_CHECKSUM_MODE
    });
    public static final Attribute[] BARCODE_INTL2OF5_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        INTL2OF5_WIDE_FACTOR,
        INTL2OF5_CHECKSUM_MODE,
        INTL2OF5_DISPLAY_CHECKSUM
    });
    public static final Attribute[] BARCODE_ITF14_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        BEARER_BAR_WIDTH,
        BEARER_BOX,
        ITF14_WIDE_FACTOR,
        ITF14_CHECKSUM_MODE,
        ITF14_DISPLAY_CHECKSUM
    });
    /**
     * Written out in full; it shares six base 1D entries but uses PDF417_-prefixed quiet-zone and
     * scale entries instead of QUIET_ZONE_FACTOR, QUIET_ZONE_ENABLED and SCALE.
     */
    public static final Attribute[] BARCODE_PDF417_ATTRIBUTES = {
        FONT_SIZE_PT,
        FONT_NAME,
        SCALE,
        HUMAN_READABLE_ENABLED,
        AUTOSCALE,
        HUMAN_READABLE_PLACEMENT,
        ROW_HEIGHT_RATIO,
        COLUMNS,
        MIN_COLUMNS,
        MAX_COLUMNS,
        EC_LEVEL,
        WIDTH_TO_HEIGHT_RATIO,
        PDF417_QUIET_ZONE_FACTOR,
        VERTICAL_QUIET_ZONE_FACTOR,
        PDF417_QUIET_ZONE_ENABLED,
        PDF417_SCALE,
        PDF417_PADDED,
        MIN_ROWS,
        MAX_ROWS,
        AUTO_MODE
    };
    /**
     * No copy is made, so this field, the next one and BARCODE_USPS4CB_ATTRIBUTES all refer to the
     * very same array object as BARCODE1D_ATTRIBUTES, and a write to an element through any of
     * them is seen through all four.
     */
    public static final Attribute[] BARCODE_POSTNET_ATTRIBUTES = BARCODE1D_ATTRIBUTES;
    public static final Attribute[] BARCODE_ROYALMAIL_ATTRIBUTES = BARCODE1D_ATTRIBUTES;

    public static final Attribute[] BARCODE_UPCA_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        UPCA_CHECKSUM_MODE
    });
    public static final Attribute[] BARCODE_UPCE_ATTRIBUTES = combine(BARCODE1D_ATTRIBUTES, new Attribute[]{
        UPCE_CHECKSUM_MODE
    });
    public static final Attribute[] BARCODE_USPS4CB_ATTRIBUTES = BARCODE1D_ATTRIBUTES;
    /**
     * Standalone 2D list using DATAMATRIX_-prefixed entries and min/max symbol dimensions, with no
     * human-readable text entries.
     */
    public static final Attribute[] BARCODE_DATAMATRIX_ATTRIBUTES = {
        DATAMATRIX_QUIET_ZONE_FACTOR,
        DATAMATRIX_QUIET_ZONE_ENABLED,
        DATAMATRIX_SCALE,
        DATAMATRIX_AUTOSCALE,
        SHAPE,
        DATAMATRIX_PADDED,
        MIN_SYMBOL_SIZE_HEIGHT,
        MIN_SYMBOL_SIZE_WIDTH,
        MAX_SYMBOL_SIZE_HEIGHT,
        MAX_SYMBOL_SIZE_WIDTH
    };
    /**
     * Standalone list of four QR entries, sharing nothing with the 1D base.
     */
    public static final Attribute[] BARCODE_QR_ATTRIBUTES = {
        QR_PADDED,
        QR_SCALE,
        ERROR_CORRECTION_LEVEL,
        QR_AUTOSCALE
    };

    /**
     * Returns a new array of length attr1.length + attr2.length, with attr1's elements first and
     * attr2's after, keeping order and duplicates. A null argument throws NullPointerException
     * while the class is initialising, which is what happens if an argument field is declared
     * below its caller.
     */
    private static Attribute[] combine(Attribute[] attr1, Attribute[] attr2) {
        // copyOf copies attr1 into a larger array whose tail slots start as null, for example
        // indices 0 to 7 filled and index 8 null for an 8 + 1 combine.
        Attribute[] result = Arrays.copyOf(attr1, attr1.length + attr2.length);
        // Fills the null tail, starting at index attr1.length, with attr2's elements.
        System.arraycopy(attr2, 0, result, attr1.length, attr2.length);
        return result;
    }
}
