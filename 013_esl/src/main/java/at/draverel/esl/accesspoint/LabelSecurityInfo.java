/*
 * Pairs a label's address with a retry budget that callers count down until hasRetriesLeft turns
 * false.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.wireless.Address;

public class LabelSecurityInfo {

    private final Address labelAddress;
    private int retriesLeft;

    public LabelSecurityInfo(Address labelAddress, int retries) {
        this.labelAddress = labelAddress;
        this.retriesLeft = retries;
    }

    public Address getLabelAddress() {
        return labelAddress;
    }

    public int getRetriesLeft() {
        return retriesLeft;
    }

    public boolean hasRetriesLeft() {
        return retriesLeft > 0;
    }

    public void decrementRetriesLeft() {
        // Clamped at zero, so extra calls keep the count at 0; a negative starting count becomes 0
        // on the first call.
        this.retriesLeft = Math.max(0, this.retriesLeft - 1);
    }
}
