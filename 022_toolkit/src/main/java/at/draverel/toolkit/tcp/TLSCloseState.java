/*
 * Records whether and how the close of one TLS channel has started, with the channel itself used
 * only for its id in log lines. The initiatedBy and initiateBy methods share first-wins logic:
 * only the first caller sets the initiator and gets true. A separate timeout path moves from
 * NO_TIMEOUT to TIMEOUT_RECEIVED to FLUSH_TASK_TRIGGERED, and a read-disabled flag is kept
 * alongside.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;

/**
 * Please also look into SSLEngine.isOutboundDone() and .isInboundDone() not only close*().
 */
public class TLSCloseState {
	
	private static ESLLogger logger = ESLLogger.getLogger(TLSCloseState.class);
	
	public enum CloseInitiator {
		NONE,
		LOCAL,
		REMOTE,
		SSL_EXCEPTION,
		IO_EXCEPTION,
		OTHER_EXCEPTION,
	}

	public enum TimeoutCloseState {
		NO_TIMEOUT,
		TIMEOUT_RECEIVED,
		FLUSH_TASK_TRIGGERED,
	}
	
	private CloseInitiator initiator;
	private boolean receivedNotTimeoutTriggeredClose;
	private boolean readDisabled;
	private boolean timeoutTriggered;
	private TimeoutCloseState timeoutCloseState;
	private TLSCommunicationChannel tlsChannel;
	
	
	
	TLSCloseState(TLSCommunicationChannel tlsChannel) {
		this.tlsChannel = tlsChannel;
		initiator = CloseInitiator.NONE;
		receivedNotTimeoutTriggeredClose = false;
		readDisabled = false;
		timeoutTriggered = false;
		timeoutCloseState = TimeoutCloseState.NO_TIMEOUT;
	}
	
	/**
	 * Disables read.
	 */
	public void disableRead() {
		// In this class the flag is only ever set and never cleared.
		this.readDisabled = true;
		if (logger.isDebugEnabled()) {
			logger.debug("%s. Disabled read!", tlsChannel.getConnectionIdStr());
		}
	}

	/**
	 * See disableRead()
	 */
	public boolean isReadDisabled() {
		return this.readDisabled;
	}
	

	synchronized void receivedNotTimeoutTriggeredClose() {
		this.receivedNotTimeoutTriggeredClose = true;
	}
	
	/**
	 * @return True = Initiated successfully.
	 */
	private boolean initiatedBy(CloseInitiator initiatorOfChoice) {
		// Not synchronized itself; it relies on the synchronized wrappers below so two threads
		// cannot both see NONE and both win. For example, once an SSL exception is recorded, a
		// later initiateByLocal returns false and the initiator stays SSL_EXCEPTION.
		boolean retValue = initiator == CloseInitiator.NONE;
		if (retValue) {
			initiator = initiatorOfChoice;
			logger.info("%s. TLSCloseInitiated by %s!", tlsChannel.getConnectionIdStr(), initiatorOfChoice.name());
		}
		return retValue;
	}
	
	
	synchronized boolean initiatedByOtherException() {
		return initiatedBy(CloseInitiator.OTHER_EXCEPTION);
	}
	
	
	synchronized boolean initiatedByIOException() {
		return initiatedBy(CloseInitiator.IO_EXCEPTION);
	}
	
	
	synchronized boolean initiatedBySSLException() {
		return initiatedBy(CloseInitiator.SSL_EXCEPTION);
	}
	
	
	synchronized boolean initiateByLocal() {
		return initiatedBy(CloseInitiator.LOCAL);
	}
	
	
	
	synchronized boolean initiateByRemote() {
		return initiatedBy(CloseInitiator.REMOTE);
	}
	
	
	synchronized boolean alreadyReceivedNotTimeoutTriggeredClose() {
		return receivedNotTimeoutTriggeredClose;
	}
	
	
	synchronized boolean wasInitiatedByRemote() {
		return initiator == CloseInitiator.REMOTE;
	}
	
	
	synchronized boolean wasInitiatedByLocal() {
		return initiator == CloseInitiator.LOCAL;
	}


	
	synchronized String getInitiatorStr() {
		return initiator.name();
	}
	
	
	synchronized boolean triggerTimeout() {
		// True only on the first call, so a caller can act on a timeout exactly once.
		if (!timeoutTriggered) {
			timeoutTriggered = true;
			return true;
		} else {
			return false;
		}
	}
	
	
	synchronized void receivedTimeoutClose() {
		// Ignored once the state has left NO_TIMEOUT, so a repeated timeout close cannot reset the
		// flush step.
		if (timeoutCloseState == TimeoutCloseState.NO_TIMEOUT) {
			timeoutCloseState = TimeoutCloseState.TIMEOUT_RECEIVED;
		}
	}
	
	
	
	synchronized TimeoutCloseState doTimeoutCloseLogic() {
		// always read, then write.
		TimeoutCloseState retValue = timeoutCloseState;
		if (timeoutCloseState == TimeoutCloseState.TIMEOUT_RECEIVED) {
			timeoutCloseState = TimeoutCloseState.FLUSH_TASK_TRIGGERED;
		}
		return retValue;
	}
	
	
	
}
