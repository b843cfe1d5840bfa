/*
 * Holds the help texts for markup attributes as string constants. The DESCRIPTION_ entries say
 * what an attribute controls, and the POSSIBLE_ entries state the value format it accepts.
 * createBulletTypeValuesString builds the one value list that depends on another type, by walking
 * every BulletType constant. No state is kept, nothing has to be called first, and none of the
 * strings holds format placeholders, so callers can show them as they are.
 */
package at.draverel.toolkit.definition;

import at.draverel.toolkit.text.bullet.BulletType;

/**
 * Every member is static, so the class is used through its name. Because the fields are
 * compile-time constant strings, Java copies their values into each class that reads them, and
 * such classes must be recompiled to pick up an edited text.
 */
public class AttributeDescriptions {

    /* === COMMON === */
    public static final String DESCRIPTION_COLOR = "The color of the element or the contained text";
    public static final String DESCRIPTION_BACKGROUND_COLOR = "The background color of the element";

    /**
     * All four position and size texts name pixels as the unit, so a change of unit for these
     * attributes means editing all four to keep the help consistent.
     */
    public static final String DESCRIPTION_WIDTH = "The width of the element specified in pixels";
    public static final String DESCRIPTION_HEIGHT = "The height of the element specified in pixels";
    public static final String DESCRIPTION_X = "The position of the element on the x-axis in pixels";
    public static final String DESCRIPTION_Y = "The position of the element on the y-axis in pixels";

    public static final String DESCRIPTION_FONT_FAMILY = "The name of the font to be used";
    public static final String DESCRIPTION_FONT_STYLE = "Specifies whether the text should be printed normal or italic";
    public static final String DESCRIPTION_FONT_WEIGHT = "Specifies whether the text should be printed normal or bold";
    public static final String DESCRIPTION_TEXT_DECORATION = "Specifies a decoration for the given text (underline, overline, linethrough or none)";
    /**
     * This text describes a list of candidate sizes rather than one number: by its wording, a
     * value of 12, 10 and 8 renders at 12 when that fits, otherwise at the biggest listed size
     * that does.
     */
    public static final String DESCRIPTION_FONT_SIZE = "Specifies a set of font sizes separated by colon. The text will be rendered with the biggest possible (and specified) font size";

    /**
     * The four padding texts differ only in the side they name; keep them parallel when one is
     * edited.
     */
    public static final String DESCRIPTION_PADDING_TOP = "Specifies the padding in pixels from the top";
    public static final String DESCRIPTION_PADDING_RIGHT = "Specifies the padding in pixels from the right";
    public static final String DESCRIPTION_PADDING_BOTTOM = "Specifies the padding in pixels from the bottom";
    public static final String DESCRIPTION_PADDING_LEFT = "Specifies the padding in pixels from the left";

    /**
     * Minimum, maximum and automatic spacing describe a range for automatic filling, while
     * DESCRIPTION_SPACING covers a fixed manual value; none of these texts says which applies when
     * both kinds are given.
     */
    public static final String DESCRIPTION_MAX_SPACING = "Specifies the maximum number of pixels used for line spacing";
    public static final String DESCRIPTION_MIN_SPACING = "Specifies the minimum number of pixels used for line spacing";
    public static final String DESCRIPTION_AUTO_SPACING = "Specifies whether the spacing of the text should be set automatically to fill the available space";
    public static final String DESCRIPTION_SPACING = "Manually specify the spacing in pixels";

    public static final String DESCRIPTION_ALIGNMENT = "Specifies the horizontal alignment of the element/text";
    public static final String DESCRIPTION_VERTICAL_ALIGNMENT = "Specifies the vertical alignment of the element/text";

    /**
     * This text carries two rules, the path being relative to the template and small images being
     * clipped to the upper left, so it has to be updated together with POSSIBLE_PATH if path
     * handling changes.
     */
    public static final String DESCRIPTION_BACKGROUND_IMAGE = "Defines a background image for the element. The path to the image should be given relative to the used template. If the image is too small the image gets clipped to the upper left corner";
    /**
     * Only the four right angles are allowed here, the same set POSSIBLE_ROTATION lists; free
     * angles are described by DESCRIPTION_ROTATION_ANGLE instead.
     */
    public static final String DESCRIPTION_ROTATION = "Defines the rotation of the image to output. The rotation is only available for 0, 90, 180 and 270 degrees";

