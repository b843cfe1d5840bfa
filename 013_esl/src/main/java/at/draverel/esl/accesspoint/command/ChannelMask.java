/*
 * Converts between a set of wireless channels and an int bitmask in which each channel sets the
 * bit at its channel id.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.core.WirelessChannel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ChannelMask {

	private final Set<WirelessChannel> channels;

	public ChannelMask(Set<WirelessChannel> channels) {
		this.channels = channels;
	}

	public static ChannelMask empty() {
		Set<WirelessChannel> emptyUsedChannels = Collections.emptySet();
		return new ChannelMask(emptyUsedChannels);
	}

	public static ChannelMask all() {
		return new ChannelMask(WirelessChannel.valueSet());
	}

	public Set<WirelessChannel> getSelectedChannels() {
		return channels;
	}

	public int getMask() {
		int usedChannelsMask = 0;
		for (WirelessChannel channel : channels) {
			int channelId = channel.getChannelId();
			// Channels with ids 0 and 3 give 9; an empty set gives 0.
			usedChannelsMask |= 1 << channelId;
		}
		return usedChannelsMask;
	}

	public static Set<WirelessChannel> getSetFromMask(final int mask) {
		Set<WirelessChannel> channels = new HashSet<WirelessChannel>();
		for (final WirelessChannel c : WirelessChannel.values()) {
			// Inverse of getMask over all known channels; bits with no matching channel are
			// ignored.
			if ((mask & 1 << c.getChannelId()) > 0) channels.add(c);
		}
		return channels;
	}
}
