/*
 * Defines the fixed categories an Example can carry: three label sizes and several feature groups,
 * each pairing a short id with a display name.
 */
package at.draverel.toolkit.definition;

public enum ExampleCategory {

    CATEGORY_27("27", "2,7\""),
    CATEGORY_44("44", "4,4\""),
    CATEGORY_74("74", "7,4\""),
    DYNAMIC("dynamic", "Dynamic display size"),
    DRAWING("drawing", "Drawing"),
    IMAGE("image", "Image"),
    BARCODE("barcode", "Barcode"),
    TEXT("text", "Text"),
    NONE("none", "Uncategorized");

    /**
     * Short key such as "27" or "dynamic", kept separate from the display name.
     */
    private final String categoryId;
    private final String categoryName;

    ExampleCategory(final String categoryId, final String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

}
