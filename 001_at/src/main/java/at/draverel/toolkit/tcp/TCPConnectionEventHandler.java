package at.draverel.toolkit.tcp;

/**
 * The {@link TCPConnectionEventHandler} interface enables to react on new
 * connections, or to be informed about disconnects.
 */
public interface TCPConnectionEventHandler {

    /**
     * Returning false declines the incoming connection.
     */
    public boolean acceptConnection(TCPSource incoming);

    public void detectedDisconnect(TCPCommunicationChannel closed);
}
