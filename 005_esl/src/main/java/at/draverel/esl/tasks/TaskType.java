/*
 * Lists the kinds of work that can be sent to a label, each with a readable description. Predicate
 * methods sort the kinds into groups, and SQL conditions for the image and query groups are built
 * once when the class loads. isData, isLabelMaintenance and UNKNOWN are excluded from isCommand,
 * so every other kind counts as a command, including the animation, query and unlock kinds.
 */
package at.draverel.esl.tasks;

import at.draverel.toolkit.sql.SqlUtils;

import com.google.common.collect.Lists;

import java.util.Collection;

public enum TaskType
{
    IMAGE("Show image and store image to page"),
    PRELOAD_IMAGE("Store image to page without updating display (preloading image)"),
    ANIMATION_IMAGE("Animations loops between all images with the specified delay times between the images"),
    PRELOAD_ANIMATION_IMAGE("Store animations image to page without updating display (preloading images)"),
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

    /**
     * Built once at class initialisation from the same two kinds that isImage accepts.
     */
    public static final String IMAGE_SQL = SqlUtils.getSqlCondition(IMAGE, PRELOAD_IMAGE);
    /**
     * Holds the same three kinds that isQuery checks, and QUERY_TASKS_SQL is derived from it, so
     * changing one set means changing the others.
     */
    public static final Collection<TaskType> QUERY_TASKS =
            Lists.newArrayList(QUERY_COUNTER, QUERY_SENSOR, GET_CONFIG);
    public static final String QUERY_TASKS_SQL = SqlUtils.getSqlCondition(QUERY_TASKS.toArray());

    private final String description;

    private TaskType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isImage() {
        return this == IMAGE || this == PRELOAD_IMAGE;
    }

    public boolean isAnimation() {
        return this == ANIMATION_IMAGE || this == PRELOAD_ANIMATION_IMAGE;
    }

    public boolean isDisplayUpdate() {
        // PRELOAD_IMAGE and both animation kinds are not counted here, even though IMAGE is.
        return this == IMAGE || this == SWITCH_PAGE || this == REFRESH_DISPLAY;
    }

    public boolean isLabelMaintenance() {
        return this == REGISTER_LABEL || this == UNREGISTER_LABEL;
    }

    public boolean isData() {
        // Animation images are not data. For example, ANIMATION_IMAGE fails isImage and is not
        // FIRMWARE or AUX_PAGE, so isCommand returns true for it.
        return isImage() || this == FIRMWARE || this == AUX_PAGE;
    }

    public boolean isQuery() {
        return this == QUERY_COUNTER || this == QUERY_SENSOR || this == GET_CONFIG;
    }

    public boolean isCommand() {
        // Worked case: UNLOCK_LABEL is not data and not maintenance, because only register and
        // unregister are, and it is not UNKNOWN, so it is a command.
        return !isData() && !isLabelMaintenance() && this != UNKNOWN;
    }

    public boolean isLicenceRequired() {
        // Every kind except UNREGISTER_LABEL, UNKNOWN included, needs a licence.
        return this != UNREGISTER_LABEL;
    }

}
