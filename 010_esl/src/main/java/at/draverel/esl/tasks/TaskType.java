/*
 * Enumerates the kinds of task that can be sent to a label, each with a readable description, and
 * groups them through predicate methods: image, display update, data transfer, query, label
 * maintenance and command. The groups overlap, and isCommand is derived as the complement of data,
 * maintenance and UNKNOWN. Static SQL condition strings are built from fixed type sets for use in
 * queries.
 */
package at.draverel.esl.tasks;

import at.draverel.toolkit.sql.SqlUtils;

import com.google.common.collect.Lists;

import java.util.Collection;

public enum TaskType {
    IMAGE("Show image and store image to page"),
    PRELOAD_IMAGE("Store image to page without updating display (preloading image)"),
    FIRMWARE("Update label firmware"),
    SWITCH_PAGE("Show preloaded content of specified page on display"),
    REFRESH_DISPLAY("Refreshes the currently shown image on the display"),
    QUERY_SENSOR("Query sensor value"),
    PROGRAM_KEYS("Program Pin, Puk and Preshared Key"),
    SET_CONFIG("Update value of configuration entry"),
    GET_CONFIG("Get current value of configuration entry"),
    RESET_ALL_COUNTERS("Clear all counter values"),
    RESET_COUNTER("Clear counter value"),
    QUERY_COUNTER("Query counter value"),
    FORCE_CHANNEL_SCAN("Force label to scan for access points on all channels"),
    REBOOT("Force a reboot"),
    PING("Ping label (connection test)"),
    REGISTER_LABEL("Register label to network"),
    UNREGISTER_LABEL("Unregister label from network"),
    UNLOCK_LABEL("Unlock label (removes network key)"),
    UNKNOWN("Unknown task"),
    AUX_PAGE("Program AUX page"),
    FLASHING("LED flashing"),
    NDEF_MESSAGE("Update NFC NDEF message");

    private final String description;

    TaskType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isImage() {
        return this == IMAGE || this == PRELOAD_IMAGE;
    }

    public boolean isDisplayUpdate() {
        return this == IMAGE || this == SWITCH_PAGE || this == REFRESH_DISPLAY;
    }

    public boolean isLabelMaintenance() {
        return this == TaskType.REGISTER_LABEL || this == TaskType.UNREGISTER_LABEL;
    }

    public boolean isData() {
        return this.isImage() || this == TaskType.FIRMWARE || this == TaskType.AUX_PAGE;
    }

    public boolean isQuery() {
        return this == QUERY_COUNTER || this == QUERY_SENSOR || this == GET_CONFIG;
    }

    /**
     * Anything not data, not maintenance and not UNKNOWN is a command, so queries count too:
     * QUERY_SENSOR is not image, FIRMWARE or AUX_PAGE, not register or unregister, and not
     * UNKNOWN, so it returns true; PRELOAD_IMAGE is data, so it returns false. A newly added
     * constant becomes a command by default.
     */
    public boolean isCommand() {
        return !this.isData() && !this.isLabelMaintenance() && this != UNKNOWN;
    }

    /**
     * Every type except UNREGISTER_LABEL needs a licence, including UNKNOWN.
     */
    public boolean isLicenceRequired() {
        return this != TaskType.UNREGISTER_LABEL;
    }

    /**
     * Enum static fields initialise only after all constants exist, so IMAGE and PRELOAD_IMAGE are
     * already set when this runs.
     */
    public static final String IMAGE_SQL = SqlUtils.getSqlCondition(IMAGE, PRELOAD_IMAGE);

    /**
     * Must list the same three types that isQuery tests; the two are kept separately and drift
     * apart if only one is changed.
     */
    public static final Collection<TaskType> QUERY_TASKS = Lists.newArrayList(TaskType.QUERY_COUNTER,
                    TaskType.QUERY_SENSOR, TaskType.GET_CONFIG);

    /**
     * Static fields initialise in textual order, so this must stay below QUERY_TASKS or it would
     * read null.
     */
    public static final String QUERY_TASKS_SQL = SqlUtils.getSqlConditionFromCollection(QUERY_TASKS);
}
