/*
 * Lists the lifecycle states of a task, each with a numeric code and a description, and groups
 * them for in-memory checks and SQL filters. Codes in the 100s are the four unfinished states, 200
 * is success, the 300s are aborted, and 400, 401 and 500 are unsuccessful.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.sql.SqlUtils;

import com.google.common.collect.Lists;

import java.util.Collection;

public enum Status {
    WAITING(100, "Task is waiting for processing"),
    DELAYED(102, "Task is delayed until other tasks are finished"),
    REPLACE_REQUESTED(103, "Task is marked to be replaced but may already be in transmission"),
    CANCEL_REQUESTED(104, "Task is marked to be canceled but may already be in transmission"),
	
	SUCCESSFUL(200, "Task was transmitted successfully"),

    REPLACED(300, "Task was replaced by another task"),
    CANCELED(301, "Task was canceled by the user"),
    REMOVED(302, "Task was automatically removed because it will have no effect on the label"),
    FAILED(400, "Transmission attempt failed"),
    TIMEOUT(401, "Task timed out"),
	ERROR(500, "Task processing failed (for details see error code)");
	
	/**
	 * UNFINISHED and FINISHED together hold each constant exactly once, and FINISHED has the same
	 * seven members that isFinished accepts.
	 */
	public static final Collection<Status> UNFINISHED = Lists.newArrayList(WAITING, DELAYED, REPLACE_REQUESTED, CANCEL_REQUESTED);
    public static final Collection<Status> FINISHED = Lists.newArrayList(SUCCESSFUL, REPLACED, CANCELED, REMOVED, FAILED, TIMEOUT, ERROR);
    /**
     * Built once at class load from the groups above, so a new constant appears in these
     * conditions only if it is added to a group.
     */
    public static final String UNFINISHED_SQL = SqlUtils.getSqlConditionFromCollection(UNFINISHED);
    public static final String FINISHED_SQL = SqlUtils.getSqlConditionFromCollection(FINISHED);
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
		// Same three states as ABORTED_SQL.
		return this == REPLACED || this == CANCELED || this == REMOVED;
	}
	
	public boolean isAbortRequested() {
		// Both of these states are in UNFINISHED, so isFinished is false for them.
		return this == REPLACE_REQUESTED || this == CANCEL_REQUESTED;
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

	/**
	 * True exactly for the seven FINISHED members; WAITING, DELAYED and the two requested states
	 * give false.
	 */
	public boolean isFinished() {
		return isAborted() || isUnsuccessful() || isSuccessful();
	}

    public int getCode() {
        return code;
    }

}
