/*
 * Decodes the 0xa0 request that opens a data transfer, either from a FrameInputStream or from a
 * raw frame array. Both forms yield the data type and firmware version; only the stream form can
 * set extendedResponseSupported.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Version;
import at.draverel.toolkit.nio.ExtendedByteBuffer;

public class UartDataInitRequest implements UartFrame {
    public static final int COMMAND_ID = 0xa0;

    private final UartDataType type;

    private final Version firmwareVersion;

    private final boolean extendedResponseSupported;

    /**
     * Type is the first field read, so the stream must already be positioned past the command
     * byte.
     */
    public static UartDataInitRequest parse(FrameInputStream stream) throws Exception {
        UartDataType type = UartDataType.fromTypeId(stream.readByte());
        Version firmware = Version.fromByte(stream.readByte());
        // This signed word sets both the version and the support flag: -1 gives a second argument
        // of 0 and false, 0 gives 0 and true, and 120 gives 120 and true.
        int additionalInfo = stream.readSignedWord();

        Version curVersion = new Version(firmware, additionalInfo > 0 ? additionalInfo : 0);

        return new UartDataInitRequest(type, curVersion, additionalInfo >= 0);
    }

    public static UartDataInitRequest parse(byte[] data) {
        ExtendedByteBuffer buf = ExtendedByteBuffer.createFrom(data);
        // Skips the length and header bytes of the layout loadFrame fills. This form never reads
        // the trailing word, so extended response is always false.
        buf.internal().position(2);

        UartDataType type = UartDataType.fromTypeId(buf.getUnsignedByte());
        Version firmware = Version.fromByte(buf.getUnsignedByte());

        return new UartDataInitRequest(type, firmware, false);
    }

    private UartDataInitRequest(UartDataType type, Version firmwareVersion, boolean extendedResponseSupported) {
        this.type = type;
        this.firmwareVersion = firmwareVersion;
        this.extendedResponseSupported = extendedResponseSupported;
    }

    public UartDataType getType() {
        return type;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public boolean isExtendedResponseSupported() {
        return extendedResponseSupported;
    }
}
