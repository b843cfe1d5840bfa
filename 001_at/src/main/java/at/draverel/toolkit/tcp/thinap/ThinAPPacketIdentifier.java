/*
 * Identifies ThinAP packet types. Text types carry a request, response or one-way kind and a
 * message name, and their header is 0. Binary types carry a one-byte header. from maps a received
 * header byte to a binary type.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacketKind;

public enum ThinAPPacketIdentifier {
    OUTBOUND_INTRODUCTION_REQUEST(ThinAPTextPacketKind.REQUEST, "Introduction"),
    OUTBOUND_INTRODUCTION_RESPONSE(ThinAPTextPacketKind.RESPONSE, "Introduction"),
	INTRODUCTION_REQUEST(ThinAPTextPacketKind.REQUEST, "Introduction"),
	INTRODUCTION_RESPONSE(ThinAPTextPacketKind.RESPONSE, "Introduction"),
	CONFIGURATION_REQUEST(ThinAPTextPacketKind.REQUEST, "Configuration"),
	CONFIGURATION_RESPONSE(ThinAPTextPacketKind.RESPONSE, "Configuration"),
	CONFIG_UPDATE_REQUEST(ThinAPTextPacketKind.REQUEST, "Config-Update"),
	CONFIG_UPDATE_RESPONSE(ThinAPTextPacketKind.RESPONSE, "Config-Update"),
	INFO(ThinAPTextPacketKind.ONE_WAY, "Info"),
	EXTENDED_INFO(ThinAPTextPacketKind.ONE_WAY, "Extended-Info"),
	ALIVE_PING(ThinAPTextPacketKind.ONE_WAY, "Alive-Ping"),
	/**
	 * Binary constants use the int constructor, which sets textPacketKind to REQUEST and the
	 * message type to an empty string.
	 */
	SYNC(3),
	REPLY(4),
	UPDATE(5),
	/**
	 * 0xFF cast to byte is -1; from returns UNKNOWN only as its fallback, never by matching this
	 * header.
	 */
	UNKNOWN(0xFF);

	private final ThinAPPacketKind packetKind;
	private final byte header;
	private final ThinAPTextPacketKind textPacketKind;
	private final String textMessage;
	
	private ThinAPPacketIdentifier(int header) {
		this.packetKind = ThinAPPacketKind.BINARY;
		this.header = (byte) header;
		this.textPacketKind = ThinAPTextPacketKind.REQUEST;
		this.textMessage = "";
	}

	private ThinAPPacketIdentifier(ThinAPTextPacketKind textPacketKind, String textMessage) {
		this.packetKind = ThinAPPacketKind.TEXT;
		this.header = (byte) 0;
		this.textPacketKind = textPacketKind;
		this.textMessage = textMessage;
	}

	public byte header() {
		return header;
	}

    public ThinAPPacketKind packetKind() {
        return packetKind;
    }

    public ThinAPTextPacketKind textPacketKind() {
        return textPacketKind;
    }

    public String messageType() {
        return textMessage;
    }

    public boolean isBinary() {
	    return packetKind == ThinAPPacketKind.BINARY;
    }

    /**
     * Checks only the three binary headers, so text entries are never returned; for example 0x4
     * gives REPLY and 0x0 gives UNKNOWN.
     */
    public static ThinAPPacketIdentifier from(byte header) {
		ThinAPPacketIdentifier type;

		switch (header) {
		case 0x3: type = SYNC;
			break;
		case 0x4: type = REPLY;
			break;
		case 0x5: type = UPDATE;
			break;
		default: type = UNKNOWN;
		}

		return type;
	}
}
