/*
 * Transmitter configuration variant that announces length 1 instead of 0 in its answer to an
 * ENTER_WISPY init request, and otherwise behaves exactly like the base class.
 */
package at.draverel.esl.accesspoint.serial;

import at.draverel.esl.accesspoint.AccessPoint;

import java.io.IOException;

public class SerialTransmitterConfigurationWiSpy extends SerialTransmitterConfiguration {

    public SerialTransmitterConfigurationWiSpy(AccessPoint accessPoint) {
        super( accessPoint );
    }

    @Override
    protected void sendWiSpyDataInit( UartDataInitRequest dataInit, FrameOutputStream outputStream ) throws IOException {

        UartReply reply = new UartDataInit( dataInit.getType(), 1, dataInit.isExtendedResponseSupported(), getAccessPoint().getSoftwareVersion() );
        reply.send( outputStream );
    }
}
