/*
 * Holds a label event together with a retry counter that callers spend, one attempt per
 * decrementRetriesLeft, until hasRetriesLeft turns false.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.wireless.Address;

public class LabelEventInfo {

    private final LabelEvent labelEvent;
    private int retriesLeft;

    public LabelEventInfo(LabelEvent labelEvent, int retries) {
        this.labelEvent = labelEvent;
        this.retriesLeft = retries;
    }

    public Address getLabelAddress() {
        return labelEvent.getLabelAddress();
    }

    public int getRetriesLeft() {
        return retriesLeft;
    }

    public boolean hasRetriesLeft() {
        return retriesLeft > 0;
    }

    public void decrementRetriesLeft() {
        // Never goes below zero: a budget of 2 reads 1, then 0, then stays 0.
        retriesLeft = Math.max(0, retriesLeft - 1);
    }

    public LabelEvent getLabelEvent() {
        return labelEvent;
    }
}
