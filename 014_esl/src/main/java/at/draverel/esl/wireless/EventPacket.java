/*
 * Packet to a receiver carrying an event type and event data as plain ints, with no decoding done
 * here.
 */
package at.draverel.esl.wireless;

public class EventPacket extends Packet {

    private final int eventType;

    private final int eventData;

    public EventPacket(Address receiverAddress, int eventType, int eventData) {
        super(receiverAddress);
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventData() {
        return eventData;
    }
}
