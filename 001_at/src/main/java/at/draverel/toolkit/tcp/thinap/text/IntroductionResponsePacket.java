/*
 * Parses the headers of an introduction response into typed fields and builds outgoing success and
 * error introduction responses. The fields are the response code, access point id, protocol
 * version, window size, channel, firmware and software versions, and device type. Each header line
 * reaches setTextHeader, which compares the key with the eight registered keys and converts the
 * value with the matching helper. When a conversion yields null it calls headerLineFailed, and in
 * every matched case it sets the key's bit in the inherited fieldSet. Getters return what the last
 * matching header left, or null if none arrived.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.ResponseCode;
import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class IntroductionResponsePacket extends ThinAPTextPacket {

    private static ESLLogger logger = ESLLogger.getLogger(IntroductionResponsePacket.class);

    private static class Key extends AbstractKey {

        /**
         * Each Key constructor appends the new instance, so after class initialisation this list
         * holds the eight response keys in declaration order.
         */
        private static final List<AbstractKey> KEYS = new ArrayList<AbstractKey>(7);
        static final Key RESPONSE_CODE = new Key(Keys.RESPONSE_CODE);
        static final Key AP_ID = new Key(Keys.AP_ID);
        static final Key PROTOCOL_VERSION = new Key(Keys.PROTOCOL_VERSION);
        static final Key MAX_WINDOW_SIZE = new Key(Keys.MAX_WINDOW_SIZE);
        static final Key ESL_CHANNEL = new Key(Keys.ESL_CHANNEL);
        static final Key FIRMWARE = new Key(Keys.FIRMWARE);
        static final Key DEVICE_TYPE = new Key(Keys.DEVICE_TYPE);
        static final Key SOFTWARE = new Key(Keys.SOFTWARE);

        protected Key(String key) {
            super(key);
            KEYS.add(this);
        }

        @Override
        public int getNextIdx() {
            return KEYS.size();
        }
    }

    /**
     * Boxed types let a header that never arrived stay null, which is distinct from a value of
     * zero.
     */
    private Byte protocolVersion;
    private Short eslChannel;
    private Integer accessPointId;
    private Version fwVersion;
    private String deviceType;
    private String swVersion;
    private Integer maxWindowSize;
    private IntroductionResponseCode responseCode;

    public IntroductionResponsePacket() {
        super(ThinAPPacketIdentifier.INTRODUCTION_RESPONSE, Key.KEYS);
    }

    @Override
    public void fillWithDataFrom(final ByteBuffer inputBuffer) {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TCPStatusPacket [protocolVersion=");
        builder.append(this.protocolVersion);
        builder.append(", eslChannel=");
        builder.append(this.eslChannel);
        builder.append(", accessPointId=");
        builder.append(this.accessPointId);
        builder.append(", fwVersion=");
        builder.append(this.fwVersion);
        builder.append(", deviceType=");
        builder.append(this.deviceType);
        builder.append(", swVersion=");
        builder.append(this.swVersion);
        builder.append(", responseCode=");
        builder.append(this.responseCode);
        builder.append("]");
        return builder.toString();
    }

    public byte[] toBytes() {
        return new byte[0];
    }

    @Override
    public void setTextHeader(final String key, final String value) {
        Key currentKey = null;
        // Recognised keys are marked present even when conversion failed, so fieldSet records that
        // a line arrived, not that it was valid; unrecognised keys are only logged.
        if (Key.RESPONSE_CODE.getKey().equals(key)) {
            this.responseCode = IntroductionResponseCode.from(value);
            currentKey = Key.RESPONSE_CODE;
            if (this.responseCode == null) {
                headerLineFailed();
            }
        } else if (Key.AP_ID.getKey().equals(key)) {
            this.accessPointId = TextHelper.convertToInt(value);
            currentKey = Key.AP_ID;
            if (this.accessPointId == null) {
                headerLineFailed();
            }
        } else if (Key.PROTOCOL_VERSION.getKey().equals(key)) {
            this.protocolVersion = TextHelper.convertToByte(value);
            currentKey = Key.PROTOCOL_VERSION;
            if (this.protocolVersion == null) {
                headerLineFailed();
            }
        } else if (Key.MAX_WINDOW_SIZE.getKey().equals(key)) {
            this.maxWindowSize = TextHelper.convertToInt(value);
            currentKey = Key.MAX_WINDOW_SIZE;
            if (this.maxWindowSize == null) {
                headerLineFailed();
            }
        } else if (Key.ESL_CHANNEL.getKey().equals(key)) {
            this.eslChannel = TextHelper.convertToShort(value);
            currentKey = Key.ESL_CHANNEL;
            if (this.eslChannel == null) {
                headerLineFailed();
            }
        } else if (Key.FIRMWARE.getKey().equals(key)) {
            // Firmware is assigned only after a successful parse, so a bad line keeps any version
            // read earlier, whereas the numeric fields are overwritten with null on failure.
            Version fwVersion = Version.fromStringIgnoreBranch(value);
            currentKey = Key.FIRMWARE;
            if (fwVersion == null) {
                headerLineFailed();
            } else {
                this.fwVersion = fwVersion;
            }
        } else if (Key.DEVICE_TYPE.getKey().equals(key)) {
            // Device type and software are kept as raw text with no conversion.
            this.deviceType = value;
            currentKey = Key.DEVICE_TYPE;
            if (this.deviceType == null) {
                headerLineFailed();
            }
        } else if (Key.SOFTWARE.getKey().equals(key)) {
            this.swVersion = value;
            currentKey = Key.SOFTWARE;
            if (this.swVersion == null) {
                headerLineFailed();
            }
        } else {
            logger.info("Introduction packet contained header '%s' with value '%s' which was not parsed.", key, value);
        }
        if (currentKey != null) {
            this.fieldSet.set(currentKey.idx, true);
        }
    }

    public Byte getProtocolVersion() {
        return protocolVersion;
    }

    public Short getEslChannel() {
        return eslChannel;
    }

    /**
     * Null until an Ap-Id header arrives, and null again after one whose value does not parse.
     */
    public Integer getAccessPointId() {
        return accessPointId;
    }

    public Version getFwVersion() {
        return fwVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public Integer getMaxWindowSize() {
        return maxWindowSize;
    }

    public IntroductionResponseCode getResponseCode() {
        return responseCode;
    }

    /**
     * Writes the given access point id and channel after the response code, followed by protocol
     * version 2, a maximum window size of 14 and constant firmware, device type and software
     * values.
     */
    public static byte[] createSuccess(final int apId, final int eslChannel) {
        StringBuffer stb = new StringBuffer(256);
        stb.append(ThinAPTextPacketKind.RESPONSE).append("\r\n");
        TextHelper.addHeader(stb, Keys.MESSAGE_TYPE, "Introduction");
        TextHelper.addHeader(stb, Keys.RESPONSE_CODE, ResponseCode.SUCCESS.getText());
        TextHelper.addHeader(stb, Keys.AP_ID, apId);
        TextHelper.addHeader(stb, Keys.PROTOCOL_VERSION, 2);
        TextHelper.addHeader(stb, Keys.MAX_WINDOW_SIZE, 14);
        TextHelper.addHeader(stb, Keys.ESL_CHANNEL, eslChannel);
        // The version headers are built as Version objects and rendered with toString, so their
        // text form depends on Version.
        TextHelper.addHeader(stb, Keys.FIRMWARE, new Version((byte) 3, (byte) 0, (byte) 9, 2713, "").toString());
        TextHelper.addHeader(stb, Keys.DEVICE_TYPE, "Welrilix AP-2010");
        TextHelper.addHeader(stb, Keys.SOFTWARE, new Version((byte) 1, (byte) 0, (byte) 0, 134, "").toString());
        // A blank line ends the header block.
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);
        return messageData;
    }

    /**
     * Takes the general ResponseCode rather than IntroductionResponseCode and writes only the
     * message type and that code's text.
     */
    public static byte[] createError(ResponseCode responseCode) {
        StringBuffer stb = new StringBuffer(256);
        stb.append(ThinAPTextPacketKind.RESPONSE).append("\r\n");
        TextHelper.addHeader(stb, Keys.MESSAGE_TYPE, "Introduction");
        TextHelper.addHeader(stb, Keys.RESPONSE_CODE, responseCode.getText());
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);
        return messageData;
    }
}
