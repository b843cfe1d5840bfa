/*
 * Writes the 0xa7 reply that opens an extended-data transfer: the command byte, the type id and
 * the length. The length goes out as a single byte, where UartDataInit writes a word.
 */
package at.draverel.esl.accesspoint.serial;

import java.io.IOException;

public class UartExtendedDataInit implements UartReply {
    public static final int COMMAND_ID = 0xa7;

    private final UartDataType type;

    private final int length;

    public UartExtendedDataInit(UartDataType type, int length) {
        this.type = type;
        this.length = length;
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
        stream.writeByte(length);
    }
}
