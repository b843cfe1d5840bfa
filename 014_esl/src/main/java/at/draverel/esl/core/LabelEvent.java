package at.draverel.esl.core;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Event reported by a label, with its type and data.
 */
public class LabelEvent {

	private final UUID eventId;
	private final Address labelAddress;
	private final DateTime receivedTime;
	private final int eventType;
	private final int eventData;


	/**
	 * Values are stored as given. eventType and eventData stay raw integers and are not
	 * interpreted here. Equality is by identity.
	 */
	public LabelEvent(UUID eventId, Address labelAddress, DateTime receivedTime, int eventType, int eventData) {
		this.eventId = eventId;
		this.labelAddress = labelAddress;
		this.receivedTime = receivedTime;
		this.eventType = eventType;
		this.eventData = eventData;
	}

	/**
	 * Address of the label which sent this message
	 * 
	 * @return the labelAddress
	 */
	public Address getLabelAddress() {
		return this.labelAddress;
	}

	/**
	 * @return the receivedTime
	 */
	public DateTime getReceivedTime() {
		return this.receivedTime;
	}

	public UUID getEventId() {
		return this.eventId;
	}

	public int getEventType() {
		return eventType;
	}

	public int getEventData() {
		return eventData;
	}
}
