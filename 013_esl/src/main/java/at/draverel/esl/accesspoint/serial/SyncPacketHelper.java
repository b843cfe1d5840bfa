/*
 * Writes the sync reply's command section, key section and scheduled data section into fixed-size
 * fields. Commands and keys each fill three slots, padded with EmptyCommand entries, and the data
 * section carries payload followed by zero padding up to 448 bytes, after a part id word and a
 * part count byte.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.command.DataCommand;
import at.draverel.esl.accesspoint.command.EmptyCommand;
import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.accesspoint.command.TransmissionCommand;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;

public class SyncPacketHelper {

    private static ESLLogger logger = ESLLogger.getLogger( SyncPacketHelper.class );

    public static void sendCommands( SyncPacket syncPacket, FrameOutputStream stream ) throws IOException {
        // The command type id is combined with bit 0x02 when join requests are allowed.
        stream.writeByte( syncPacket.getCommandType().getId() | ( syncPacket.isJoinRequestAllowed() ? 0x02 : 0x00 ) );

        int freeCommands = 3;

        // A data-init packet writes only its data command: no regular commands or empty fillers
        // follow it.
        if ( syncPacket.getCommandType().isDataInit() ) {
            syncPacket.getDataCommand().writeCommand( stream );
            freeCommands = 0;
        }

        if ( freeCommands > 0 ) {
            // Each regular command uses one slot, and the loop below pads the rest; for example,
            // one command is followed by two EmptyCommand entries.
            for ( TransmissionCommand command : syncPacket.getCommands() ) {
                command.writeCommand( stream );
                freeCommands--;
            }
        }

        while ( freeCommands > 0 ) {
            EmptyCommand.INSTANCE.writeCommand( stream );
            freeCommands--;
        }
    }

    public static void sendKeys( SyncPacket syncPacket, FrameOutputStream stream ) throws IOException {
        int freeCommands = 3;

        // The data command's key is followed by two empty keys, so the key section still has three
        // entries.
        if ( syncPacket.getCommandType().isDataInit() ) {
            syncPacket.getDataCommand().writeKey( stream );

            EmptyCommand.INSTANCE.writeKey( stream );
            EmptyCommand.INSTANCE.writeKey( stream );

            freeCommands = 0;
        }

        if ( freeCommands > 0 ) {
            for ( TransmissionCommand command : syncPacket.getCommands() ) {
                command.writeKey( stream );
                freeCommands--;
            }
        }

        while ( freeCommands > 0 ) {
            EmptyCommand.INSTANCE.writeKey( stream );
            freeCommands--;
        }
    }

    public static void sendScheduledData( int nextPartId, int partCount, DataCommand dataCommand, FrameOutputStream stream ) throws IOException {
        if ( dataCommand == null ) {
            // Without an active command, a header with the requested part id and zero parts is
            // written, followed by 448 zero bytes.
            if ( nextPartId > 0 || partCount > 0 ) {
                logger.warn( "Data parts requested (nextPartId=%d, partCount=%d) but no data command is active", nextPartId, partCount );
            }

            sendData( nextPartId, 0, null, 0, 0, stream );
            return;
        }

        byte[] data = dataCommand.getDataBytes();
        int payloadSize = dataCommand.getPayloadSize();

        // Example: payload size 56, nextPartId 2, partCount 3 and 200 data bytes give offset 112
        // and (200 − 112) / 56 = 1, so one part is sent and the warning is logged.
        int dataOffset = nextPartId * payloadSize;
        int partsToTransmit = Math.min( partCount, ( data.length - dataOffset ) / payloadSize );

        if ( partsToTransmit < partCount ) {
            logger.warn( "Requested more data parts than available (nextPartId=%d, partCount=%d, available=%d)", nextPartId, partCount, partsToTransmit );
        }

        // An offset past the end makes the remaining byte count negative, and integer division can
        // then give 0 or a negative part count, so the count is forced to 0.
        if ( dataOffset > data.length ) {
            logger.error( "Illegal dataOffset %d (nextPartId=%d, partCount=%d)", dataOffset, nextPartId, partCount );
            // emergency stop
            partsToTransmit = 0;
        }

        if ( logger.isDebugEnabled() ) {
            logger.debug( "Sending data part (%d bytes in %d parts starting from offset %d)", partsToTransmit * payloadSize, partsToTransmit, dataOffset );
        }

        sendData( nextPartId, partsToTransmit, data, dataOffset, payloadSize, stream );
    }

    /**
     * Example: payload size 56 and 3 parts give 168 payload bytes and 448 − 168 = 280 zero bytes
     * of padding.
     */
    private static void sendData( int nextPartId, int partsToTransmit, byte[] data, int dataOffset, int payloadSize, FrameOutputStream stream ) throws IOException {
        stream.writeWord( nextPartId );
        stream.write( partsToTransmit );

        if ( partsToTransmit > 0 ) {
            stream.writeBytes( data, dataOffset, payloadSize * partsToTransmit );
        }

        int padding = 56 * 8 - payloadSize * partsToTransmit;
        stream.writeZeros( padding );
    }
}
