package at.draverel.esl.accesspoint.controller.udp;

import at.draverel.toolkit.log.ESLLogger;

/**
 * A UDPSender repeatedly lets the corresponding UDPClient consume its pending data.
 */
public class UDPSender extends UDPRunnable {

    private static ESLLogger logger = ESLLogger.getLogger(UDPSender.class);

    private final UDPClient client;

    /**
     * Senders pass a null socket, so serverSocket is always null here.
     */
    UDPSender(UDPClient client) {
        // No ServerSocket needed
        super(null);
        this.client = client;
    }

    @Override
    protected void periodicTask() {
        // Let the client consume its pending data
        try {
            client.consume();
        } catch (Exception ex) {
            // The exception is logged, not rethrown, so run() keeps looping and calls consume()
            // again.
            logger.logException(ex);
        }
    }
}
