package at.draverel.toolkit.tcp;

/**
 * Protocol hooks. In DummyTcpEventStrategy, readAndDecode returns false when reading failed.
 */
public interface TCPEventStrategy {

	/**
	 * Called on each event read (if only partial data is available. therefore
	 * NOT on each complete object read).
	 */
	boolean readAndDecode(TCPSource source);
	
	void doAfterSuccesfullyConnected(TCPSource source);
	
	void doAfterConnectAttemptFailed(TCPSource source);
	
	void doAfterWasAccepted(TCPSource source);
	
	void detectedDisconnect(TCPCommunicationChannel channel);
	
	int getApId();
	
	boolean hasApplicationLevelProtocolTimedOut(long currentTime);
}
