package at.draverel.toolkit.tcp;

/**
 * The {@link ServerConnectionHandlingStrategy} interface allows to customize
 * what should happen with new or disconnected connections.
 */
public interface ServerConnectionHandlingStrategy {

    /**
     * Decides whether a newly accepted connection should be handled.
     * 
     * @param incoming The newly accepted {@link TCPSource}
     * @return true if the {@link TCPSource} should be managed, false if not
     */
    boolean acceptNew(TCPSource incoming);

    /**
     * Whenever an established connection is detected to be disconnected this
     * method is called.
     * 
     * @param closed The just closed {@link TCPCommunicationChannel}
     */
    void detectedDisconnect(TCPCommunicationChannel closed);
}