    /**
     * Zero is the documented way to switch the border off, so the matching value format must allow
     * 0.
     */
    public static final String DESCRIPTION_BORDER = "Specifies the thickness of the border around the element. A value of 0 means no border";
    public static final String DESCRIPTION_BORDER_COLOR = "Specifies the color of the used border";
    public static final String DESCRIPTION_FILL = "Specifies whether the element should be filled with the specified color or net";
    /**
     * A line is described by a start point and an end point, each as two pixel coordinates, with
     * DESCRIPTION_THICKNESS giving its width.
     */
    public static final String DESCRIPTION_X_FROM = "Specifies the start location on the x-axis in pixels";
    public static final String DESCRIPTION_Y_FROM = "Specifies the start location on the y-axis in pixels";
    public static final String DESCRIPTION_X_TO = "Specifies the end location on the x-axis in pixels";
    public static final String DESCRIPTION_Y_TO = "Specifies the end location on the y-axis in pixels";
    public static final String DESCRIPTION_THICKNESS = "Specifies the line thickness in pixels";
    public static final String DESCRIPTION_BULLET_TYPE = "Specifies which type of bullet should be used for the enumeration";

    /**
     * An image can come either from a path or URL, or from inline Base64 content; the value
     * formats for these two are POSSIBLE_PATH and POSSIBLE_BASE64.
     */
    public static final String DESCRIPTION_SOURCE = "Defines the path or a URL to an image. The path has to be relative to the template file";
    public static final String DESCRIPTION_DATA = "Specifies a Base64 encoded string as image source";

    /**
     * From here to the symbol size limits the texts cover barcode options; several name the
     * barcode kind they apply to, using spellings that also appear in POSSIBLE_BARCODE_TYPES.
     */
    public static final String DESCRIPTION_BARCODE_TYPE = "The type of barcode that should be created";
    public static final String DESCRIPTION_FONT_SIZE_PT = "Font size of the text below the barcode showing the human readable content";
    public static final String DESCRIPTION_FONT_NAME = "Defines the font of the text content of the barcode";

    public static final String DESCRIPTION_QUIET_ZONE_FACTOR = "Factor for calculating the barcode's quiet zone";
    public static final String DESCRIPTION_VERTICAL_QUIET_ZONE_FACTOR = "Factor for calculating vertical quiet zone";

    public static final String DESCRIPTION_QUIET_ZONE_ENABLED = "Whether quiet zone should be en/disabled";

    public static final String DESCRIPTION_HUMAN_READABLE_ENABLED = "Enables or disables displaying the text content of the barcode";
    public static final String DESCRIPTION_HUMAN_READABLE_PLACEMENT = "Defines where the text content should be displayed, relative to the barcode";
    public static final String DESCRIPTION_SCALE = "Sets the scale for the barcode itself";

    public static final String DESCRIPTION_AUTO_SCALE = "Enables/disables to automatically scale the element. The element will scaled to the size of the field";
    public static final String DESCRIPTION_AUTO_SCALE_IMAGE = "Specifies whether an image is scaled up or down according to the size of the field. ";

    public static final String DESCRIPTION_PADDED = "Enables/disables padding";

    public static final String DESCRIPTION_CHECKSUM_MODE = "Configures the handling of the checksum";

    public static final String DESCRIPTION_ERROR_CORRECTION_LEVEL = "Specifies the error correction level of the QR tag";
    public static final String DESCRIPTION_ROW_HEIGHT_RATIO = "Specifies the row height ratio for the pdf417 barcode";
    /**
     * Zero is a documented special value here: it turns the fixed column count off and leaves the
     * count to automatic detection.
     */
    public static final String DESCRIPTION_COLUMNS = "Specifies the number of columns. Can be disabled using a zero value, in this case it is automatically detected";
    public static final String DESCRIPTION_MIN_COLUMNS = "Specifies the minimum number of columns";
    public static final String DESCRIPTION_MAX_COLUMNS = "Specifies the maximum number of columns";
    public static final String DESCRIPTION_MIN_ROWS = "Specifies the minimum number of rows";
    public static final String DESCRIPTION_MAX_ROWS = "Specifies the maximum number of rows";
    public static final String DESCRIPTION_EC_LEVEL = "Sets the EC level for pdf417 barcodes";

    public static final String DESCRIPTION_WIDTH_TO_HEIGHT_RATIO = "Specifies the ratio between width and height";
    public static final String DESCRIPTION_BEARER_BAR_WIDTH = "Specifies the bearer box width (border) for itf-14 barcodes in pixels";
    public static final String DESCRIPTION_BEARER_BOX = "Enables/disables the bearer box";
    public static final String DESCRIPTION_WIDE_FACTOR = "Specifies the factor that is used to calculate the space between the barcode stripes";
    public static final String DESCRIPTION_DISPLAY_CHECKSUM = "Shows/hides the checksum";

