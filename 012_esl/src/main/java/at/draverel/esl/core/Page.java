/*
 * Models the display pages a label can be switched to: fifteen usable pages with indexes 0 to 14,
 * plus a NO_PAGE marker with index 15 that is flagged invalid. Input goes from text (fromString)
 * or a boxed or plain number (fromInteger, valueOf) down to createValidPage, which scans the
 * constants by index. Output goes back out through getPageString, toString and toByte, where the
 * invalid marker prints as "none".
 */
package at.draverel.esl.core;

public enum Page {
    PAGE_0( 0),
    PAGE_1( 1),
    PAGE_2( 2),
    PAGE_3( 3),
    PAGE_4( 4),
    PAGE_5( 5),
    PAGE_6( 6),
    PAGE_7( 7),
    PAGE_8( 8),
    PAGE_9( 9),
    PAGE_10( 10),
    PAGE_11( 11),
    PAGE_12( 12),
    PAGE_13( 13),
    PAGE_14( 14),
    /**
     * Index 15 follows the usable pages directly, so toByte still gives a small value; the false
     * flag makes getPageString and toString print "none" for it.
     */
    NO_PAGE(false, 15);

    public static final Page DEFAULT = PAGE_0;
    public static final Page REGISTRATION = PAGE_13;
    public static final Page RESET = PAGE_14;
    /**
     * Counts the valid pages PAGE_0 through PAGE_14; NO_PAGE is not included.
     */
    public static final int MAX_SUPPORTED_PAGES = 15;
    private static final String NO_PAGE_STRING = "none";

    private boolean valid;
    private final int pageIndex;

    Page(boolean valid, int page) {
        this.valid = valid;
        pageIndex = page;
    }

    Page(int pageIndex) {
        this(true, pageIndex);
    }

    /**
     * Null, empty and "none" all map to NO_PAGE, and "15" also reaches NO_PAGE through
     * createValidPage. Non-numeric text throws NumberFormatException, and a number with no
     * constant, such as "16", throws IllegalArgumentException.
     */
    static public Page fromString(String pageString) throws NumberFormatException {
        if (pageString == null || pageString.isEmpty()) {
            return NO_PAGE;
        }

        if (pageString.equals(NO_PAGE_STRING)) {
            return NO_PAGE;
        }

        return createValidPage(Integer.parseInt(pageString));
    }

    /**
     * Unlike fromString, a null argument gives null rather than NO_PAGE.
     */
    static public Page fromInteger(Integer pageIndex) {
        return pageIndex != null ? valueOf(pageIndex) : null;
    }

    static public Page valueOf(int pageIndex) {
        if (pageIndex == NO_PAGE.pageIndex) {
            return NO_PAGE;
        }

        return createValidPage(pageIndex);
    }

    /**
     * Scans every constant, NO_PAGE included, so index 15 returns NO_PAGE; any index outside 0 to
     * 15 throws.
     */
    static public Page createValidPage(int pageIndex) {
        for (Page page : Page.values()) {
            if (page.pageIndex == pageIndex) {
                return page;
            }
        }

        throw new IllegalArgumentException("Illegal page index");
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPageString() {
        return valid ? Integer.toString(pageIndex) : NO_PAGE_STRING;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return valid ? String.format("Page %s", pageIndex) : NO_PAGE_STRING;
    }

    public byte toByte() {
        return (byte)pageIndex;
    }
}
