/*
 * Holds one event reported by a label, keyed by eventId: equality, hash code and ordering use only
 * the id, while time, type, data, revision and confirmation can change. confirmEvent sets the
 * confirmed flag and raises the revision, and isDifferentFrom compares only revisions.
 * takeDataFrom copies every mutable field including the revision, so afterwards the two events
 * report no difference.
 */
package at.draverel.esl.core;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

import org.joda.time.DateTime;

public class LabelEvent implements Comparable<LabelEvent> {
    private final UUID eventId;
    private final Address labelAddress;
    private DateTime receivedTime;
    private int eventType;
    private int eventData;
    private int revision;
    private boolean confirmed;

    public LabelEvent(UUID eventId, Address labelAddress, DateTime receivedTime, int eventType, int eventData) {
        this.eventId = eventId;
        this.labelAddress = labelAddress;
        this.receivedTime = receivedTime;
        this.eventType = eventType;
        this.eventData = eventData;
        // New events start at revision 0 and unconfirmed.
        this.revision = 0;
        this.confirmed = false;
    }

    public LabelEvent(UUID eventId, Address labelAddress, DateTime receivedTime, int eventType, int eventData, int revision, boolean confirmed) {
        this.eventId = eventId;
        this.labelAddress = labelAddress;
        this.receivedTime = receivedTime;
        this.eventType = eventType;
        this.eventData = eventData;
        this.revision = revision;
        this.confirmed = confirmed;
    }

    /**
     * Copies field references, so the Address object is shared with the source event.
     */
    public LabelEvent(LabelEvent otherEvent) {
        this.eventId = otherEvent.eventId;
        this.labelAddress = otherEvent.labelAddress;
        this.receivedTime = otherEvent.receivedTime;
        this.eventType = otherEvent.eventType;
        this.eventData = otherEvent.eventData;
        this.revision = otherEvent.revision;
        this.confirmed = otherEvent.confirmed;
    }

    /**
     * @return Returns the address of the labelAddress in the wireless network.
     */
    public Address getLabelAddress() {
        return labelAddress;
    }

    public DateTime getReceivedTime() {
        return receivedTime;
    }

    public UUID getEventId() {
        return eventId;
    }


    public int getEventType() {
        return eventType;
    }

    /**
     * @return Returns the event data.
     */
    public int getEventData() {
        return eventData;
    }


    public int getRevision() {
        return revision;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Each call raises the revision even if the event is already confirmed: 0 becomes 1, and a
     * copy still at 0 then counts as different.
     */
    public void confirmEvent() {
        this.confirmed = true;
        this.revision++;
    }

    /**
     * Data fields are not compared, so events with equal revisions but different data count as the
     * same.
     */
    public boolean isDifferentFrom(LabelEvent otherEvent) {
        return this.revision != otherEvent.revision;
    }

    /**
     * eventId and labelAddress are final and stay as they are; only the mutable fields are taken.
     */
    public void takeDataFrom(LabelEvent otherEvent) {
        this.receivedTime = otherEvent.receivedTime;
        this.eventData = otherEvent.eventData;
        this.eventType = otherEvent.eventType;
        this.confirmed = otherEvent.confirmed;
        this.revision = otherEvent.revision;
    }


    @Override
    public int hashCode() {
        // Built from eventId alone to match equals; a null id gives 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LabelEvent other = (LabelEvent) obj;
        if (eventId == null) {
            if (other.eventId != null)
                return false;
        } else if (!eventId.equals(other.eventId))
            return false;
        return true;
    }

    @Override
    public int compareTo(LabelEvent o) {
        // Needs a non-null eventId on both sides, unlike equals, which handles null ids.
        return this.eventId.compareTo(o.eventId);
    }
}