    public static final String DESCRIPTION_TEMPLATE = "Sets an optional template for the ean-128 barcode";
    public static final String DESCRIPTION_OMIT_BRACKETS = "Enables/Disables bracket omitting for ean-128 barcode";
    public static final String DESCRIPTION_DISPLAY_START_STOP = "Enables/Disables display start and stop feature for codabar and code-39 barcodes";

    public static final String DESCRIPTION_INTERCHAR_GAP_WIDTH = "Sets the gap width of the code-39 barcode";
    public static final String DESCRIPTION_EXTENDED_CHARSET = "Enables/disables extended charset for code-39 barcodes";

    public static final String DESCRIPTION_CODESETS = "Sets the code set for code-128 barcodes";

    public static final String DESCRIPTION_AUTO_MODE = "Enables/disables auto mode of pdf-417 barcodes";

    public static final String DESCRIPTION_SHAPE = "Sets the shape of the data matrix";
    public static final String DESCRIPTION_MIN_SYMBOL_SIZE_WIDTH = "Sets the minimum symbol width";
    public static final String DESCRIPTION_MIN_SYMBOL_SIZE_HEIGHT = "Sets the minimum symbol height";
    public static final String DESCRIPTION_MAX_SYMBOL_SIZE_WIDTH = "Sets the maximum symbol width";
    public static final String DESCRIPTION_MAX_SYMBOL_SIZE_HEIGHT = "Sets the maximum symbol height";

    /**
     * Clinching and condensing are two separate ways to fit long text: the first is a plain
     * switch, while condensing chooses from the condense factors given.
     */
    public static final String DESCRIPTION_CLINCH = "Automatically clinches the text to fit into the field, if set true";
    public static final String DESCRIPTION_CONDENSE = "Automatically condenses text if it is too long using the best matching condense factor specified";

    /**
     * Both line spacing texts allow negative numbers, which move lines closer together, so their
     * value format is the signed POSSIBLE_NUMBER rather than a size.
     */
    public static final String DESCRIPTION_LINE_SPACING = "Sets the spacing between text lines in pixel (negative values decrease the line spacing)";
    public static final String DESCRIPTION_FLOAT = "Used to create a floating list. A floating list is wrapped the same way as normal text, there is no line break after each element. The list, however, is not wrapped after the bullet and before the first character";
    public static final String DESCRIPTION_WRAPPED_LINE_SPACING = "Sets the line spacing for auto wrapped lines inside a list (negative values decrease the line spacing)";

    /**
     * The maximum height is an upper bound only: by this text, the rendered field may come out
     * smaller when its content needs less room, and the limit is meant for relatively positioned
     * fields.
     */
    public static final String DESCRIPTION_MAX_HEIGHT = "Defines the maximum height of a field. This attribute is used in combination with a relative y-positioning. The height of the rendered field will be smaller or equal the specified maximum height value, depending on its content";

    /**
     * The table texts give cell padding in pixels, while table width and height do not name a unit
     * and can be matched to POSSIBLE_SIZE, which allows percent or pixels.
     */
    public static final String DESCRIPTION_CELLPADDING = "Defines the spacing around the text content of a table cell in pixel";
    public static final String DESCRIPTION_TABLE_WIDTH = "Defines the width of the current table element";
    public static final String DESCRIPTION_TABLE_HEIGHT = "Defines the height of the current table element";

    public static final String DESCRIPTION_INVERT = "Inverts the colors of the image";
    public static final String DESCRIPTION_EQUALIZE = "Performs a histogram equalization on the image";

    public static final String DESCRIPTION_TRIANGLE_COORDINATE = "Coordinate defining an edge of a triangle";

    public static final String DESCRIPTION_ROTATION_ANGLE = "A positive or negative rotation angle to rotate the corresponding field content";

    public static final String DESCRIPTION_POLYGON_COORDINATES = "A whitespace separated list of coordinates used to draw a polygon";

    /**
     * The two identifier texts differ on uniqueness: an id must be unique, while one class name is
     * meant to be shared by many tags.
     */
    public static final String DESCRIPTION_ID = "A identifier of the tag. This identifier can be referenced via a CSS file. This identifier has to be unique";
    public static final String DESCRIPTION_CLASS = "A identifier of a CSS class. This identifier can be referenced via a CSS file. The same class identifier is meant to be used in multiple tags";

