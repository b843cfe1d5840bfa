/*
 * Configuration reply holding the command id, the data type, the transmitter address and a zero
 * byte. Three more bytes (feature support, then two zero coexistence settings) follow only when
 * the requested length equals the extended length 8.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.wireless.Address;

import java.io.IOException;

public class UartConfigurationData extends UartData {

    private static final int LENGTH = 5;
    private static final int EXTENDED_LENGTH = 8;

    private final Address address;
    private final int featureSupport = 0x01;
    private final int coexistanceSetup = 0x00;
    private final int coexistanceTiming = 0x00;
    private final int length;

    public UartConfigurationData( Address address, int length ) {
        super( UartDataType.CONFIGURATION );

        this.address = address;
        this.length = length;
    }

    @Override
    public void send( FrameOutputStream stream ) throws IOException {

        stream.writeByte( COMMAND_ID );
        stream.writeByte( getType().getTypeId() );
        stream.writeAddress( address );

        stream.writeByte( 0 );

        // Only an exact match with 8 adds the extra bytes; any other requested length, including
        // 5, produces the short form.
        if ( length == EXTENDED_LENGTH ) {
            stream.writeByte( featureSupport );
            stream.writeByte( coexistanceSetup );
            stream.writeByte( coexistanceTiming );
        }
    }

    /**
     * Used by the configuration init reply to announce how long the configuration data will be.
     */
    public static int getConfigurationDataLength( boolean extendedResponseSupported ) {

        return ( extendedResponseSupported ) ? EXTENDED_LENGTH : LENGTH;
    }
}
