/*
 * Lists the states of a join request and splits them into two groups: DISCOVERED and REJOINED are
 * uncommitted and the other four are committed, so every value belongs to exactly one group.
 */
package at.draverel.esl.core;

public enum JoinStatus {
    DISCOVERED,
    REJOINED,
    ACCEPTED,
    REJECTED,
    ROAMED,
    FAILED;

    public boolean isDiscovered() {
        return this == DISCOVERED;
    }

    public boolean isRejoined() {
        return this == REJOINED;
    }

    public boolean isAccepted() {
        return this == ACCEPTED;
    }

    public boolean isRejected() {
        return this == REJECTED;
    }

    public boolean isFailed() {
        return this == FAILED;
    }


    public boolean isUncommitted() {
        return this == DISCOVERED || this == REJOINED;
    }

    public boolean isCommited() {
        return this == ACCEPTED || this == REJECTED || this == ROAMED || this == FAILED;
    }

}