    /**
     * These texts quote other attribute names, 'header-border', 'header-row' and 'header-column',
     * so renaming any of those attributes means updating the quotes here too.
     */
    public static final String DESCRIPTION_TABLE_BORDER = "Sets the border width of the whole table except the header row and/or column. The width of the header row/column is set through the attribute 'header-border'. A border of zero means no border";
    public static final String DESCRIPTION_HEADER_BORDER = "Sets the border width of header row and column. This attribute only takes effect if 'header-row' and or 'header-column' is enabled";
    public static final String DESCRIPTION_HEADER_ROW = "The header row is the first row of a table. The border width of this row can be set with 'header-border', if enabled";
    public static final String DESCRIPTION_HEADER_COLUMN = "The header column is the first column of a table. The border width of this column can be set with 'header-border', if enabled";

    public static final String DESCRIPTION_CLIP_X = "The x-coordinate of the clipping area";
    public static final String DESCRIPTION_CLIP_Y = "The y-coordinate of the clipping area";
    public static final String DESCRIPTION_CLIP_WIDTH = "The width of the clipping area";
    public static final String DESCRIPTION_CLIP_HEIGHT = "The height of the clipping area";

    /**
     * The automatic limit in this text works out as follows: for a field 100 wide and 41 high,
     * Min(width,height) is 41, so the largest radius is (41 - 1) / 2 = 20, and a larger value is
     * reduced to 20.
     */
    public static final String DESCRIPTION_CORNER_RADIUS = "The radius of the rounded corners of the rectangle/field. Zero radius means no rounded corners. In case the corner radius is to large, it gets adjusted automatically. The maximum radius is (Min(width,height) - 1) / 2";
    public static final String DESCRIPTION_ROUNDED_CORNERS = "Defines which of the corners should be rounded. Multiple corners can be specified using a colon (,) as separator.";

    /**
     * Two wrap modes are described: Normal breaks lines at spaces and dashes, and None keeps every
     * line unbroken.
     */
    public static final String DESCRIPTION_WRAP = "Changes the line wrap of a text field. Normal: line wraps at spaces and dashes. None: no wrapped lines.";

    public static final String DESCRIPTION_BULLET_IMAGE = "Path containing an image that will be used as bullet.";
    public static final String DESCRIPTION_BULLET_FONT_FAMILY = "Specifies the font of the bullet";

    public static final String DESCRIPTION_LETTER_SPACING = "The letter-spacing attribute increases or decreases the space between characters in a text.";

    public static final String DESCRIPTION_BORDER_STYLE = "Sets the line style of the border";

    public static final String DESCRIPTION_SUPERSCRIPT = "Used to superscript or subscript a text";

    public static final String DESCRIPTION_CUT = "Specifies the number of pixels on each side of the source image which should be cut off.";

    /**
     * The outline texts form one group: a switch, then thickness and color, then whether the
     * outline grows into the glyphs or outward from them.
     */
    public static final String DESCRIPTION_OUTLINE = "Specifies whether the text should be outlined or not";
    public static final String DESCRIPTION_OUTLINE_THICKNESS = "Specifies the thickness of the text's outline";
    public static final String DESCRIPTION_OUTLINE_COLOR = "Specifies the color of the text's outline";
    public static final String DESCRIPTION_OUTILNE_INSIDE = "This value determines, whether the outline should be drawn to the inside or outside of the corresponding text";

    /**
     * Shadow alpha is a transparency value, and its value range is the 0 to 1 given by
     * POSSIBLE_ALPHA; the size is in pixels.
     */
    public static final String DESCRIPTION_SHADOW = "Enables or disables the shadow";
    public static final String DESCRIPTION_SHADOW_COLOR = "Sets the color of the shadow";
    public static final String DESCRIPTION_SHADOW_SIZE = "The size of the shadow in pixels";
    public static final String DESCRIPTION_SHADOW_ALPHA = "The alpha value (transparency) of the shadow";
    public static final String DESCRIPTION_SHADOW_BLUR = "Whether the shadow should be rendered with or without blur effect";
    public static final String DESCRIPTION_SHADOW_ANGLE = "Specifies the angle of the shadow";

    /**
     * Dithering and threshold are both ways of turning an image into black and white, and the
     * dithering threshold text names a default mode plus medium and high variants.
     */
    public static final String DESCRIPTION_DITHERING = "Enables or disables dithering for the resulting image";
    public static final String DESCRIPTION_THRESHOLD = "Specifies the threshold for converting the image to black/white";
    public static final String DESCRIPTION_DITHERING_THRESHOLD = "Dithers given image with different values, per default the image will be dithered with the origninal floyd-steinberg algorithem and with medium and high the image will be dithered with a modified version of the algorithem";

    /* === POSSIBLE VALUES === */

