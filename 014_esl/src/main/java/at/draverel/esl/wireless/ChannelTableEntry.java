/*
 * Pairs an access point id with the wireless channel it uses; a RoamingTable holds a collection of
 * these as its channel table.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.WirelessChannel;

public class ChannelTableEntry {

    private final int accessPointId;

    private final WirelessChannel wirelessChannel;

    public ChannelTableEntry(int accessPointId, WirelessChannel wirelessChannel) {
        this.accessPointId = accessPointId;
        this.wirelessChannel = wirelessChannel;
    }

    public int getAccessPointId() {
        return accessPointId;
    }

    public WirelessChannel getWirelessChannel() {
        return wirelessChannel;
    }
}
