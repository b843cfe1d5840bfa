/*
 * Holds a single caption string for a header, fixed at construction.
 */
package at.draverel.toolkit.xml.helper;

public class HeaderInfo {

    private final String caption;

    public HeaderInfo(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