    public static final String POSSIBLE_NUMBER = "A positive or negative integer value";
    /**
     * The RGBA form has four parts, each in the 0 to 255 range that POSSIBLE_COLOR_VALUE also
     * states, and the three named colors are the only words accepted in place of it.
     */
    public static final String POSSIBLE_COLOR = "black | white | transparent | semi-colon separated RGBA string with values between 0 and 255";
    public static final String POSSIBLE_POINT = "An integer value >= 0 and smaller than the specified image dimension";
    public static final String POSSIBLE_INTEGER_SIZE = "A positive integer value (>=0)";
    public static final String POSSIBLE_SIZE_NON_NEGATIVE = "An non-negative integer value (>0)";
    /**
     * Several font names can be given as a fallback chain; per this text, the first one available
     * on the system is used.
     */
    public static final String POSSIBLE_FONT_FAMILY = "A font name (e.g. Arial, Tahoma, Times New Roman, etc.) or mutliple font names separated by a colon. The system will use the first font which is available.";
    public static final String POSSIBLE_BOOLEAN = "true|false";

    public static final String POSSIBLE_PATH = "A path relative to the template file or a URL. (e.g. \"../test/image.png or http://url.to/image.png\")";
    public static final String POSSIBLE_ROTATION = "0|90|180|270";
    public static final String POSSIBLE_BASE64 = "A Base64 encoded string";

    /**
     * Barcode type names are separated by ' | ', and several other texts refer to these spellings,
     * such as pdf417, itf-14 and ean-128.
     */
    public static final String POSSIBLE_BARCODE_TYPES = "codabar | code128 | code39 | ean13 | ean8 | ean-128 | upc-a | upc-e | intl2of5 | itf-14 | postnet | royal-mail-cbc | usps4cb | pdf417 | datamatrix | qr";

    public static final String POSSIBLE_POSITIVE_FLOAT = "A positive float number (>0)";
    public static final String POSSIBLE_FLOAT = "A possitive or negative float number";
    /**
     * A float list uses the same separator as the font size list that POSSIBLE_INTEGER_ARRAY
     * describes.
     */
    public static final String POSSIBLE_FLOAT_ARRAY = "One or more float numbers separated by a colon.";
    public static final String POSSIBLE_NUMBER_0_8 = "An integer number between 0 and 8";
    public static final String POSSIBLE_STRING = "String";
    public static final String POSSIBLE_CODESETS = "A string combination of A, B and C";
    public static final String POSSIBLE_SHAPE = "none|rectangle|shape";
    public static final String POSSIBLE_INTEGER_ARRAY = "A positive integer describing the font size in pt or multiple integers separated by a colon as alternative font seizes";
    public static final String POSSIBLE_SIZE = "A size value in percent (%) or pixel (px)";
    public static final String POSSIBLE_SIZE_PIXEL = "A size value in pixel";
    /**
     * The example holds two points, 10,12 and 221,152: a comma splits x from y, and whitespace
     * splits one point from the next.
     */
    public static final String POSSIBLE_POINT_ARRAY = "A whitespace separated list of coordinates. Coordinates are separated by colon. e.g. 10,12 221,152";

    /**
     * POSSIBLE_ALPHA is a closed range that includes both 0 and 1, and POSSIBLE_COLOR_VALUE gives
     * the range for one colour component.
     */
    public static final String POSSIBLE_ALPHA = "A positive float number >= 0 and <= 1";
    public static final String POSSIBLE_COLOR_VALUE = "A positive integer between 0 and 255";

    /**
     * Builds the value list from BulletType at call time, so adding a constant there changes this
     * text with no edit here. Each constant becomes its lower-case name followed by its bullet in
     * brackets, and the entries are joined by ' | '. For example, two constants named DISC and
     * SQUARE, with bullets • and ■, give "disc (•) | square (■) | custom bullet character".
     */
    public static String createBulletTypeValuesString() {
        StringBuilder builder = new StringBuilder();
        // The check on the index writes the separator only between entries, not after the last
        // one, because the steps after the loop add their own ' | ' before the custom entry.
        for (int i = 0; i< BulletType.values().length; i++){
            BulletType bulletType = BulletType.values()[i];
            // The enum name is lower-cased so that the listed value matches the way it is written
            // as an attribute value.
            builder.append(bulletType.name().toLowerCase());
            builder.append(" (");
            // The StringBuilder appends whatever getBullet returns in its string form, between the
            // brackets opened and closed around it.
            builder.append(bulletType.getBullet());
            builder.append(")");
            if(i < BulletType.values().length -1){
                builder.append(" | ");
            }
        }
        // This step runs even when BulletType has no constants, in which case the result begins
        // with ' | ' followed directly by the custom entry.
        builder.append(" | ");
        builder.append("custom bullet character");
        return builder.toString();
    }

}
