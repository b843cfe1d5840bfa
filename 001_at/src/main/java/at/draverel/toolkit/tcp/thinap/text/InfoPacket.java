/*
 * Info packet built on AbstractInfoPacket with the INFO identifier; toString prints its inherited
 * cache after a prefix.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

public class InfoPacket extends AbstractInfoPacket {

    public InfoPacket() {
        super(ThinAPPacketIdentifier.INFO);
    }

    @Override
    public String toString() {
        return String.format("[InfoPacket]:%s", this.cache.toString());
    }
}
