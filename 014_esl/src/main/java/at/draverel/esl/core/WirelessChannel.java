/*
 * Fixed table of eleven radio channels, each pairing a logical number with a physical channel, a
 * peak frequency and a recommended flag. Lookups index values() directly, so a channel's logical
 * number, its id and its ordinal must stay equal.
 */
package at.draverel.esl.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum WirelessChannel {
	
	/**
	 * Declaration order is the lookup order: the constant at position n must have logical channel
	 * n.
	 */
	CHANNEL_0(0, 12, 2404, false),
	CHANNEL_1(1, 29, 2410, false),
	CHANNEL_2(2, 63, 2422, false),
	CHANNEL_3(3, 70, 2425, true),
	CHANNEL_4(4, 120, 2442, false),
	CHANNEL_5(5, 141, 2450, true),
	CHANNEL_6(6, 177, 2462, false),
	CHANNEL_7(7, 200, 2470, false),
	CHANNEL_8(8, 213, 2474, true),
	CHANNEL_9(9, 220, 2477, true),
	CHANNEL_10(10, 227, 2480, true);
	
	private final int logicalChannel;
	private final int physicalChannel;
	private final double peakFrequency;
	private final boolean recommended;
	
	
	
	
	WirelessChannel(final int logicalBaseChannel, final int physicalBaseChannel, final double peakFrequency, final boolean recommended) {
		this.logicalChannel = logicalBaseChannel;
		this.physicalChannel = physicalBaseChannel;
		this.peakFrequency = peakFrequency;
		this.recommended = recommended;
	}
	
	
	
	
	public int getLogicalChannel() {
		return this.logicalChannel;
	}
	
	public int getPhysicalChannel() {
		return this.physicalChannel;
	}
	
	public double getPeakFrequency() {
		return this.peakFrequency;
	}
	
	public int getChannelId() {
		return logicalChannel;
	}

	public String getChannelName() {
		return String.format("Channel %d", logicalChannel);
	}

	public boolean isRecommended() {
		return recommended;
	}

	/**
	 * Indexes values() by number, so -1 or 11 throws ArrayIndexOutOfBoundsException rather than
	 * returning null.
	 */
	public static WirelessChannel getFromLogicalChannel(final int logicalChannel) throws ArrayIndexOutOfBoundsException {
		return WirelessChannel.values()[logicalChannel];
	}
	
	public static WirelessChannel getFromId(final int channelId) throws ArrayIndexOutOfBoundsException {
		return WirelessChannel.values()[channelId];
	}
	
	public static WirelessChannel fromString(final String value) throws NumberFormatException, ArrayIndexOutOfBoundsException {
		// Parses the id, so "5" gives CHANNEL_5 and "abc" throws NumberFormatException; this
		// reverses toString.
		return getFromId(Integer.parseInt(value));
	}
	
	public static final WirelessChannel FIRST_CHANNEL = CHANNEL_0;
	public static final WirelessChannel LAST_CHANNEL = CHANNEL_10;
	/**
	 * These constants are initialized after the enum constants, so values() is already filled in;
	 * CHANNEL_COUNT is 11.
	 */
	public static final int CHANNEL_COUNT = WirelessChannel.values().length;

	private static final Set<WirelessChannel> CHANNELS_SET = new HashSet<WirelessChannel>();
	static {
		for (WirelessChannel channel : WirelessChannel.values()) {
			CHANNELS_SET.add(channel);
		}
	}
	
	public static Set<WirelessChannel> valueSet() {
		// Callers get a read-only view of the shared set, so they cannot add or remove channels.
		return Collections.unmodifiableSet(CHANNELS_SET);
	}

	@Override
	public String toString() {
		return Integer.toString(getChannelId());
	}
	
}
