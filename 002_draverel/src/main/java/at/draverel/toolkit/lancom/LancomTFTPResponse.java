/*
 * Collects the ASCII text of one responder's data packets into a single message and counts the
 * packets.
 */
package at.draverel.toolkit.lancom;

/**
 * Represents a response consisting of several data packets.
 *
 */
public class LancomTFTPResponse {

    private final StringBuilder message;
    private int getPacketCount;

    public LancomTFTPResponse() {
        this.message = new StringBuilder();
        // The count starts at 1, not 0, so after three appends getPacketCount returns 4.
        this.getPacketCount = 1;
    }

    public void append(String data) {
        this.message.append(data);
        this.getPacketCount++;
    }

    public String getMessage() {
        return this.message.toString();
    }

    public int getPacketCount() {
        return this.getPacketCount;
    }

}
