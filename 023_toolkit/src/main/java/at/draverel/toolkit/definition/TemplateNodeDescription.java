/*
 * Holds the help text for template elements as public string constants, each passed as the
 * description of the TemplateNode constant with the matching name. Multi-paragraph texts embed \n
 * between concatenated pieces. Because every field is a compile-time constant, Java inlines its
 * value into the classes that read it, so an edited text only appears after those classes are
 * recompiled.
 */
package at.draverel.toolkit.definition;

/**
 * There is no instance state and there are no methods. The class serves only as a holder for the
 * constants, though its implicit public constructor still allows instances.
 */
public class TemplateNodeDescription {

    /**
     * Its mention of font and color defaults is what DESCRIPTION_TEXT refers to when it says text
     * font properties are inherited from the root tag.
     */
    public static final String DESCRIPTION_ROOT_IMAGE = "The root element of the image template. It specifies the basic attributes (e.g. size, " +
        "background) of the image to be generated as well as default values for font and color.";

    /**
     * States the vertical placement rule for fields: a field given only x is placed right after
     * the last field that set y, or at 0 when no earlier field set y.
     */
    public static final String DESCRIPTION_FIELD = "The field element defines a rectangular container in which an image, text or a barcode can be placed." +
        "\nThe position of the field can either be set by specifiying the x and y coordinates of the top left corner or by just" +
        " setting the x coordinate. In the second case, the field is positioned exactly after the last field, which specified the " +
        "y-coordinate (or 0, in case no field has a y-coordinate specified).";

    public static final String DESCRIPTION_RECT = "Defines a rectangle to be drawn onto the image. The rectangle will be drawn behind the field elements.";
    public static final String DESCRIPTION_LINE = "Defines the properties of a line, which will be drawn onto the image. The line will be drawn behind the field elements.";

    /**
     * The two \n separators split this into three paragraphs. The last one warns that, when y is
     * left out and auto-spacing is used, the first text element takes up the whole field.
     */
    public static final String DESCRIPTION_TEXT = "The text element specifies the properties for the containing text. The field element can contain multiple" +
        " text elements." +
        "\nThe text element's font properties are inheritated from the root image tag." +
        "\nIn order to automatically fit multiple text elements into a field, leave out the y position attribute. The text then gets positioned" +
        " one underneath the other (Note: be cautious with the auto-spacing attribute. In case of dynamic positioning the first text element uses the whole space of the field then.).";

    public static final String DESCRIPTION_SPAN = "The span element is specified inside the text element in order to format the contained text differently " +
        "(no automatic line break after span element).";

    /**
     * This matches BR in TemplateNode, whose attribute list is a new empty list.
     */
    public static final String DESCRIPTION_BR = "The br element is specified inside the text element and forces a line break. " +
        "It takes no attributes.";

    public static final String DESCRIPTION_BARCODE = "The barcode element defines the properties in order to output a barcode on the image.";

    public static final String DESCRIPTION_OL = "The ol element defines a unordered list similar to the HTML <ol> tag. " +
        "The elements defined by li elements are then formatted as ordered list.";

    public static final String DESCRIPTION_UL = "The ul element defines a unordered list similar to the HTML <ul> tag. " +
        "The elements defined by li elements are then formatted as unordered list.";

    /**
     * Accepts either a path relative to the template or a Base64 image string. It warns that a
     * path valid where the template was written may not resolve when the template is processed on
     * a server.
     */
    public static final String DESCRIPTION_IMAGE = "In order to insert an image in front of the background use this tag. It is supposed to take either a " +
        "relative path from the template to an image file or a Base64 encoded string of an image.\n" +
        "Be careful when using a path to an image, when processing the template on the server, the path may be different " +
        "or the image may not exist at all on the server.";

    public static final String DESCRIPTION_LABEL = "This element defines a single lined text. The contained text is cut off if it is too long and not wrapped.";

    public static final String DESCRIPTION_LI = "The li element defines a single list element, similar to the HTML <li> tag.";

    /**
     * PLAIN_TEXT is the one node described as serving both barcode input and visible text.
     */
    public static final String DESCRIPTION_PLAIN_TEXT = "Plain text, which will be used to generate a barcode or will be displayed in the generated image.";

    public static final String DESCRIPTION_TABLE = "The table element indicates the beginning of a table followed by table rows and cells. " +
        "By default the table takes the width from the field it is placed in. The height of the table depends on the height of the rows inside of them.";

    /**
     * A row without an explicit size falls back to the full available width and the height its
     * content needs.
     */
    public static final String DESCRIPTION_TABLE_ROW = "The row element indicates a new row inside a table. " +
        "Its height and width can be specified, if they are not specified, the row uses the maximum width and as much height as its content uses.";

    /**
     * Describes column sizing: a column takes the largest fixed width among its cells, and cells
     * without a width share space equally. For example, cells of 50 and 80 in one column give that
     * column a width of 80.
     */
    public static final String DESCRIPTION_TABLE_DATA = "The cell element stands for a table cell inside a table row. It is possible to set a fixed width. " +
        "When a fixed width is set, the column size of the whole table will be set to this value, or to the maximum if multiple cells specifiy a width " +
        "in this column. If not set, the width of the cell will be equally distributed.";

    /**
     * Like the RECT, LINE, ELLIPSE and POLYGON texts, this says shapes are drawn behind field
     * elements, which fixes the stacking order users are told to expect.
     */
    public static final String DESCRIPTION_TRIANGLE = "Defines a triangle to be drawn onto the image. The triangle will be drawn behind the field elements.";

    public static final String DESCRIPTION_ELLIPSE = "Defines an ellipse to be drawn onto the image. The ellipse will be drawn behind the field elements.";

    public static final String DESCRIPTION_POLYGON = "Defines a polygon to be drawn onto the image. The polygon will be drawn behind the field elements.";

}
