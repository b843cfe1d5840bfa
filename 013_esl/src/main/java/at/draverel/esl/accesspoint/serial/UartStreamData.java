/*
 * Sends a typed payload as a fixed lead byte, then the type id byte, then the raw payload bytes,
 * always in that order.
 */
package at.draverel.esl.accesspoint.serial;

import java.io.IOException;

public class UartStreamData extends UartData {
    private final byte[] data;

    public UartStreamData(UartDataType type, byte[] data) {
        super(type);
        this.data = data;
    }

    @Override
    public void send(FrameOutputStream stream) throws IOException {
        stream.writeByte(163);
        stream.writeByte(getType().getTypeId());
        stream.writeBytes(data);
    }
}
