/*
 * Defines a fixed catalogue of example label renderings, where each constant pairs an XSL template
 * path and an XML record path with a label ID string, a display title, a description and a set of
 * categories. The enum's single constructor builds each constant once, and the constants are read
 * only through getters, so this table is the one place where an example is added or changed. One
 * template is often reused with several records, so a template path alone does not identify an
 * example. toString yields the short id, not the constant name.
 */
package at.draverel.toolkit.definition;

/**
 * Declaration order fixes each constant's ordinal and the order in which values() returns the
 * constants, so inserting a constant in the middle shifts the ordinal of every constant after it.
 * Every argument list follows the constructor order: id, label ID string, template path, record
 * path, title, description, categories.
 */
public enum Example {
    /**
     * Every entry from here through DRAWING_3 pairs its template with records/empty.xml. LIST_1
     * through ROTATION_1 all use C1000000 and include CATEGORY_44, and each of them except
     * ROTATION_1 also adds a feature category such as TEXT, DRAWING, IMAGE or BARCODE.
     */
    LIST_1("list1", "C1000000","templates/example2.xsl", "records/empty.xml"
            ,"List Example", "An example showing the different usages of the list tag."
            ,new ExampleCategory[]{ExampleCategory.TEXT,ExampleCategory.CATEGORY_44}),
    RELATIVE_1("relative1", "C1000000","templates/example3.xsl", "records/empty.xml"
            ,"Relative Positioning Example", "An example showing how to relative position fields and the usage of the max-height attribute."
            ,new ExampleCategory[]{ExampleCategory.TEXT,ExampleCategory.CATEGORY_44}),
    MULTI_LINE("multiline1", "C1000000", "templates/example4.xsl", "records/empty.xml"
            ,"Single and Multi Line Example", "This example shows the difference between the label tag (single lines only) and the text tag (multi-lines with auto-wrapping). It also shows how letter spacing changes the text output."
            ,new ExampleCategory[]{ExampleCategory.TEXT,ExampleCategory.CATEGORY_44}),
    DRAWING_1("drawing1", "C1000000", "templates/example5.xsl", "records/empty.xml"
            ,"Drawing Example", "This example shows different ways of drawing elements, with different borders, background colors and thickness and it also shows how fields are placed onto drawn elements like lines or rectangles."
            ,new ExampleCategory[]{ExampleCategory.DRAWING,ExampleCategory.CATEGORY_44}),
    IMAGE_1("image1", "C1000000", "templates/example6.xsl", "records/empty.xml"
            ,"Image Example", "This example shows the usage of the image tag for inserting images into the template. Either through a relative path or directly by putting the Base64 encoded string into the template."
            ,new ExampleCategory[]{ExampleCategory.IMAGE,ExampleCategory.CATEGORY_44}),
    IMAGE_2("image2", "C1000000", "templates/svg_example.xsl", "records/empty.xml"
            ,"SVG Example", "This example shows the usage of the image tag for inserting svg files into the template. Either through a relative path or directly by putting the Base64 encoded string into the template."
            ,new ExampleCategory[]{ExampleCategory.IMAGE,ExampleCategory.CATEGORY_44}),
    BARCODE_1("barcode1", "C1000000", "templates/example7.xsl", "records/barcode.xml"
            ,"Barcode Example", "his example shows the usage of different barcode types."
            ,new ExampleCategory[]{ExampleCategory.BARCODE,ExampleCategory.CATEGORY_44}),
    SPAN_1("span1", "C1000000", "templates/example8.xsl", "records/empty.xml"
            ,"Span Example", "This example shows the usage of the span tag for formatting text. Including condensing, different font size and text decorations."
            ,new ExampleCategory[]{ExampleCategory.TEXT,ExampleCategory.CATEGORY_44}),
    CSS_1("css1", "C1000000", "templates/example9.xsl", "records/empty.xml"
            ,"CSS Example", "This example uses a CSS file to format and define the template. The used CSS file is found under: css/example.css."
            ,new ExampleCategory[]{ExampleCategory.TEXT,ExampleCategory.CATEGORY_44}),
    TABLE_1("table1", "C1000000", "templates/example10.xsl", "records/empty.xml"
            ,"Table Example", "This example shows the usage of a table."
            ,new ExampleCategory[]{ExampleCategory.TEXT,ExampleCategory.CATEGORY_44}),
    ROTATION_1("rotation1", "C1000000", "templates/example11.xsl", "records/empty.xml"
            ,"Rotation Example", "This example shows the usage of the rotation attribute."
            ,new ExampleCategory[]{ExampleCategory.CATEGORY_44}),
    /**
     * ROTATION_2 and the two drawing entries after it switch to D1000000 and CATEGORY_74. Across
     * the whole table, the first letter of the label ID string follows the size category: B goes
     * with CATEGORY_27, C with CATEGORY_44 and D with CATEGORY_74. An added entry that broke this
     * pairing would be the only one in the table to do so.
     */
    ROTATION_2("rotation2", "D1000000", "templates/example16.xsl", "records/empty.xml"
            ,"Rotation Example 2", "This example shows how to use a 7.4\" label in landscape orientation."
            ,new ExampleCategory[]{ExampleCategory.CATEGORY_74}),
    DRAWING_2("drawing2", "D1000000", "templates/example12.xsl", "records/empty.xml"
            ,"Advanced Drawing Example", "This example shows the usage drawing elements like triangles, ellipses and polygons."
            ,new ExampleCategory[]{ExampleCategory.CATEGORY_74, ExampleCategory.DRAWING}),
    DRAWING_3("drawing3",  "D1000000", "templates/example14.xsl", "records/empty.xml"
            ,"Rounded Rectangle/Field Example", "This exapmle shows the usage of rounded corners in rectangles and fields with text."
            ,new ExampleCategory[]{ExampleCategory.CATEGORY_74, ExampleCategory.DRAWING}),
    /**
     * The four EXAMPLE_1 constants share templates/example1.xsl and B3000000, and differ only in
     * id, record file, title and description, so one template is shown against four different
     * records.
     */
    EXAMPLE_1_COCA_COLA("ex1_cola","B3000000", "templates/example1.xsl","records/coca-cola.xml"
            , "2.7\" server level 3 record example - Coca Cola"
            , "A 2.7\" template for standard server level 3 records using Coca-Cola record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27}),
    EXAMPLE_1_CHILI("ex1_chili","B3000000", "templates/example1.xsl","records/chili-con-carne.xml"
            , "2.7\" server level 3 record example - Chili con carne"
            , "A 2.7\" template for standard server level 3 records using Chili con carne record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27}),
    EXAMPLE_1_RED_BULL("ex1_redbull","B3000000", "templates/example1.xsl","records/red-bull.xml"
            , "2.7\" server level 3 record example - Red bull"
            , "A 2.7\" template for standard server level 3 records using Red bull record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27}),
    EXAMPLE_1_VOESLAUER("ex1_voeslauer", "B3000000", "templates/example1.xsl","records/voeslauer.xml"
            , "2.7\" server level 3 record example - Vöslauer"
            , "A 2.7\" template for standard server level 3 records using Vöslauer record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27}),
    /**
     * The EXAMPLE_13 entries reuse three of those records with templates/example13.xsl and add
     * BARCODE and TEXT to CATEGORY_27. Titles repeat across the table; EXAMPLE_13_RED_BULL, for
     * example, has the same title as EXAMPLE_1_RED_BULL. The id, not the title, is what tells
     * constants apart.
     */
    EXAMPLE_13_CHILI("ex13_chili", "B3000000", "templates/example13.xsl","records/chili-con-carne.xml"
            , "2.7\" server level 3 record example  - Chili con carne"
            , "A 2.7\" template for standard server level 3 records with with raised decimal place and rotated barcode, using Chili con carne record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.BARCODE, ExampleCategory.TEXT}),
    EXAMPLE_13_RED_BULL("ex13_redbull", "B3000000", "templates/example13.xsl","records/red-bull.xml"
            , "2.7\" server level 3 record example - Red bull"
            , "A 2.7\" template for standard server level 3 records with with raised decimal place and rotated barcode, using Red bull record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.BARCODE, ExampleCategory.TEXT}),
    EXAMPLE_13_VOESLAUER("ex13_voeslauer", "B3000000", "templates/example13.xsl","records/voeslauer.xml"
            , "2.7\" server level 3 record example - Vöslauer"
            , "A 2.7\" template for standard server level 3 records with with raised decimal place and rotated barcode, using Vöslauer record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.BARCODE, ExampleCategory.TEXT}),
    EXAMPLE_NESTED_FIELDS("nestedFields1", "B3000000","templates/example15.xsl", "records/empty.xml"
            ,"2,7\" nested field example", "A 2,7\" template showing the usage of nested fields."
            ,new ExampleCategory[]{ExampleCategory.CATEGORY_27}),
    /**
     * NO_SALE_1 and SALE_1 share their template, label ID, title, description and categories, and
     * differ only in id and record file. Any difference between the two renderings therefore comes
     * from the record data that templates/sale.xsl is given.
     */
    NO_SALE_1("no_sale_1", "B3000000", "templates/sale.xsl","records/example-nosale.xml"
            , "Dynamic Sale/No Sale Image Rendering"
            , "This example shows how dynamic approaches can be applied to render different images for sale/no sale products"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.DYNAMIC}),
    SALE_1("sale_1", "B3000000", "templates/sale.xsl","records/example-sale.xml"
            , "Dynamic Sale/No Sale Image Rendering"
            , "This example shows how dynamic approaches can be applied to render different images for sale/no sale products"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.DYNAMIC}),
    /**
     * The twelve DEFAULT constants all use templates/default.xsl, crossing four records with three
     * size categories. Each size uses two label ID strings. At 2.7 inches, Cola and Chili use
     * B3000000 while Red bull and Vöslauer use B5000000. At 4.41 inches, Red bull and Vöslauer use
     * C1000000 while Cola and Chili use C4000000. At 7.4 inches, Cola and Vöslauer use D1000000
     * while Chili and Red bull use D3000000.
     */
    DEFAULT_27_COLA("default_27_cola","B3000000", "templates/default.xsl","records/coca-cola.xml"
            , "Dynamic template using default record - 2.7\""
            , "This example is based on a dynamic template and the Coca Cola record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.DYNAMIC}),
    DEFAULT_27_CHILI("default_27_chili","B3000000", "templates/default.xsl","records/chili-con-carne.xml"
            , "Dynamic template using default record - 2.7\""
            , "This example is based on a dynamic template and the Chili con carne record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.DYNAMIC}),
    DEFAULT_27_RED_BULL("default_27_redbull","B5000000", "templates/default.xsl","records/red-bull.xml"
            , "Dynamic template using default record - 2.7\""
            , "This example is based on a dynamic template and the Red bull record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.DYNAMIC}),
    DEFAULT_27_VOESLAUER("default_27_voeslauer","B5000000", "templates/default.xsl","records/voeslauer.xml"
            , "Dynamic template using default record - 2.7\""
            , "This example is based on a dynamic template and the Voeslauer record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27, ExampleCategory.DYNAMIC}),
    DEFAULT_44_RED_BULL("default_44_redbull", "C1000000", "templates/default.xsl","records/red-bull.xml"
            , "Dynamic template using default record - 4.41\""
            , "This example is based on a dynamic template and the Red bull record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_44, ExampleCategory.DYNAMIC}),
    DEFAULT_44_VOESLAUER("default_44_voeslauer","C1000000", "templates/default.xsl","records/voeslauer.xml"
            , "Dynamic template using default record - 4.41\""
            , "This example is based on a dynamic template and the Voeslauer record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_44, ExampleCategory.DYNAMIC}),
    DEFAULT_44_COLA("default_44_cola","C4000000", "templates/default.xsl","records/coca-cola.xml"
            , "Dynamic template using default record - 4.41\""
            , "This example is based on a dynamic template and the Coca Cola record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_44, ExampleCategory.DYNAMIC}),
    DEFAULT_44_CHILI("default_44_chili", "C4000000", "templates/default.xsl","records/chili-con-carne.xml"
            , "Dynamic template using default record - 4.41\""
            , "This example is based on a dynamic template and the Chili con carne record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_44, ExampleCategory.DYNAMIC}),
    DEFAULT_74_COLA("default_74_cola","D1000000", "templates/default.xsl","records/coca-cola.xml"
            , "Dynamic template using default record - 7.4\""
            , "This example is based on a dynamic template and the Coca Cola record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_74, ExampleCategory.DYNAMIC}),
    DEFAULT_74_VOESLAUER("default_74_voeslauer", "D1000000", "templates/default.xsl","records/voeslauer.xml"
            , "Dynamic template using default record - 7.4\""
            , "This example is based on a dynamic template and the Voeslauer record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_74, ExampleCategory.DYNAMIC}),
    DEFAULT_74_CHILI("default_74_chili", "D3000000", "templates/default.xsl","records/chili-con-carne.xml"
            , "Dynamic template using default record - 7.4\""
            , "This example is based on a dynamic template and the Chili con carne record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_74, ExampleCategory.DYNAMIC}),
    DEFAULT_74_RED_BULL("default_74_redbull", "D3000000", "templates/default.xsl","records/red-bull.xml"
            , "Dynamic template using default record - 7.4\""
            , "This example is based on a dynamic template and the Red bull record. The image size depends on the label type."
            , new ExampleCategory[] {ExampleCategory.CATEGORY_74, ExampleCategory.DYNAMIC}),
    /**
     * Each custom record entry has its own template. Three of them share records/coolpix.xml,
     * while CUSTOM_RECORD_4 uses records/valensina.xml. Their ids begin with digits, which is
     * allowed because the id is a plain string and not a Java identifier.
     */
    CUSTOM_RECORD_1("27_record_1", "B3000000", "templates/custom1.xsl", "records/coolpix.xml"
            , "Custom Record 2.7\" Example"
            , "A 2.7\" example using a custom record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_27}),
    CUSTOM_RECORD_2("44_record_2", "C1000000", "templates/custom2.xsl", "records/coolpix.xml"
            , "Custom Record 4.41\" Example With List"
            , "A 4.41\" example using a custom record representing elements in a floating list"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_44}),
    CUSTOM_RECORD_3("74_record_3", "D1000000", "templates/custom3.xsl", "records/coolpix.xml"
            , "Custom Record 7.4\" Example"
            , "A 7.4\" example using a custom record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_74}),
    CUSTOM_RECORD_4("44_record_4", "C1000000", "templates/custom4.xsl", "records/valensina.xml"
            , "Custom Record 4.41\" Example"
            , "A 4.41\" example using a custom record"
            , new ExampleCategory[] {ExampleCategory.CATEGORY_44});

    /**
     * Short key that toString returns; each constant in the table has a distinct one, while titles
     * and descriptions repeat.
     */
    private final String id;
    /**
     * Eight-character string stored exactly as given; it is exposed through getLabelId.
     */
    private final String labelIdString;
    /**
     * Relative resource paths under templates/ and records/; nothing in this enum opens them or
     * checks that they exist.
     */
    private final String templateFilename;
    private final String recordFilename;
    private final String title;
    private final String description;
    /**
     * Each constant receives its own array literal, holding one to three categories.
     */
    private final ExampleCategory[] categories;
    /**
     * Enum constructors are implicitly private, so only the constant list above calls this one.
     * Arguments are stored without null or format checks, and the categories array reference is
     * kept as passed, not copied.
     */
    Example(final String id, final String labelIdString, final String templateFilename, final String recordFilename, final String title, final String description, final ExampleCategory[] categories) {
        this.id = id;
        this.labelIdString = labelIdString;
        this.templateFilename = templateFilename;
        this.recordFilename = recordFilename;
        this.title = title;
        this.description = description;
        this.categories = categories;
    }

    /**
     * Returns the short id, such as "list1". This id is not what Example.valueOf accepts; valueOf
     * expects the declared constant name, such as LIST_1.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the stored label ID string, for example "C1000000" for LIST_1 or "D3000000" for
     * DEFAULT_74_CHILI.
     */
    public String getLabelId() {
        return labelIdString;
    }

    public String getTemplateFilename() {
        return templateFilename;
    }

    public String getRecordFilename() {
        return recordFilename;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored array itself rather than a copy, so any element change a caller makes is
     * seen by every later caller for this constant.
     */
    public ExampleCategory[] getCategories() {
        return categories;
    }

    /**
     * Overrides Enum.toString, so string concatenation, String.valueOf and any code that relies on
     * toString show the id, for example "ex1_cola" for EXAMPLE_1_COCA_COLA. name() still returns
     * the declared constant name.
     */
    @Override
    public String toString() {
        return id;
    }
}
