/*
 * Builds a config-update request as encoded text: a request kind line, the headers and a
 * terminating blank line.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacket;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class ConfigUpdateRequestPacket extends ThinAPPacket {

    protected ConfigUpdateRequestPacket() {
        super(ThinAPPacketIdentifier.CONFIG_UPDATE_REQUEST, Collections.<Feature>emptySet());
    }

    public static byte[] create(String channel, String outputPower, String apcAddress, int apcPort) {
    	
    	StringBuffer stb = new StringBuffer(128);
    	
        stb.append(ThinAPTextPacketKind.REQUEST).append("\r\n");
        TextHelper.addHeader(stb, "Message-Type", "Config-Update");
        // The channel and output power headers are left out when null, empty or whitespace only.
        if (!StringUtils.isBlank(channel)) {
            TextHelper.addHeader(stb, "Esl-Channel", channel);
        }
        if(!StringUtils.isBlank(outputPower)) {
            TextHelper.addHeader(stb, "Output-Power", outputPower);
        }
        // Apc-Address is always sent, as an empty value when the address is null; Apc-Port is
        // always sent too.
        TextHelper.addHeader(stb, "Apc-Address", (apcAddress != null) ? apcAddress : "");
        TextHelper.addHeader(stb, "Apc-Port", apcPort);
        
        // The empty line ends the header block.
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);	
        return messageData;
    }
}
