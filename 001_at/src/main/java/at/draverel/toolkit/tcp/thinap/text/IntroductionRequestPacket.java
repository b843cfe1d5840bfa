/*
 * Reads the protocol version, channel type and access point id from the headers of an introduction
 * request, and builds the bytes of such a request. Header lines arrive one at a time through
 * setTextHeader. It converts each known value, reports a bad one through headerLineFailed and sets
 * the key's bit in the inherited fieldSet. The static create method builds a request without using
 * any instance.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;
import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class IntroductionRequestPacket extends ThinAPTextPacket {

    private static ESLLogger logger = ESLLogger.getLogger(IntroductionRequestPacket.class);

    private Byte protocolVersion;
    private CommunicationChannelType channelType;
    /**
     * Stays -1 until an Ap-Id header is read, and is also -1 when that header does not parse as an
     * integer.
     */
    private int apId = -1;

    private static class Key extends AbstractKey {

        /**
         * Each Key constructor adds itself to this list, so it ends up holding the three request
         * keys in declaration order.
         */
        private static final List<AbstractKey> KEYS = new ArrayList<AbstractKey>(2);
        static final Key PROTOCOL_VERSION = new Key(Keys.PROTOCOL_VERSION);
        static final Key CHANNEL_TYPE = new Key(Keys.CHANNEL_TYPE);
        static final Key AP_ID = new Key(Keys.AP_ID);

        protected Key(String key) {
            super(key);
            KEYS.add(this);
        }

        @Override
        public int getNextIdx() {
            return KEYS.size();
        }
    }

    public IntroductionRequestPacket() {
        super(ThinAPPacketIdentifier.INTRODUCTION_REQUEST, Key.KEYS);
    }

    @Override
    public void fillWithDataFrom(ByteBuffer inputBuffer) {
    }

    @Override
    public void setTextHeader(final String key, final String value) {
        Key currentKey = null;
        if (Key.PROTOCOL_VERSION.getKey().equals(key)) {
            this.protocolVersion = TextHelper.convertToByte(value);
            currentKey = Key.PROTOCOL_VERSION;
            if (this.protocolVersion == null) {
                headerLineFailed();
            }
        } else if (Key.CHANNEL_TYPE.getKey().equals(key)) {
            this.channelType = CommunicationChannelType.from(value);
            currentKey = Key.CHANNEL_TYPE;
            // A channel type that maps to UNKNOWN is still stored, but the line is reported as
            // failed.
            if (this.channelType == CommunicationChannelType.UNKNOWN) {
                headerLineFailed();
            }
        } else if (Key.AP_ID.getKey().equals(key)) {
            Integer parsedApId = TextHelper.convertToInt(value);
            // Unparsable text becomes -1, so the single check below catches both cases: "abc"
            // gives -1 and "0" gives 0, and both fail.
            this.apId = parsedApId == null ? -1 : parsedApId;
            currentKey = Key.AP_ID;
            if (this.apId <= 0) {
                headerLineFailed();
            }
        } else {
            logger.info("Introduction packet contained header '%s' with value '%s' which was not parsed.", key, value);
        }
        // Known keys are marked present even when their value failed; unknown keys are only
        // logged.
        if (currentKey != null) {
            this.fieldSet.set(currentKey.idx, true);
        }
    }

    public Byte getProtocolVersion() {
        return this.protocolVersion;
    }

    public CommunicationChannelType getChannelType() {
        return this.channelType;
    }

    public int getApId() {
        return apId;
    }

    public static byte[] create(CommunicationChannelType channelType, int apId) {
        StringBuffer stb = new StringBuffer(128);
        stb.append(ThinAPTextPacketKind.REQUEST).append("\r\n");
        TextHelper.addHeader(stb, Keys.MESSAGE_TYPE, "Introduction");
        // The protocol version written is fixed at 2.
        TextHelper.addHeader(stb, Keys.PROTOCOL_VERSION, 2);
        TextHelper.addHeader(stb, Keys.CHANNEL_TYPE, channelType.getText());
        TextHelper.addHeader(stb, Keys.AP_ID, Integer.toString(apId));
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);
        return messageData;
    }
}
