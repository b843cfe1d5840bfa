/*
 * Defines the five states of an access point update, each with a readable description. It also
 * offers predicates over those states and an SQL condition that matches the states still in
 * progress.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.sql.SqlUtils;

public enum AccessPointUpdateStatus {


    SUCCESSFUL("AP update was successful"),


    FAILED("The update attempt failed"),


    ERROR("AP update processing failed"),


    DELAYED("Update has been delayed"),


    WAITING("Update is waiting for processing");


    private final String description;


    AccessPointUpdateStatus(String description) {
        this.description = description;
    }


    public String getDescription() {
        return description;
    }


    /**
     * SUCCESSFUL, FAILED and ERROR count as finished, while WAITING and DELAYED are still open.
     */
    public boolean isFinished() {
        return this != WAITING && this != DELAYED;
    }


    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }


    public boolean isWaiting() {
        return this == WAITING;
    }


    public boolean isDelayed() {
        return this == DELAYED;
    }


    /**
     * Built from the same two states that isFinished treats as open, so a new open state must be
     * added to both places.
     */
    public static final String UNFINISHED_SQL = SqlUtils.getSqlCondition(WAITING, DELAYED);
}
