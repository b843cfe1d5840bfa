/*
 * Immutable record of a label join received at one access point, with its arrival time and
 * JoinStatus. The is... methods forward to the status, so a null status makes them throw
 * NullPointerException.
 */
package at.draverel.esl.core;

import at.draverel.esl.wireless.Address;

import org.joda.time.DateTime;

/**
 * Join request of a label received through an access point, together with
 * its join status.
 */
public class JoinRequest {

    private final Address labelAddress;
    private final int accessPointId;
    private final DateTime receivedTime;
    private final JoinStatus joinStatus;

    public JoinRequest(Address labelAddress, int accessPointId, DateTime receivedTime, JoinStatus joinStatus) {
        this.labelAddress = labelAddress;
        this.accessPointId = accessPointId;
        this.receivedTime = receivedTime;
        this.joinStatus = joinStatus;
    }

    public Address getLabelAddress() {
        return labelAddress;
    }

    public int getAccessPointId() { return accessPointId; }

    public DateTime getTime() {
        return receivedTime;
    }

    public JoinStatus getJoinStatus() {
        return this.joinStatus;
    }

    public boolean isDiscovered() {
        return this.joinStatus.isDiscovered();
    }

    public boolean isAccepted() {
        return this.joinStatus.isAccepted();
    }

    public boolean isRejected() {
        return this.joinStatus.isRejected();
    }

    /**
     * True for both DISCOVERED and REJOINED, because JoinStatus treats both as not yet committed.
     */
    public boolean isUncommited() {
        return this.joinStatus.isUncommited();
    }

    @Override
    public int hashCode() {
        // The hash depends only on the label address, so requests for the same label from
        // different access points or times share a bucket. equals is not overridden, so two
        // distinct objects are still unequal. A null address makes this throw.
        return this.labelAddress.hashCode();
    }

}
