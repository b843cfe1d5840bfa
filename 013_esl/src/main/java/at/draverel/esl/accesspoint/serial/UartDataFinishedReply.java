/*
 * Acknowledgement for a finished transfer, written as three single values: command id 0xA5, the
 * data type id and the status code.
 */
package at.draverel.esl.accesspoint.serial;

import java.io.IOException;

public class UartDataFinishedReply implements UartReply {

    public static final int COMMAND_ID = 0xA5;

    private final UartDataType type;
    private final UartStatus status;

    public UartDataFinishedReply( UartDataType type, UartStatus status ) {
        this.type = type;
        this.status = status;
    }

    public UartDataType getType() {
        return type;
    }

    public UartStatus getStatus() {
        return status;
    }

    @Override
    public void send( FrameOutputStream stream ) throws IOException {
        stream.write( COMMAND_ID );
        stream.write( type.getTypeId() );
        stream.write( status.getCode() );
    }
}
