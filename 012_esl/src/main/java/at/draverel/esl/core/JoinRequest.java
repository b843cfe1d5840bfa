package at.draverel.esl.core;

import at.draverel.esl.wireless.Address;

import org.joda.time.DateTime;

/**
 * Immutable record of one join report from an access point. The is* methods delegate to
 * joinStatus, which must not be null.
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

    /**
     * @return Returns the address of the labelAddress in the wireless network.
     */
    public Address getLabelAddress() {
        return labelAddress;
    }

    /**
     * @return Returns the id of the access point that reported this join request.
     */
    public int getAccessPointId() {
        return accessPointId;
    }

    /**
     * @return the time the join request was received
     */
    public DateTime getTime() {
        return receivedTime;
    }

    public JoinStatus getJoinStatus() {
        return joinStatus;
    }


    public boolean isDiscovered() {
        return joinStatus.isDiscovered();
    }

    public boolean isAccepted() {
        return joinStatus.isAccepted();
    }

    public boolean isRejected() {
        return joinStatus.isRejected();
    }

    public boolean isUncommitted() {
        return joinStatus.isUncommitted();
    }


    @Override
    public int hashCode() {
        // The hash depends only on the label address, so requests for the same label from
        // different access points or times hash alike.
        return labelAddress.hashCode();
    }
}
