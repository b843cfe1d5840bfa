/*
 * Parses and builds the reply to an introduction request. It uses the same header-by-header scheme
 * as the request packet but tracks only two keys, Response-Code and Protocol-Version. Each
 * recognised header sets its field and its fieldSet bit, and a value that cannot be converted also
 * marks the packet as failed. The static create method writes the response start line, three
 * headers and a closing blank line, then encodes them with the shared text encoding.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.util.ArrayList;
import java.util.List;

public class OutboundIntroductionResponsePacket extends ThinAPTextPacket {

    private static ESLLogger logger = ESLLogger.getLogger(OutboundIntroductionResponsePacket.class);

    private Byte protocolVersion;
    private OutboundIntroductionResponseCode responseCode;

    private static class Key extends AbstractKey {
        /**
         * KEYS must stay above the constants so that it exists when their constructors add to it.
         */
        private static final List<AbstractKey> KEYS = new ArrayList<>(2); //NOSONAR
        static final Key RESPONSE_CODE = new Key("Response-Code"); //NOSONAR
        static final Key PROTOCOL_VERSION = new Key("Protocol-Version"); //NOSONAR

        protected Key(String key) {
            super(key);
            KEYS.add(this);
        }

        @Override
        public int getNextIdx() { //NOSONAR
            return KEYS.size();
        }
    }

    public OutboundIntroductionResponsePacket() {
        super(ThinAPPacketIdentifier.OUTBOUND_INTRODUCTION_RESPONSE, Key.KEYS);
    }

    @Override
    public void setTextHeader(String key, String value) {
        Key currentKey = null;
        if (Key.RESPONSE_CODE.getKey().equals(key)) {
            // from returns null for any text that matches no code, which turns into a failed
            // header.
            responseCode = OutboundIntroductionResponseCode.from(value);
            currentKey = Key.RESPONSE_CODE;
            if (responseCode == null) headerLineFailed();
        } else if (Key.PROTOCOL_VERSION.getKey().equals(key)) {
            protocolVersion = TextHelper.convertToByte(value);
            currentKey = Key.PROTOCOL_VERSION;
            if (protocolVersion == null) headerLineFailed();
        } else {
            logger.info("Introduction packet contained header '%s' with value '%s' which was not parsed.", key, value);
        }
        // Unrecognised headers, including the Message-Type that create writes, leave no bit set.
        if (currentKey != null) fieldSet.set(currentKey.idx, true);
    }

    public OutboundIntroductionResponseCode getResponseCode() {
        return responseCode;
    }

    public static byte[] create(OutboundIntroductionResponseCode responseCode) {
        StringBuffer stb = new StringBuffer(128);

        /* Start line */
        stb.append(ThinAPTextPacketKind.RESPONSE).append("\r\n");

        /* Headers */
        TextHelper.addHeader(stb, "Message-Type", "Introduction");
        // responseCode must not be null, and its wire text comes from getText.
        TextHelper.addHeader(stb, "Response-Code", responseCode.getText());
        // Always advertises protocol version 2, whatever value was parsed.
        TextHelper.addHeader(stb, "Protocol-Version", 2);

        /* Empty line */
        stb.append("\r\n");

        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);

        return messageData;
    }
}
