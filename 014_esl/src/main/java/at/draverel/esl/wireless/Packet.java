/*
 * Base type for wireless packets: the receiver address and send duration are fixed at
 * construction, the timestamp is taken when the object is built, and the sender address and
 * reception metrics are filled in later through setters. Subclasses add their payload and extend
 * toString.
 */
package at.draverel.esl.wireless;

import org.joda.time.DateTime;

public class Packet {

    /**
     * Default send duration in milliseconds, used by the one-argument constructor.
     */
    private static final int SEND_TIME_MILLISECONDS = 3;

    private final Address receiverAddress;

    private final DateTime receiveTime;

    private final int sendTimeMilliseconds;

    /**
     * Stays UNDEFINED until setSenderAddress is called.
     */
    private Address senderAddress = Address.UNDEFINED;

    /**
     * Null until setRxMetrics is called, so getRssi and getLinkQuality throw NullPointerException
     * before then.
     */
    private RxMetrics rxMetrics;

    public Packet(Address receiverAddress) {
        this(receiverAddress, SEND_TIME_MILLISECONDS);
    }

    public Packet(Address receiverAddress, int sendTimeMilliseconds) {
        this.receiverAddress = receiverAddress;
        this.receiveTime = DateTime.now();
        this.sendTimeMilliseconds = sendTimeMilliseconds;
    }

    public void setSenderAddress(Address senderAddress) {
        this.senderAddress = senderAddress;
    }

    public Address getSenderAddress() {
        return senderAddress;
    }

    public Address getReceiverAddress() {
        return receiverAddress;
    }

    public DateTime getTime() {
        return receiveTime;
    }

    public int getSendTime() {
        return sendTimeMilliseconds;
    }

    public int getRssi() {
        return rxMetrics.getRssi();
    }

    public int getLinkQuality() {
        return rxMetrics.getLqi();
    }

    public RxMetrics getRxMetrics() {
        return rxMetrics;
    }

    public void setRxMetrics(RxMetrics rxMetrics) {
        this.rxMetrics = rxMetrics;
    }

    @Override
    public String toString() {
        return String.format("[%11s %s : %s]", getClass().getSimpleName(),
                senderAddress, receiverAddress);
    }
}
