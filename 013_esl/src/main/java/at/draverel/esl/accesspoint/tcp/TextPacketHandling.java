/*
 * Contract for handling a raw text packet from a TCP source, returning a boolean.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.text.RawTextPacket;

public interface TextPacketHandling {

    boolean handleTextPacket(TCPSource source, RawTextPacket rawTextPacket);

}
