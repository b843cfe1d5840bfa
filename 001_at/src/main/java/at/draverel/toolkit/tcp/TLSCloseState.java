package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;

/**
 * Class encapsulating TLS connection close logic,
 * packing together all involved flags and methods in one place.
 */
public class TLSCloseState
{
    /**
     * The ESLLogger instance used for this class.
     */
    private static ESLLogger logger = ESLLogger.getLogger(TLSCloseState.class);
    
    /**
     * Illustrates the logic state of the close.
     */
    public enum CloseInitiator { NONE,LOCAL,REMOTE,SSL_EXCEPTION,IO_EXCEPTION,OTHER_EXCEPTION };
    
    /**
     * Indicates how far timeout close logic has evolved.
     */
    public enum TimeoutCloseState { NO_TIMEOUT,TIMEOUT_RECEIVED,FLUSH_TASK_TRIGGERED };
    
    /**
     * Indicates who closed the tls connection first.
     */
    private CloseInitiator initiator;
    
    /**
     * Have we received a close from the remote party? (if not triggered by timeout)
     */
    private boolean receivedNotTimeoutTriggeredClose;
    
    /**
     * Indicates whether reading of the TLS connection is disabled.
     */
    private boolean readDisabled;
    
    /**
     * Indicates if we have already triggered a timeout for this channel.
     */
    private boolean timeoutTriggered;
    
    /**
     * Indicates the logic part this connection reached when closing because of a timeout.
     */
    private TimeoutCloseState  timeoutCloseState;
    
    /**
     * The underlying TLSCommunicationChannel for which this instance operates.
     */
    private TLSCommunicationChannel tlsChannel;
    
    /**
     * Creates a new instance of TLSCloseState.
     * @param tlsChannel the tls communication channel for which this instance operates.
     */
    TLSCloseState(TLSCommunicationChannel tlsChannel)
    {
        // Starts with no initiator and no timeout state; every later change goes through the
        // synchronized methods.
        this.tlsChannel = tlsChannel;
        this.initiator = CloseInitiator.NONE;
        receivedNotTimeoutTriggeredClose = false;
        readDisabled = false;
        timeoutTriggered = false;
        timeoutCloseState = TimeoutCloseState.NO_TIMEOUT;
    }
    
    /**
     * Disables the reading of the channel.
     * After this method was called {@link #isReadDisabled()} returns true and
     * read operations will be disregarded.
     */
    public void disableRead()
    {
        readDisabled = true;
        if(logger.isDebugEnabled())
        {
            logger.debug("%s Disabled read!",tlsChannel.getConnectionIdStr());
        }
    }
    
    /**
     * Checks whether reading of the associated TLS connection is disabled.
     * @see #disableRead()
     * @return true if reading the TLS connection is disabled, false otherwise.
     */
    public boolean isReadDisabled()
    {
        return readDisabled;
    }
    
    /**
     * Call indicating that we received a TLS close handshake from the remote party.
     */
    synchronized void receivedNotTimeoutTriggeredClose()
    {
        receivedNotTimeoutTriggeredClose = true;
    }
    
    /**
     * Performs the initiator assignment, with the given initiator parameter
     * This method never fails.
     * @param initiatorOfChoice the newly set initiator.
     * @return true if the assignment was performed, and this value wasn't assigned yet,
     * false if the method call is a no-op.
     */
    private boolean initiatedBy(CloseInitiator initiatorOfChoice)
    {
        // First initiator wins. Example: after initiateByLocal(), initiatedByIOException() returns
        // false, logs nothing, and the initiator stays LOCAL.
        boolean retValue = (initiator == CloseInitiator.NONE);
        if(retValue)
        {
            initiator = initiatorOfChoice;
            logger.info("%s TLSCloseInitiated by %s!",tlsChannel.getConnectionIdStr(),initiatorOfChoice.name());
        }
        return retValue;
    }
    
    /**
     * Initiate the TLS close with an {@code OTHER_EXCEPTION} initiator.
     * @see #initiatedBy(CloseInitiator)
     * @return true if the TLS close logic wasn't already triggered before and it
     * can be triggered, false if the method call cannot complete this operation.
     */
    synchronized boolean initiatedByOtherException()
    {
        return initiatedBy(CloseInitiator.OTHER_EXCEPTION);
    }
    
