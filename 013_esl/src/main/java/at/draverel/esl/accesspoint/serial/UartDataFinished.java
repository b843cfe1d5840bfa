/*
 * Reads the board's transfer-finished message into a data type and a status, from either a stream
 * or a whole frame byte array. Each is read as one byte.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.toolkit.nio.ExtendedByteBuffer;

public class UartDataFinished implements UartFrame {

    public static final int COMMAND_ID = 0xA4;

    public static UartDataFinished parse( FrameInputStream stream ) throws Exception {
        UartDataType type = UartDataType.fromTypeId( stream.readByte() );
        UartStatus status = UartStatus.fromCode( stream.readByte() );

        return new UartDataFinished( type, status );
    }

    public static UartDataFinished parse( byte[] frameData ) throws Exception {
        ExtendedByteBuffer frameBuffer = ExtendedByteBuffer.createFrom( frameData );
        // The array form starts reading at index 2, whereas the stream form reads from the
        // stream's current position.
        frameBuffer.internal().position( 2 );

        UartDataType type = UartDataType.fromTypeId( frameBuffer.getUnsignedByte() );
        UartStatus status = UartStatus.fromCode( frameBuffer.getUnsignedByte() );

        return new UartDataFinished( type, status );
    }

    private final UartDataType type;
    private final UartStatus status;

    private UartDataFinished( UartDataType type, UartStatus status ) {
        this.type = type;
        this.status = status;
    }

    public UartDataType getType() {
        return type;
    }

    public UartStatus getStatus() {
        return status;
    }

}
