/*
 * Sends a version in the 0xa9 extended-data reply: the command byte and type id, then patch level,
 * sub release and main release as single bytes, then the build as a word.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Version;

import java.io.IOException;

public class UartExtendedConfigurationData extends UartExtendedData {
    /**
     * Five payload bytes: three single version bytes plus the two-byte build word.
     */
    public static final int LENGTH = 5;

    private final Version version;

    public UartExtendedConfigurationData(Version version) {
        super(UartDataType.EXTENDED_CONFIGURATION);
        this.version = version;
    }

    public void send(FrameOutputStream stream) throws IOException {
        stream.writeByte(COMMAND_ID);
        stream.writeByte(getType().getTypeId());

        stream.writeByte(version.getPatchLevel());
        stream.writeByte(version.getSubRelease());
        stream.writeByte(version.getMainRelease());
        stream.writeWord(version.getBuild());
    }
}