    /**
     * Initiate the TLS close with an {@code IO_EXCEPTION} initiator.
     * @see #initiatedBy(CloseInitiator)
     * @return true if the TLS close logic wasn't already triggered before and it
     * can be triggered, false if the method call cannot complete this operation.
     */
    synchronized boolean initiatedByIOException()
    {
        return initiatedBy(CloseInitiator.IO_EXCEPTION);
    }
    
    /**
     * Initiate the TLS close with an {@code SSL_EXCEPTION} initiator.
     * @see #initiatedBy(CloseInitiator)
     * @return true if the TLS close logic wasn't already triggered before and it
     * can be triggered, false if the method call cannot complete this operation.
     */
    synchronized boolean initiatedBySSLException()
    {
        return initiatedBy(CloseInitiator.SSL_EXCEPTION);
    }
    
    /**
     * Initiate the TLS close with an {@code LOCAL} initiator.
     * @see #initiatedBy(CloseInitiator)
     * @return true if the TLS close logic wasn't already triggered before and it
     * can be triggered, false if the method call cannot complete this operation.
     */
    synchronized boolean initiateByLocal()
    {
        return initiatedBy(CloseInitiator.LOCAL);
    }
    
    /**
     * Initiate the TLS close with an {@code REMOTE} initiator.
     * @see #initiatedBy(CloseInitiator)
     * @return true if the TLS close logic wasn't already triggered before and it
     * can be triggered, false if the method call cannot complete this operation.
     */
    synchronized boolean initiateByRemote()
    {
        return initiatedBy(CloseInitiator.REMOTE);
    }
    
    /**
     * Have we already received a TLS close message from the remote party?
     * @return true if we have already received a TLS close message from the remote party.
     */
    synchronized boolean alreadyReceivedNotTimeoutTriggeredClose()
    {
        return receivedNotTimeoutTriggeredClose;
    }
    
    /**
     * Checks if the connection was initiated by the remote party.
     * @return true if the connection was closed by the remote party.
     */
    synchronized boolean wasInitiatedByRemote()
    {
        return initiator == CloseInitiator.REMOTE;
    }
    
    /**
     * Checks if the connection was initiated by our side.
     * @return true if the connection was closed by our side.
     */
    synchronized boolean wasInitiatedByLocal()
    {
        return initiator == CloseInitiator.LOCAL;
    }
    
    /**
     * Returns a string representation of the close initiator.
     * @return a string representation of the close initiator.
     */
    synchronized String getInitiatorStr()
    {
        // Never null: the constructor sets NONE and only enum values are assigned later.
        return initiator.name();
    }
    
    /**
     * Triggers timeout close logic for the first time.
     * @return true if this method call was the first trigger for the timeout close logic,
     * false if it ran before.
     */
    synchronized boolean triggerTimeout()
    {
        // One-shot: only the first call ever returns true.
        if(!timeoutTriggered)
        {
            timeoutTriggered = true;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Notify that we received a timeout close message from the remote party.
     * If this is the first one we set the internal state of timeout close logic
     * to {@code TIMEOUT_RECEIVED} meaning the TLS close logic will be executed after
     * the channel has finished flushing off data.
     */
    synchronized void receivedTimeoutClose()
    {
        // Only moves NO_TIMEOUT to TIMEOUT_RECEIVED; repeated calls and later states are
        // unchanged.
        if(timeoutCloseState == TimeoutCloseState.NO_TIMEOUT)
        {
            timeoutCloseState = TimeoutCloseState.TIMEOUT_RECEIVED;
        }
    }
    
    /**
     * Method executes the timeout close logic.
     * If the internal state of the method doesn't change to {@code FLUSH_TASK_TRIGGERED} because
     * this method call triggers the asynchronous logic, one has to trigger this method in
     * another thread unless another thread already does so.
     * @return the time out state the method call found this close state in.
     */
    synchronized TimeoutCloseState doTimeoutCloseLogic()
    {
        
        // NO_TIMEOUT and FLUSH_TASK_TRIGGERED are returned unchanged. TIMEOUT_RECEIVED is returned
        // exactly once, because the state then moves on under the lock. That single caller is the
        // one that starts the flush.
        TimeoutCloseState retValue = timeoutCloseState;
        if(timeoutCloseState == TimeoutCloseState.TIMEOUT_RECEIVED)
        {
            timeoutCloseState = TimeoutCloseState.FLUSH_TASK_TRIGGERED;
        }
        return retValue;
    }
    
}
