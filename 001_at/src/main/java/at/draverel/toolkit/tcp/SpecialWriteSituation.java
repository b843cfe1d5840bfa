package at.draverel.toolkit.tcp;

/**
 * A {@link SpecialWriteSituation} controls the behavior of
 * {@link TCPCommunicationChannel#write(byte[], int, SpecialWriteSituation)}.
 */
public enum SpecialWriteSituation {

    /**
     * In this mode only the passed byte[] or the already scheduled data is
     * written.
     */
    NONE,

    /**
     * Used when the application requests a connection to be closed.
     */
    APPLICATION_TRIGGERED_CLOSE,

    /**
     * This mode is used when a timeout or a similar event should be the cause
     * to close a connection.
     */
    TIMEOUT_TRIGGERED_CLOSE,
    
    /**
     * Used when a {@link TCPCommunicationChannel} should be closed because
     * a read detected the end of the stream.
     */
    READ_TRIGGERED_CLOSE

}
