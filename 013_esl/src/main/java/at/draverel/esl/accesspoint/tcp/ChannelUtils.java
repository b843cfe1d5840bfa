/*
 * Converts between wireless channels and their external form, using -1 in both directions to stand
 * for having no channel.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.core.WirelessChannel;

public class ChannelUtils {

    public static String channelToString(WirelessChannel channel) {
        return (channel == null) ? "-1" : channel.toString();
    }

    public static WirelessChannel intToChannel(short channelId) {
        return (channelId == -1) ? null : WirelessChannel.getFromId(channelId);
    }
}
