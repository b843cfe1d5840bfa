/*
 * Builds the 0xa1 reply that announces a data transfer. send writes the command byte, the type id
 * and the length as a word, and writes the software version after them only when
 * respondSoftwareVersion was set.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.Version;

import java.io.IOException;

public class UartDataInit implements UartReply {
    public static final int COMMAND_ID = 0xa1;

    private final UartDataType type;

    private final int length;

    private final Version softwareVersion;

    private final boolean respondSoftwareVersion;

    public UartDataInit(UartDataType type, int length, boolean respondSoftwareVersion, Version softwareVersion) {
        this.type = type;
        this.length = length;
        this.respondSoftwareVersion = respondSoftwareVersion;
        this.softwareVersion = softwareVersion;
    }

    public UartDataType getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public void send(FrameOutputStream stream) throws IOException {
        stream.writeByte(COMMAND_ID);
        stream.writeByte(type.getTypeId());
        stream.writeWord(length);

        // send writes no marker for this trailing version, so the receiver must already know
        // whether to expect it.
        if(respondSoftwareVersion)
            stream.writeVersion(softwareVersion);
    }
}
