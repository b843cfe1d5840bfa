/*
 * Forwards packets to its listeners only when the packet's exact class has been selected; with no
 * class selected, nothing passes. Registered listeners are called in registration order on the
 * caller's thread.
 */
package at.draverel.esl.wireless;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimplePacketFilter implements PacketListener {

    private final Set<Class<? extends Packet>> typeFilter = new HashSet<Class<? extends Packet>>();

    private final List<PacketListener> packetListeners = new ArrayList<PacketListener>();

    public void registerPacketListener(PacketListener listener) {
        // The same listener can be added twice and is then called twice per packet; unregistering
        // removes one occurrence.
        packetListeners.add(listener);
    }

    public void unregisterPacketListener(PacketListener listener) {
        packetListeners.remove(listener);
    }

    public boolean isTypeSelected(Class<Packet> type) {
        return typeFilter.contains(type);
    }

    public void setTypeFilterSelected(Class<Packet> type, boolean selected) {
        if (selected) {
            typeFilter.add(type);
        } else {
            typeFilter.remove(type);
        }
    }

    @Override
    public void receivedPacket(Packet packet) {
        // Matches the runtime class exactly, so selecting Reply does not pass a PingReply.
        if (typeFilter.contains(packet.getClass())) {
            for (PacketListener listener : packetListeners) {
                listener.receivedPacket(packet);
            }
        }
    }
}
