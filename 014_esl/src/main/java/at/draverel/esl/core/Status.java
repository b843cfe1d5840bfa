/*
 * Lists task processing states with numeric codes and descriptions, predicates grouping them into
 * waiting, abort-requested, aborted, unsuccessful, successful and finished, and SQL condition
 * strings for the same groups.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.sql.SqlUtils;

public enum Status {
    /**
     * Codes group by hundreds: 1xx not yet finished, 200 success, 3xx aborted, 4xx failed or timed
     * out, 500 error.
     */
    WAITING(100, "Task is waiting for processing"),
    DELAYED(102, "Task is delayed until other tasks are finished"),
    REPLACE_REQUESTED(103, "Task is marked to be replaced but may already be in transmission"),
    CANCEL_REQUESTED(104, "Task is marked to be canceled but may already be in transmission"),
    SUCCESSFUL(200, "Task was transmitted successfully"),
    REPLACED(300, "Task was replaced by an other task"),
    CANCELED(301, "Task was canceled by the user"),
    REMOVED(302, "Task was automatically removed because it will have no effect on the label"),
    FAILED(400, "Transmission attempt failed"),
    TIMEOUT(401, "Task timed out"),
    ERROR(500, "Task processing failed (for details see error code)");

    /**
     * Built once at class initialization. UNFINISHED and FINISHED together list every constant
     * exactly once; UNSUCCESSFUL and ABORTED are subsets of FINISHED, matching isUnsuccessful and
     * isAborted.
     */
    public static final String UNFINISHED_SQL = SqlUtils.getSqlCondition(WAITING, DELAYED, REPLACE_REQUESTED, CANCEL_REQUESTED);
    public static final String FINISHED_SQL = SqlUtils.getSqlCondition(SUCCESSFUL, REPLACED, CANCELED, REMOVED, FAILED, TIMEOUT, ERROR);
    public static final String UNSUCCESSFUL_SQL = SqlUtils.getSqlCondition(FAILED, TIMEOUT, ERROR);
    public static final String ABORTED_SQL = SqlUtils.getSqlCondition(REPLACED, CANCELED, REMOVED);

    private final int code;
    private final String description;

    Status(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean isWaiting() {
        return this == WAITING;
    }

    public boolean isDelayed() {
        return this == DELAYED;
    }

    public boolean isAborted() {
        return (this == REPLACED) || (this == CANCELED) || (this == REMOVED);
    }

    /**
     * These states stay unfinished: they appear in UNFINISHED_SQL and isFinished returns false for
     * them.
     */
    public boolean isAbortRequested() {
        return (this == REPLACE_REQUESTED) || (this == CANCEL_REQUESTED);
    }

    public boolean isFailed() {
        return this == FAILED;
    }

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }

    public boolean isUnsuccessful() {
        return (this == FAILED) || (this == TIMEOUT) || (this == ERROR);
    }

    public boolean isFinished() {
        // True for exactly the seven constants in FINISHED_SQL.
        return isAborted() || isUnsuccessful() || isSuccessful();
    }

    public int getCode() {
        // The numeric code, e.g. 401 for TIMEOUT.
        return code;
    }
}
