/*
 * Builds the fixed alive-ping message: a one-way kind line, a Message-Type header of Alive-Ping
 * and a blank line, encoded with TextConstants.ENCODING.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.util.Collections;

public class AlivePingPacket extends ThinAPTextPacket {

    /**
     * Encoded once when the class loads; every caller gets this same array.
     */
    public static final byte[] ALIVE_PING_INSTANCE = create();

    protected AlivePingPacket() {
        super(ThinAPPacketIdentifier.ALIVE_PING, Collections.<AbstractKey> emptyList());
    }
    
    public static byte[] create() {
    	
    	StringBuffer stb = new StringBuffer(64);
    	
        stb.append(ThinAPTextPacketKind.ONE_WAY).append("\r\n");
        TextHelper.addHeader(stb, "Message-Type", "Alive-Ping");
        
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);	
        return messageData;
    }
}
