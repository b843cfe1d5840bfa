/*
 * Lists every element a template may contain. Each constant ties a tag key to its allowed
 * attributes, a flag for whether the element may repeat, help text from TemplateNodeDescription
 * and a set of Example references. The constructor fixes all of this except options. That list
 * starts empty and grows through addOptions, so each constant carries mutable state that every
 * user shares for the life of the JVM. Callers read a node's metadata through the getters, and
 * getOptions and getExamples hand out the stored objects themselves rather than copies.
 */
package at.draverel.toolkit.definition;

import at.draverel.toolkit.options.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * ROOT_IMAGE and the barcode symbology nodes are the only constants whose repetition flag is
 * false. The symbology nodes also pass an empty string as description, so help output built from
 * getDescription shows nothing for them.
 */
public enum TemplateNode {

    /**
     * examples is null here, as it is for BR and PLAIN_TEXT, so getExamples can return null and a
     * caller must check before iterating.
     */
    ROOT_IMAGE("image", Arrays.asList(TemplateAttributes.ROOT_IMAGE_ATTRIBUTES), false,
        TemplateNodeDescription.DESCRIPTION_ROOT_IMAGE, null),
    FIELD("field", Arrays.asList(TemplateAttributes.FIELD_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_FIELD, new Example[]{Example.EXAMPLE_NESTED_FIELDS}),
    /**
     * TABLE, TABLE_ROW and TABLE_DATA all point at the same TABLE_1 example, so one example
     * documents all three table levels.
     */
    TABLE("table", Arrays.asList(TemplateAttributes.TABLE_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_TABLE, new Example[]{Example.TABLE_1}),
    TABLE_ROW("row", Arrays.asList(TemplateAttributes.TABLE_ROW_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_TABLE_ROW, new Example[]{Example.TABLE_1}),
    TABLE_DATA("cell", Arrays.asList(TemplateAttributes.TABLE_DATA_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_TABLE_DATA, new Example[]{Example.TABLE_1}),
    IMAGE("img", Arrays.asList(TemplateAttributes.IMAGE_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_IMAGE, new Example[]{Example.IMAGE_1}),
    BARCODE("barcode", Arrays.asList(TemplateAttributes.BARCODE_FIELD_ATTRIBUTES), true, TemplateNodeDescription.DESCRIPTION_BARCODE, new Example[]{Example.BARCODE_1}),
    /**
     * All five drawing nodes (RECT, LINE, TRIANGLE, ELLIPSE, POLYGON) list both DRAWING_1 and
     * DRAWING_2, so every shape shows the same two examples.
     */
    RECT("rect", Arrays.asList(TemplateAttributes.RECT_ATTRIBUTES), true, TemplateNodeDescription.DESCRIPTION_RECT,
        new Example[]{Example.DRAWING_1, Example.DRAWING_2}),
    LINE("line", Arrays.asList(TemplateAttributes.LINE_ATTRIBUTES), true, TemplateNodeDescription.DESCRIPTION_LINE,
        new Example[]{Example.DRAWING_1, Example.DRAWING_2}),
    TRIANGLE("triangle", Arrays.asList(TemplateAttributes.TRIANGLE_ATTRIBUTES), true, TemplateNodeDescription.DESCRIPTION_TRIANGLE,
        new Example[]{Example.DRAWING_1, Example.DRAWING_2}),
    ELLIPSE("ellipse", Arrays.asList(TemplateAttributes.ELLIPSE_ATTRIBUTES), true, TemplateNodeDescription.DESCRIPTION_ELLIPSE,
        new Example[]{Example.DRAWING_1, Example.DRAWING_2}),
    POLYGON("polygon", Arrays.asList(TemplateAttributes.POLYGON_ATTRIBUTES), true, TemplateNodeDescription.DESCRIPTION_POLYGON,
        new Example[]{Example.DRAWING_1, Example.DRAWING_2}),
    TEXT("text", Arrays.asList(TemplateAttributes.TEXT_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_TEXT, new Example[]{Example.MULTI_LINE}),
    LABEL("label", Arrays.asList(TemplateAttributes.LABEL_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_LABEL, new Example[]{Example.MULTI_LINE}),
    SPAN("span", Arrays.asList(TemplateAttributes.SPAN_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_SPAN, new Example[]{Example.SPAN_1}),
    UL("ul", Arrays.asList(TemplateAttributes.UNORDERED_LIST_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_UL, new Example[]{Example.LIST_1}),
    OL("ol", Arrays.asList(TemplateAttributes.ORDERED_LIST_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_OL, new Example[]{Example.LIST_1}),
    LI("li", Arrays.asList(TemplateAttributes.LIST_ELEMENT_ATTRIBUTES), true,
        TemplateNodeDescription.DESCRIPTION_LI, new Example[]{Example.LIST_1}),
    /**
     * BR and PLAIN_TEXT get a new empty ArrayList rather than an Arrays.asList result, so they
     * have no attributes and their list, unlike the fixed-size Arrays.asList lists, would accept
     * add calls.
     */
    BR("br", new ArrayList<>(), true, TemplateNodeDescription.DESCRIPTION_BR, null),

    // Special Nodes
    PLAIN_TEXT("#text", new ArrayList<>(), true,
        TemplateNodeDescription.DESCRIPTION_PLAIN_TEXT, null),

    // Barcode Nodes
    BARCODE_CODABAR("codabar", Arrays.asList(TemplateAttributes.BARCODE_CODABAR_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    /**
     * Keys do not follow the constant names: BARCODE_EAN128 maps to ean-128 and BARCODE_ROYALMAIL
     * to royal-mail-cbc. A tag name therefore has to come from getKey, not be derived from name().
     */
    BARCODE_CODE128("code128", Arrays.asList(TemplateAttributes.BARCODE_CODE128_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_CODE39("code39", Arrays.asList(TemplateAttributes.BARCODE_CODE39_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_DATAMATRIX("datamatrix", Arrays.asList(TemplateAttributes.BARCODE_DATAMATRIX_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_EAN128("ean-128", Arrays.asList(TemplateAttributes.BARCODE_EAN128_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_EAN13("ean13", Arrays.asList(TemplateAttributes.BARCODE_EAN13_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_EAN8("ean8", Arrays.asList(TemplateAttributes.BARCODE_EAN8_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_INTL2OF5("intl2of5", Arrays.asList(TemplateAttributes.BARCODE_INTL2OF5_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_ITF14("itf-14", Arrays.asList(TemplateAttributes.BARCODE_ITF14_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_PDF417("pdf417", Arrays.asList(TemplateAttributes.BARCODE_PDF417_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_POSTNET("postnet", Arrays.asList(TemplateAttributes.BARCODE_POSTNET_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_QR("qr", Arrays.asList(TemplateAttributes.BARCODE_QR_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_ROYALMAIL("royal-mail-cbc", Arrays.asList(TemplateAttributes.BARCODE_ROYALMAIL_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_UPCA("upc-a", Arrays.asList(TemplateAttributes.BARCODE_UPCA_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_UPCE("upc-e", Arrays.asList(TemplateAttributes.BARCODE_UPCE_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1}),
    BARCODE_USPS4CB("usps4cb", Arrays.asList(TemplateAttributes.BARCODE_USPS4CB_ATTRIBUTES), false, "", new Example[]{Example.BARCODE_1});

    private final List<Attribute> attributeList;
    private final String key;
    private final boolean multipleOccurrences;
    /**
     * This is the only field that is not final and the only state that changes after construction.
     * Each addOptions call appends one map, keeping insertion order and any repeats.
     */
    private List<Map<String, Option<?>>> options;
    private final String description;
    private final Example[] examples;

    /**
     * The multipleOccurencies parameter feeds the multipleOccurrences field, and both lists and
     * the examples array are stored as given, without copying.
     */
    TemplateNode(String key, List<Attribute> attributeList, boolean multipleOccurencies,
                 String description, Example[] examples) {
        this.key = key;
        this.attributeList = attributeList;
        this.multipleOccurrences = multipleOccurencies;
        this.description = description;
        this.examples = examples;
        // Each constant gets its own list, created once when the enum class initializes, so
        // options from one node never appear on another.
        this.options = new ArrayList<>();
    }

    public List<Attribute> getAttributeList() {
        return this.attributeList;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isMultipleOccurrences() {
        return this.multipleOccurrences;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the live list, so any change a caller makes through it is seen by every other user
     * of this constant.
     */
    public List<Map<String, Option<?>>> getOptions() {
        return options;
    }

    /**
     * There is no check for null or repeated maps. The map reference itself is stored, so later
     * changes made through the caller's reference also show up in getOptions.
     */
    public void addOptions(Map<String, Option<?>> newOptions) {
        options.add(newOptions);
    }

    /**
     * Returns the stored array, which is null for ROOT_IMAGE, BR and PLAIN_TEXT. Elements a caller
     * overwrites change the examples for everyone using the constant.
     */
    public Example[] getExamples() {
        return this.examples;
    }
}
