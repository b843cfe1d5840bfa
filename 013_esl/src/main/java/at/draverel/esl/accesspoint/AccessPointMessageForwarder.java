package at.draverel.esl.accesspoint;

import java.io.IOException;

public interface AccessPointMessageForwarder {

    /**
     * Forwards a {@link String} message.
     *
     * @param message the message to send
     * @throws IOException when an exception occurs
     */
    void forwardMessage(String message, int apId) throws IOException;

    /**
     * Byte form of the message forwarder; apId is passed in the same way.
     */
    void forwardMessage(byte[] bytes, int apId) throws IOException;

}
