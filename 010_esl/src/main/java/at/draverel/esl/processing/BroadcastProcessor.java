package at.draverel.esl.processing;

import at.draverel.toolkit.Shutdownable;

/**
 * Interface for processing broadcast messages from a broadcast listener
 */
public interface BroadcastProcessor extends Shutdownable {

    /**
     * Process a broadcast event from an access point
     *
     * @param message  listener message
     * @param remoteIP ip of the access point which sent the message
     */
    void processBroadcast(final String message, String remoteIP) throws Exception;
}
