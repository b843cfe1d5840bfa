package at.draverel.esl.tasks;

import at.draverel.toolkit.sql.SqlUtils;

/**
 * The TaskType defines action which can be performed by a worker.
 */
public enum TaskType {

    /**
     * Update display with image and store the image to a page.
     */
    IMAGE("Show image and store image to page"),

    /**
     * Preload image to remote target, don't start refresh.
     */
    PRELOAD_IMAGE("Store image to page without updating display (preloading image)"),

    /**
     * will trigger a firmware update.
     */
    FIRMWARE("Update label firmware"),

    /**
     * Tells remote target to switch to specified page. This works only if page was
     * at least once written to remote target.
     */
    SWITCH_PAGE("Show preloaded content of specified page on display"),

    /**
     * Refresh the currently shown image on the display.
     */
    REFRESH_DISPLAY("Refreshes the currently shown image on the display"),

    /**
     * Query sensor value of a specified sensor.
     */
    QUERY_SENSOR("Query sensor value"),

    /**
     * Write keys (pin, puk, preshared key).
     */
    PROGRAM_KEYS("Program Pin, Puk and Preshared Key"),

    /**
     * Set system configuration
     */
    SET_CONFIG("Update value of configuration entry"),

    /**
     * Get system configuration
     */
    GET_CONFIG("Get current value of configuration entry"),

    /**
     * This will reset all counters.
     */
    RESET_ALL_COUNTERS("Clear all counter values"),

    /**
     * This will clear single counter.
     */
    RESET_COUNTER("Clear counter value"),

    /**
     * Will retrieve a single counter.
     */
    QUERY_COUNTER("Query counter value"),

    /**
     * Force remote target to scan for access points on all channels.
     */
    FORCE_CHANNEL_SCAN("Force label to scan for access points on all channels"),

    /**
     * Force remote target to reboot.
     */
    REBOOT("Force a reboot"),

    /**
     * Ping label to test the connection.
     */
    PING("Ping label (connection test)"),

    /**
     * Register label to network.
     */
    REGISTER_LABEL("Register label to network"),

    /**
     * Unregister label from network.
     */
    UNREGISTER_LABEL("Unregister label from network"),

    /**
     * Unlock label by removing its network key.
     */
    UNLOCK_LABEL("Unlock label (removes network key)"),

    /**
     * Unknown or not supported task.
     */
    UNKNOWN("Unknown task");

    /**
     * SQL-Condition to select all valid image tasks.
     */
    public static final String IMAGE_SQL = SqlUtils.getSqlCondition(IMAGE, PRELOAD_IMAGE);

    /**
     * The text shown to users for this task type.
     */
    private final String description;

    private TaskType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Types which belongs to image transmission.
     */
    public boolean isImage() {
        // IMAGE_SQL is built from these same two constants, so a change here must be made there
        // too.
        return this == IMAGE || this == PRELOAD_IMAGE;
    }

    /**
     * Tasks which tell the label display to show something new. Take notice,
     * PRELOAD_IMAGE belongs to isImage() but not to isDisplayUpdate(). FIRMWARE is
     * also not a display update.
     */
    public boolean isDisplayUpdate() {
        // This set is not a subset of isImage(): SWITCH_PAGE and REFRESH_DISPLAY send no image
        // data.
        return this == IMAGE || this == SWITCH_PAGE || this == REFRESH_DISPLAY;
    }

    public boolean isLabelMaintenance() {
        return this == REGISTER_LABEL || this == UNREGISTER_LABEL;
    }

    /**
     * A task belonging to data upload
     */
    public boolean isData() {
        // Data tasks are IMAGE, PRELOAD_IMAGE and FIRMWARE.
        return isImage() || this == FIRMWARE;
    }

    /**
     * Tasks which are not data, label maintenance or unknown must be commands (PING, QUERY_SENSOR, ...)
     */
    public boolean isCommand() {
        // Every other constant counts as a command, including SWITCH_PAGE, REFRESH_DISPLAY, the
        // counter and config tasks, and REBOOT. A newly added constant becomes a command unless
        // one of these checks excludes it.
        return !isData() && !isLabelMaintenance() && this != TaskType.UNKNOWN;
    }

    /**
     * Some commands may performed without a valid licence
     */
    public boolean isLicenceRequired() {
        // Only UNREGISTER_LABEL is exempt. UNKNOWN still requires a licence.
        return this != UNREGISTER_LABEL;
    }
}
