/*
 * Parses and builds the text form of the introduction request. setTextHeader takes one header name
 * and value at a time, converts the value into the typed field for that name, and sets that key's
 * bit in the inherited fieldSet so the base class can judge whether the packet is complete. A
 * value that fails conversion calls headerLineFailed, and that flag makes the whole packet
 * invalid. The static create method goes the other way: it writes a start line, the headers and a
 * closing blank line, then encodes them with the shared text encoding. Parsing and creation share
 * no state.
 */
package at.draverel.toolkit.tcp.thinap.text;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.TextConstants;
import at.draverel.toolkit.tcp.thinap.TextHelper;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;

import java.util.ArrayList;
import java.util.List;

public class OutboundIntroductionRequestPacket extends ThinAPTextPacket {

    private static ESLLogger logger = ESLLogger.getLogger(OutboundIntroductionRequestPacket.class);

    private Byte protocolVersion;
    private Short eslChannel;
    private Integer accessPointId;
    private Version fwVersion;
    private String deviceType;
    private String swVersion;
    private Integer maxWindowSize;

    private static class Key extends AbstractKey {
        /**
         * KEYS is declared before the Key constants because static fields are initialised in
         * textual order. Each constant's constructor adds itself to this list, so declaring KEYS
         * later would leave it null at that point. It ends up holding the seven keys in
         * declaration order.
         */
        private static final List<AbstractKey> KEYS = new ArrayList<>(7); //NOSONAR
        static final Key AP_ID = new Key("Ap-Id"); //NOSONAR
        static final Key PROTOCOL_VERSION = new Key("Protocol-Version"); //NOSONAR
        static final Key MAX_WINDOW_SIZE = new Key("Max-Window-Size"); //NOSONAR
        static final Key ESL_CHANNEL = new Key("Esl-Channel"); //NOSONAR
        static final Key FIRMWARE = new Key("Firmware"); //NOSONAR
        static final Key DEVICE_TYPE = new Key("Device-Type"); //NOSONAR
        static final Key SOFTWARE = new Key("Software"); //NOSONAR

        protected Key(String key) {
            super(key);
            KEYS.add(this);
        }

        @Override
        public int getNextIdx() { //NOSONAR
            return KEYS.size();
        }
    }

    public OutboundIntroductionRequestPacket() {
        super(ThinAPPacketIdentifier.OUTBOUND_INTRODUCTION_REQUEST, Key.KEYS);
    }

    @Override
    public void setTextHeader(String key, String value) {
        // currentKey stays null for unrecognised headers, so they are logged but leave fieldSet
        // untouched.
        Key currentKey = null;
        if (Key.AP_ID.getKey().equals(key)) {
            accessPointId = TextHelper.convertToInt(value);
            currentKey = Key.AP_ID;
            if (accessPointId == null) headerLineFailed();
        } else if (Key.PROTOCOL_VERSION.getKey().equals(key)) {
            protocolVersion = TextHelper.convertToByte(value);
            currentKey = Key.PROTOCOL_VERSION;
            if (protocolVersion == null) headerLineFailed();
        } else if (Key.MAX_WINDOW_SIZE.getKey().equals(key)) {
            maxWindowSize = TextHelper.convertToInt(value);
            currentKey = Key.MAX_WINDOW_SIZE;
            if (maxWindowSize == null) headerLineFailed();
        } else if (Key.ESL_CHANNEL.getKey().equals(key)) {
            eslChannel = TextHelper.convertToShort(value);
            currentKey = Key.ESL_CHANNEL;
            if (eslChannel == null) headerLineFailed();
        } else if (Key.FIRMWARE.getKey().equals(key)) {
            // Unlike the other branches, a failed Firmware parse leaves fwVersion at its earlier
            // value, but the key's bit is still set below.
            Version version = Version.fromStringIgnoreBranch(value);
            currentKey = Key.FIRMWARE;
            if (version == null) headerLineFailed();
            else fwVersion = version;
        } else if (Key.DEVICE_TYPE.getKey().equals(key)) {
            deviceType = value;
            currentKey = Key.DEVICE_TYPE;
            if (deviceType == null) headerLineFailed();
        } else if (Key.SOFTWARE.getKey().equals(key)) {
            swVersion = value;
            currentKey = Key.SOFTWARE;
            if (swVersion == null) headerLineFailed();
        } else {
            logger.info("Introduction packet contained header '%s' with value '%s' which was not parsed.", key, value);
        }
        // The bit is set even when conversion failed, so validity then rests on the failure flag.
        // A repeated header overwrites the field and sets the same bit again.
        if (currentKey != null) fieldSet.set(currentKey.idx, true);
    }
    public Byte getProtocolVersion() {
        return protocolVersion;
    }

    public Short getEslChannel() {
        return eslChannel;
    }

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

    /**
     * eslChannel and apId are unboxed by the toString calls and fwVersion and swVersion are
     * dereferenced, so none of them may be null.
     */
    public static byte[] create(Short eslChannel, Integer apId, Version fwVersion, String deviceType, Version swVersion) {
        StringBuffer stb = new StringBuffer();
        // append uses the enum's toString, which for REQUEST is its name.
        stb.append(ThinAPTextPacketKind.REQUEST).append("\r\n");
        // Message-Type is not one of the Key names, so feeding this output back through
        // setTextHeader logs it as unparsed.
        TextHelper.addHeader(stb, "Message-Type", "Introduction");
        TextHelper.addHeader(stb, "Protocol-Version", 2);
        // The protocol version and window size are fixed at 2 and 14 here, whatever values a
        // parsed request carried.
        TextHelper.addHeader(stb, "Max-Window-Size", 14);
        TextHelper.addHeader(stb, "Esl-Channel", Short.toString(eslChannel));
        TextHelper.addHeader(stb, "Ap-Id", Integer.toString(apId));
        TextHelper.addHeader(stb, "Firmware", fwVersion.getVersionString());
        TextHelper.addHeader(stb, "Device-Type", deviceType);
        TextHelper.addHeader(stb, "Software", swVersion.getVersionString());
        stb.append("\r\n");
        byte[] messageData = stb.toString().getBytes(TextConstants.ENCODING);
        return messageData;
    }
}
