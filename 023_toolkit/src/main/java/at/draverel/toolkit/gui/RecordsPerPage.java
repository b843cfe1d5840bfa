package at.draverel.toolkit.gui;

/**
 * An enum containing different values which can be chosen to determine the maximum records of a table model displayed at once.
 */
public enum RecordsPerPage {

    /**
     * SYSTEM_DEFAULT and ALL_RECORDS both use -1, so the record count alone cannot tell them
     * apart; compare the constants instead.
     */
    SYSTEM_DEFAULT(-1, "Default", "System default"), SINGLE(1), FEW(100), MEDIUM(1000), MANY(10000),
    ALL_RECORDS(-1, "All", "Show all records");

    private final int recordCount;
    private final String caption;
    private final String description;

    RecordsPerPage(int recordCount) {
        // e.g. FEW gets caption "100" and description "100 records per page".
        this(recordCount, Integer.toString(recordCount), Integer.toString(recordCount) + " records per page");
    }

    RecordsPerPage(int recordCount, String caption, String description) {
        this.recordCount = recordCount;
        this.caption = caption;
        this.description = description;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public String getCaption() {
        return caption;
    }

    public String getDescription() {
        return description;
    }
}
