/*
 * Answers the transmitter board's UART data handshake on behalf of one AccessPoint, writing
 * exactly one reply frame to the given stream per call. Init requests are routed by data type to
 * the configuration, WiSpy or firmware handlers, and data requests return either the configuration
 * record or a slice of the firmware image. Extended requests exchange version information, and
 * finished notices are acknowledged. The handlers both read and update the shared access point:
 * configuration init stores the board's firmware version, extended init refines it with a revision
 * number, and offering a forced firmware clears the force flag.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.FirmwareImage;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.util.Arrays;

public class SerialTransmitterConfiguration {

    static ESLLogger logger = ESLLogger.getLogger( SerialTransmitterConfiguration.class );

    private final AccessPoint    accessPoint;

    public SerialTransmitterConfiguration( AccessPoint accessPoint ) {
        this.accessPoint = accessPoint;
    }

    /**
     * Any type other than CONFIGURATION or ENTER_WISPY takes the firmware path. There, only
     * FIRMWARE_MASTER can be offered an image, and every other type is answered with size 0.
     */
    public void receiveUartDataInit( UartDataInitRequest dataInit, FrameOutputStream outputStream ) throws IOException {

        if ( dataInit.getType() == UartDataType.CONFIGURATION ) {
            sendConfigurationDataInit( dataInit, outputStream );
        } else if ( dataInit.getType() == UartDataType.ENTER_WISPY ) {
            sendWiSpyDataInit( dataInit, outputStream );
        } else {
            sendFirmwareDataInit( dataInit, outputStream );
        }

    }

    /**
     * Every type except CONFIGURATION goes to the firmware path, which answers with an empty block
     * unless the type is FIRMWARE_MASTER and a firmware is loaded.
     */
    public void receiveUartData( UartDataRequest data, FrameOutputStream outputStream ) throws IOException {

        if ( data.getType() == UartDataType.CONFIGURATION ) {
            sendConfigurationData( data, outputStream );
        } else {
            sendFirmwareData( data, outputStream );
        }

    }

    public void receiveExtendedUartDataInit( UartExtendedDataInitRequest dataInit, FrameOutputStream outputStream ) throws IOException {

        sendExtendedConfigurationDataInit( dataInit, outputStream );
    }

    /**
     * The request's contents are not read, and the reply depends only on the access point's
     * software version.
     */
    public void receiveExtendedUartData( UartExtendedDataRequest data, FrameOutputStream outputStream ) throws IOException {

        sendExtendedConfigurationData( outputStream );
    }

    /**
     * The reply is always OK, whatever status the board reported; that status is only logged.
     */
    public void receiveUartFinished( UartDataFinished finished, FrameOutputStream outputStream ) throws IOException {

        logger.info( "Finished sending %s with status %s", finished.getType(), finished.getStatus() );

        UartReply reply = new UartDataFinishedReply( finished.getType(), UartStatus.OK );
        reply.send( outputStream );
    }

    private void sendConfigurationDataInit( UartDataInitRequest dataInit, FrameOutputStream outputStream ) throws IOException {

        // The board's reported version is stored before replying, so the later extended init,
        // which builds on it, sees this value.
        accessPoint.setFirmwareVersion( dataInit.getFirmwareVersion() );

        // The announced length is 8 when the board supports extended responses and 5 otherwise.
        // The length the board later sends in its data request decides whether
        // UartConfigurationData appends its three extra bytes.
        UartReply reply = new UartDataInit( UartDataType.CONFIGURATION, UartConfigurationData.getConfigurationDataLength( dataInit.isExtendedResponseSupported() ), dataInit.isExtendedResponseSupported(), accessPoint.getSoftwareVersion() );
        reply.send( outputStream );
    }

    private void sendConfigurationData( UartDataRequest data, FrameOutputStream outputStream ) throws IOException {

        Address transmitterAddress = Address.fromId( accessPoint.getAccessPointId() );

        logger.info( "Sending transmitter configuration (address %s)", transmitterAddress.toString() );

        UartReply reply = new UartConfigurationData( transmitterAddress, data.getLength() );
        reply.send( outputStream );
    }

    private void sendExtendedConfigurationDataInit( UartExtendedDataInitRequest dataInit, FrameOutputStream outputStream ) throws IOException {

        // Combines the version stored by the earlier configuration init with the revision number
        // from this request, and stores the result back on the access point.
        accessPoint.setFirmwareVersion( new Version( accessPoint.getFirmwareVersion(), dataInit.getSvnVersion() ) );

        UartReply reply = new UartExtendedDataInit( UartDataType.EXTENDED_CONFIGURATION, 5 );
        reply.send( outputStream );
    }

    private void sendExtendedConfigurationData( FrameOutputStream outputStream ) throws IOException {

        UartReply reply = new UartExtendedConfigurationData( accessPoint.getSoftwareVersion() );
        reply.send( outputStream );
    }

    /**
     * The base behaviour announces length 0 for WiSpy; subclasses can override it to announce a
     * different length.
     */
    protected void sendWiSpyDataInit( UartDataInitRequest dataInit, FrameOutputStream outputStream ) throws IOException {

        UartReply reply = new UartDataInit( dataInit.getType(), 0, dataInit.isExtendedResponseSupported(), accessPoint.getSoftwareVersion() );
        reply.send( outputStream );
    }

    private void sendFirmwareDataInit( UartDataInitRequest dataInit, FrameOutputStream outputStream ) throws IOException {

        FirmwareImage firmwareImage = null;

        logger.info( "RF Transmitter board %s version is %s (%d)", dataInit.getType(), dataInit.getFirmwareVersion(), dataInit.getFirmwareVersion().getBuild() );

        if ( accessPoint.getFirmware() != null ) {
            // Only a warning: an available version newer than the board's does not, by itself,
            // cause an image to be offered here.
            if ( !accessPoint.getFirmware().getVersion().isEqualOlder( dataInit.getFirmwareVersion() ) ) {
                logger.warn( "RF Transmitter board version (%s (%d)) is older than available version (%s (%d))", dataInit.getFirmwareVersion(), dataInit.getFirmwareVersion().getBuild(), accessPoint.getFirmware().getVersion(), accessPoint.getFirmware().getVersion().getBuild() );
            }
        }

        if ( dataInit.getType() == UartDataType.FIRMWARE_MASTER ) {
            // An image is offered when newer firmware is available for the board's version or when
            // the force flag is set. The lines below call getFirmware() without a null check, so
            // they rely on it being non-null whenever isNewFirmwareAvailable returns true.
            if ( accessPoint.isNewFirmwareAvailable( dataInit.getFirmwareVersion() ) || ( accessPoint.getFirmware() != null && accessPoint.getFirmware().getForceUpdateFlag() ) ) {
                Firmware firmware = accessPoint.getFirmware();
                firmwareImage = firmware.getFirmwareImage();

                // Clearing the flag once the image is offered means a later init offers it again
                // only if a newer version is reported available.
                if ( accessPoint.getFirmware().getForceUpdateFlag() ) {
                    accessPoint.getFirmware().clearForceUpdateFlag();
                }

                logger.info( "Sending transmitter %s version %s of size %d", dataInit.getType(), firmware.getVersion(), firmwareImage.getSize() );
            }
        }

        // The announced size is the full image size when an image is offered, and 0 otherwise.
        if ( firmwareImage != null ) {
            UartReply reply = new UartDataInit( dataInit.getType(), firmwareImage.getSize(), dataInit.isExtendedResponseSupported(), accessPoint.getSoftwareVersion() );
            reply.send( outputStream );
        } else {
            UartReply reply = new UartDataInit( dataInit.getType(), 0, dataInit.isExtendedResponseSupported(), accessPoint.getSoftwareVersion() );
            reply.send( outputStream );
        }

    }

    private void sendFirmwareData( UartDataRequest request, FrameOutputStream outputStream ) throws IOException {

        FirmwareImage firmwareImage = null;

        // Data requests are served from the image only for FIRMWARE_MASTER; every other type gets
        // an empty block.
        if ( request.getType() == UartDataType.FIRMWARE_MASTER ) {
            if ( accessPoint.getFirmware() != null ) {
                firmwareImage = accessPoint.getFirmware().getFirmwareImage();
            }
        }

        byte[] imageBytes = ( firmwareImage != null ) ? firmwareImage.getBytes() : null;
        long offset = request.getOffset();
        long length = request.getLength();

        // Example: image of 1000 bytes, offset 960, length 64 gives end = min(1024, 1000) = 1000,
        // so 40 bytes are sent. An offset equal to the image size yields an empty slice. An offset
        // past the end, a negative offset or a length ≤ 0 falls to the empty-block branch.
        if ( imageBytes != null && length > 0 && offset >= 0 && offset <= imageBytes.length ) {
            // The sum is formed in long before clamping, so a large offset plus length cannot wrap
            // around as an int.
            int end = (int) Math.min( offset + length, (long) imageBytes.length );
            byte[] data = Arrays.copyOfRange( imageBytes, (int) offset, end );

            UartReply reply = new UartStreamData( request.getType(), data );
            reply.send( outputStream );
        } else {
            // The warning is logged only when an image exists and a positive length was asked for;
            // a missing image gives an empty block silently.
            if ( imageBytes != null && length > 0 ) {
                logger.warn( "Firmware data requested outside of image (offset %d, length %d, size %d)", offset, length, imageBytes.length );
            }
            UartReply reply = new UartStreamData( request.getType(), new byte[ 0 ] );
            reply.send( outputStream );
        }
    }

    protected AccessPoint getAccessPoint() {
        return accessPoint;
    }

}
