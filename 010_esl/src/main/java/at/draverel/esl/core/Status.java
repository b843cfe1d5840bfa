/*
 * Lists the lifecycle states of a task, each with a numeric code and a text description. It groups
 * them into unfinished and finished collections and builds SQL condition strings from those
 * groups. Codes in the 100s are still pending, 200 is success, the 300s are aborted, and the 400s
 * and 500 are unsuccessful; the is... predicates follow the same grouping.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.sql.SqlUtils;

import com.google.common.collect.Lists;

import java.util.Collection;

public enum Status {

    WAITING(100, "Task is waiting for processing"),
    DELAYED(102, "Task is delayed until other tasks are finished"),
    @Deprecated
    REPLACE_REQUESTED(103, "Task is marked to be replaced but may already be in transmission (deprecated - status not used anymore)"),
    @Deprecated
    CANCEL_REQUESTED(104, "Task is marked to be canceled but may already be in transmission (deprecated - status not used anymore)"),

    SUCCESSFUL(200, "Task was executed successfully"),

    REPLACED(300, "Task was replaced by another task"),
    CANCELED(301, "Task was canceled by the user"),
    @Deprecated
    REMOVED(302, "Task was automatically removed because it will have no effect on the label (deprecated - status not used anymore)"),

    FAILED(400, "Transmission attempt failed"),
    TIMEOUT(401, "Task timed out"),

    ERROR(500, "Task processing failed (for details see error code)");

    /**
     * These static lists can refer to the constants because enum constants are initialized before
     * the other static fields. The deprecated request states still count as unfinished.
     */
    public static final Collection<Status> UNFINISHED = Lists.newArrayList(WAITING, DELAYED, REPLACE_REQUESTED, CANCEL_REQUESTED);
    public static final Collection<Status> FINISHED = Lists.newArrayList(SUCCESSFUL, REPLACED, CANCELED, REMOVED, FAILED, TIMEOUT, ERROR);
    /**
     * Built once when the class loads, from the lists above, so adding a constant to a list also
     * changes the matching SQL string.
     */
    public static final String UNFINISHED_SQL = SqlUtils.getSqlCondition(UNFINISHED.toArray());
    public static final String FINISHED_SQL = SqlUtils.getSqlCondition(FINISHED.toArray());
    public static final String UNSUCCESSFUL_SQL = SqlUtils.getSqlCondition(FAILED, TIMEOUT, ERROR);
    public static final String ABORTED_SQL = SqlUtils.getSqlCondition(REPLACED, CANCELED, REMOVED);

    private final int code;
    private final String description;

    private Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isWaiting() {
        return this == WAITING;
    }

    public boolean isDelayed() {
        return this == DELAYED;
    }

    @Deprecated
    public boolean isAbortRequested() {
        return this == REPLACE_REQUESTED || this == CANCEL_REQUESTED;
    }

    public boolean isRemoved() {
        return this == REMOVED;
    }

    public boolean isReplaced() {
        return this == REPLACED;
    }

    public boolean isCanceled() {
        return this == CANCELED;
    }

    public boolean isFailed() {
        return this == FAILED;
    }

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }

    public boolean isUnsuccessful() {
        return this == FAILED || this == TIMEOUT || this == ERROR;
    }

    public boolean isAborted() {
        return this == REPLACED || this == CANCELED || this == REMOVED;
    }

    /**
     * Covers exactly the seven members of FINISHED: three aborted, three unsuccessful and
     * SUCCESSFUL. Every constant in UNFINISHED returns false.
     */
    public boolean isFinished() {
        return this.isAborted() || this.isUnsuccessful() || this.isSuccessful();
    }

    public int getCode() {
        return code;
    }

}
