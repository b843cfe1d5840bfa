/*
 * Join request packet with only a receiver address and no payload of its own.
 */
package at.draverel.esl.wireless;

public class JoinRequest extends Packet {

    public JoinRequest(Address receiverAddress) {
        super(receiverAddress);
    }
}
