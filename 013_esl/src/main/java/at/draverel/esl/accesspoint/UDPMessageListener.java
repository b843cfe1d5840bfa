package at.draverel.esl.accesspoint;

import at.draverel.toolkit.Shutdownable;

import java.net.DatagramPacket;

/**
 * Functionality for catching messages between the wireless transmitter and the apFlashController.
 *
 */
public interface UDPMessageListener extends Shutdownable {

    /**
     * Receives the messages that are from USB to label or from label to USB.
     *
     * @param packet       information in it is identical that of the sent bytes.
     * @param labelMessage if true: message is from label, otherwise from the computer.
     */
    void receivedMessage(DatagramPacket packet, boolean labelMessage) throws Exception;

}
