package at.draverel.toolkit.tcp;

/**
 * Describes whether a TCP channel was accepted or actively connected.
 */
public enum TCPChannelCreationType {
    /**
     * ACCEPTED means taken from a listening socket, CONNECTED means opened by this side.
     */
    ACCEPTED,
    CONNECTED;
}
