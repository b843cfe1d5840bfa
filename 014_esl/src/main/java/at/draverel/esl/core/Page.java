/*
 * Enumerates page indexes 0 to 14 as valid pages plus NO_PAGE, an invalid marker at index 15 that
 * prints as "none". Converts between these constants, integers and strings; every lookup ends in
 * createValidPage, which scans all constants, so getPageString output parses back to the same
 * constant through fromString.
 */
package at.draverel.esl.core;

public enum Page {
    PAGE_0(0),
    PAGE_1(1),
    PAGE_2(2),
    PAGE_3(3),
    PAGE_4(4),
    PAGE_5(5),
    PAGE_6(6),
    PAGE_7(7),
    PAGE_8(8),
    PAGE_9(9),
    PAGE_10(10),
    PAGE_11(11),
    PAGE_12(12),
    PAGE_13(13),
    PAGE_14(14),
    NO_PAGE(false, 15);

    public static final Page DEFAULT = PAGE_0;
    public static final Page REGISTRATION = PAGE_13;
    public static final Page RESET = PAGE_14;

    public static final int MAX_SUPPORTED_PAGES = 15;

    private static final String NO_PAGE_STRING = "none";

    private boolean valid;
    private final int pageIndex;

    Page(boolean valid, int page) {
        this.valid = valid;
        this.pageIndex = page;
    }

    Page(int pageIndex) {
        this(true, pageIndex);
    }

    /**
     * Null, empty and "none" give NO_PAGE; other text must parse as an int, so "abc" throws
     * NumberFormatException and "20" throws IllegalArgumentException.
     */
    public static Page fromString(String pageString) throws NumberFormatException {
        if ((pageString == null) || pageString.isEmpty()) {
            return NO_PAGE;
        }
        if (pageString.equals(NO_PAGE_STRING)) {
            return NO_PAGE;
        }
        return createValidPage(Integer.parseInt(pageString));
    }

    public static Page fromInteger(Integer pageIndex) {
        // A null index yields null, not NO_PAGE.
        return (pageIndex != null) ? valueOf(pageIndex) : null;
    }

    public static Page valueOf(int pageIndex) {
        if (pageIndex == NO_PAGE.pageIndex) {
            return NO_PAGE;
        }
        return createValidPage(pageIndex);
    }

    public static Page createValidPage(int pageIndex) {
        // The scan includes NO_PAGE, so index 15 also returns NO_PAGE here rather than throwing.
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

}
