/*
 * Decodes the 0xaa WiSpy sweep request, reading a type byte and a firmware-version byte from a
 * FrameInputStream positioned past the command byte.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Version;

public class UartDataWiSpySweepRequest implements UartFrame {
    public static final int COMMAND_ID = 0xaa;

    private final UartDataType type;

    private final Version firmwareVersion;

    public static UartDataWiSpySweepRequest parse(FrameInputStream stream) throws Exception {
        UartDataType type = UartDataType.fromTypeId(stream.readByte());
        Version firmware = Version.fromByte(stream.readByte());

        return new UartDataWiSpySweepRequest(type, firmware);
    }

    /**
     * Protected, unlike the other request constructors, so UartDataWiSpySweepRequestFinished can
     * reuse both fields.
     */
    protected UartDataWiSpySweepRequest(UartDataType type, Version firmwareVersion) {
        this.type = type;
        this.firmwareVersion = firmwareVersion;
    }

    public UartDataType getType() {
        return type;
    }

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }
}
