/*
 * Response codes whose getText value equals each constant's own name.
 */
package at.draverel.toolkit.tcp.thinap;

public enum ResponseCode {
	SUCCESS("SUCCESS"),
	ERROR("ERROR"),
	ERROR_SLOT_CHANNEL_ESTABLISHED("ERROR_SLOT_CHANNEL_ESTABLISHED"),
	ERROR_PROTOCOL_VERSION("ERROR_PROTOCOL_VERSION");

	private final String text;

	private ResponseCode(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
