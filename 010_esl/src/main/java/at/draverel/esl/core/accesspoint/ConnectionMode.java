/*
 * Names the two connection directions, with text forms "inbound" and "outbound" and lookups from a
 * boolean or from that text.
 */
package at.draverel.esl.core.accesspoint;

import java.util.LinkedList;

public enum ConnectionMode {
	INBOUND("inbound"),
	OUTBOUND("outbound");

	private final String mode;

	ConnectionMode(String mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		return mode;
	}

	/**
	 * Compares the text rather than the constant, giving true only for OUTBOUND.
	 */
	public boolean isOutbound() {
		return this.mode.equals("outbound");
	}

	public static ConnectionMode getFrom(boolean outboundModeEnable) {
		return outboundModeEnable ? OUTBOUND : INBOUND;
	}

	/**
	 * Matches exactly and case-sensitively, so "Outbound" or null gives null.
	 */
	public static ConnectionMode getFrom(String strMode) {
		ConnectionMode mode = null;

		for (ConnectionMode cm : ConnectionMode.values()) {
			if (cm.mode.equals(strMode)) {
				mode = cm;
			}
		}

		return mode;
	}

	/**
	 * Joins the text forms with a comma and a space, yielding "inbound, outbound".
	 */
	public static String listValues() {
		final StringBuilder stb = new StringBuilder(32);

		for (final ConnectionMode cm : ConnectionMode.values()) {
			if (stb.length() > 0) {
				stb.append(", ").append(cm);
			} else {
				stb.append(cm);
			}
		}

		return stb.toString();
	}

	public static String[] arrayValues() {
		LinkedList<String> values = new LinkedList<String>();

		for (ConnectionMode cm : ConnectionMode.values()) {
			values.add(cm.mode);
		}

		return values.toArray(new String[0]);
	}
}
