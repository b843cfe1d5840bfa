/*
 * Join outcomes of a label. isUncommited and isCommited split every constant into two disjoint
 * groups: DISCOVERED and REJOINED are pending, and the other four are settled.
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

    public boolean isUncommited() {
        return this == DISCOVERED || this == REJOINED;
    }

    public boolean isCommited() {
        return this == ACCEPTED || this == REJECTED || this == ROAMED || this == FAILED;
    }

}
