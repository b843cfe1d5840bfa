/*
 * Holds an update packet whose body is a single signed 16-bit channel number read by
 * fillWithDataFrom; the channel stays -1 until that call.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.text.Feature;

import java.nio.ByteBuffer;
import java.util.Set;

public class ThinAPUpdatePacket extends ThinAPPacket {

    static ESLLogger logger = ESLLogger.getLogger(ThinAPUpdatePacket.class);

    private short channel = -1;

    protected ThinAPUpdatePacket(Set<Feature> features) {
        super(ThinAPPacketIdentifier.UPDATE, features);
    }

    @Override
    public void fillWithDataFrom(ByteBuffer inputBuffer) {
        this.channel = inputBuffer.getShort();
    }

    public short getChannel() {
        return channel;
    }

    /**
     * Serializes to an empty array, so no update bytes are produced.
     */
    public byte[] toBytes() {

	    return new byte[0];
    }
}
