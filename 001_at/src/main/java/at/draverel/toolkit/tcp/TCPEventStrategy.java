/*
 * Callbacks that a channel's protocol strategy implements: decoding received data, connect success
 * or failure, acceptance and disconnect, plus getApId.
 */
package at.draverel.toolkit.tcp;

public interface TCPEventStrategy {

    public int getApId();

    public boolean readAndDecode(TCPSource channel);

    public void doAfterSuccesfullyConnected(TCPSource channel);

    public void doAfterConnectAttemptFailed(TCPSource channel);

    public void doAfterWasAccepted(TCPSource channel);

    public void detectedDisconnect(TCPCommunicationChannel channel);
}
