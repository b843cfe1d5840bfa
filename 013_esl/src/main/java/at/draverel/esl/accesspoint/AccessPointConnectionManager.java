/*
 * Contract for passing on a byte message with its length and source address.
 */
package at.draverel.esl.accesspoint;

public interface AccessPointConnectionManager {
    void forwardMessage(byte[] message, int lengthOfMessage, int sourceAddress);
}
