/*
 * Extended info packet built on AbstractInfoPacket with the EXTENDED_INFO identifier; toString
 * prints its inherited cache after a prefix.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

public class ExtendedInfoPacket extends AbstractInfoPacket {

    public ExtendedInfoPacket() {
        super(ThinAPPacketIdentifier.EXTENDED_INFO);
    }

    @Override
    public String toString() {
        return String.format("[ExtendedInfoPacket]:%s", this.cache.toString());
    }
}
