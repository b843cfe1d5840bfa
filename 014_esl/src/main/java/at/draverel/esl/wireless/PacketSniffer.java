/*
 * Packet source that can be enabled or disabled, switched between wireless channels, and that
 * delivers received packets to registered listeners.
 */
package at.draverel.esl.wireless;

import at.draverel.esl.core.WirelessChannel;

public interface PacketSniffer {

    public void registerPacketListener(PacketListener packetListener);

    public void unregisterPacketListener(PacketListener packetListener);

    public void setEnabled(boolean snifferEnabled);

    public boolean isEnabled();

    public void changeChannel(WirelessChannel channel);

    public WirelessChannel getCurrentChannel();
}
