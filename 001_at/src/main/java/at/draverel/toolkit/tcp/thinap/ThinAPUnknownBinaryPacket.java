/*
 * Represents an unrecognized packet type; consume skips its bytes by advancing the buffer position
 * by the given count, reading nothing.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.tcp.thinap.text.Feature;

import java.nio.ByteBuffer;
import java.util.Set;

public class ThinAPUnknownBinaryPacket extends ThinAPPacket {

    public ThinAPUnknownBinaryPacket(Set<Feature> features) {
        super(ThinAPPacketIdentifier.UNKNOWN, features);
    }

    public void consume(ByteBuffer buffer, int bytesToConsume) {
        buffer.position(buffer.position() + bytesToConsume);
    }
}
