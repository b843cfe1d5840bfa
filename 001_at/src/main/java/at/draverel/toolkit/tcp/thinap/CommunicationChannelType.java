/*
 * Channel types with text labels. from maps a label to its type by exact, case-sensitive match and
 * falls back to UNKNOWN when nothing matches, including for null.
 */
package at.draverel.toolkit.tcp.thinap;

public enum CommunicationChannelType {
	CONFIG_CONTROL("Config-Control"),
	SLOT("Slot"),
	UNKNOWN("Unknown");

	private final String text;

	private CommunicationChannelType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public static CommunicationChannelType from(String channelType) {
		CommunicationChannelType type = UNKNOWN;

		for (CommunicationChannelType temp : CommunicationChannelType.values()) {
			if (temp.text.equals(channelType)) {
				type = temp;
				break;
			}
		}

		return type;
	}
}
