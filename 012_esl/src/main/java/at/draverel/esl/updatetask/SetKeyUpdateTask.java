/*
 * Describes an internal task that delivers a pin and a communication key to one label at normal
 * priority. It reports whether the key was committed or failed to an InternalUpdateTaskCommit,
 * keyed by the label's address and the given time.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;

import org.joda.time.DateTime;

public class SetKeyUpdateTask extends InternalDataUpdateTask {

    private final Pin pin;
    private final Key communicationKey;

    public SetKeyUpdateTask(Address address, Pin pin, Key communicationKey) {
        // New tasks start with five retries.
        this(address, pin, communicationKey, 5);
    }

    private SetKeyUpdateTask(Address address, Pin pin, Key communicationKey, int retriesLeft) {
        super(address, TaskPriority.NORMAL, retriesLeft);
        this.pin = pin;
        this.communicationKey = communicationKey;
    }

    public Pin getPin() {
        return pin;
    }

    public Key getCommunicationKey() {
        return communicationKey;
    }

    @Override
    public SetKeyUpdateTask createRetry() {
        // Each retry carries the same address, pin and key with one retry fewer, floored at zero:
        // 5 becomes 4, while 0 stays 0.
        return new SetKeyUpdateTask(getAddress(), pin, communicationKey, Math.max(0, getRetriesLeft() - 1));
    }

    @Override
    public void taskCommitted(InternalUpdateTaskCommit commit, DateTime now) {
        commit.setKeyCommitted(getAddress(), now);
    }

    @Override
    public void taskFailed(InternalUpdateTaskCommit commit, DateTime now) {
        commit.setKeyFailed(getAddress(), now);
    }

}
