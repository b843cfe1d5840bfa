package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.tasks.ReadTask;
import at.draverel.toolkit.tcp.tasks.WriteTask;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The TCPSelector class manages the selection of TCPChannels and their corresponding SelectionKeys, it is usually used in
 * conjuction with the TCPCore class.
 */
public class TCPSelector implements Runnable
{
    
    /**
     * The TCPSelector's logger.
     */
    private static ESLLogger logger = ESLLogger.getLogger(TCPSelector.class);
    
    /**
     * Did we stop execution?
     */
    private volatile boolean hasStopped = false;
    
    /**
     * The internal nio selector.
     */
    private Selector selector;
    
    /**
     * Indicates if the execution should stop.
     */
    private volatile boolean stopExecution = false;
    
    /**
     * The TCPCore we serve.
     */
    private TCPCore tcpCore;
    
    /**
     * Indicates whether removal of non TLS connections is enabled.
     * <br>
     * Defaults to {@code false}
     */
    private volatile boolean enableNonTLSConnectionRemoval;
    
    /**
     * A Synchronized List maintaing the connections which
     * need to be initiated.
     */
    private List<TCPCommunicationChannel> connectionsToInitiate = Collections.synchronizedList(new LinkedList<TCPCommunicationChannel>());
    
    /**
     * Creates a new TCPSelector instance for the core provided.
     * @param theTCPCore the TCP core this Selector serves.
     * @throws IOException if some internal I/O error occurs initializing the nio Selector.
     */
    public TCPSelector(TCPCore theTCPCore) throws IOException
    {
        tcpCore = theTCPCore;
        selector = openSelector();
        enableNonTLSConnectionRemoval = false;
    }
    
    /**
     * Trigger the selection mechanism, this method blocks.
     * @return true if any exceptions occurred and the selection process needs to be terminated.
     */
    private boolean doSelection()
    {
        // Returns true on failure, so run() continues looping only while this returns false.
        boolean selectionFailed = false;
        try
        {
            // Blocks for at most the configured timeout, so the loop wakes up regularly even when
            // no key is ready. That lets queued connections, timeouts and the stop flag be
            // processed.
            selector.select(tcpCore.getConfig().getSelectionTimeout());
        }
        catch(IOException ioe)
        {
            selectionFailed = true;
            logger.error("Got I/O error when doing selection.");
            logger.logExceptionIfDebugEnabled(ioe);
        }
        catch(ClosedSelectorException cse)
        {
            selectionFailed = true;
            logger.error("Got ClosedSelectorException when selecting.");
            logger.logExceptionIfDebugEnabled(cse);
        }
        return selectionFailed;
    }
    
    /**
     * Handles the result of the previous selection, dispatching appropiate actions.
     */
    private void handleSelectionKeys()
    {
        Set<SelectionKey> keys = selector.selectedKeys();
        Iterator<SelectionKey> iterator = keys.iterator();
        // One timestamp is shared by every ReadTask created in this pass.
        long taskCreationTime = System.currentTimeMillis();
        while( iterator.hasNext() )
        {
            SelectionKey key = iterator.next();
            // The key has to leave the selected-key set before handling. The selector never
            // removes it, so it would be reported again after the next select.
            iterator.remove();
            try
            {
                // A key can be cancelled between select and here; the readiness checks below need
                // a valid key.
                if(key.isValid())
                {
                    // Only one readiness branch runs per key per pass. A key that is both readable
                    // and writable gets only its read handled now.
                    if(key.isAcceptable())
                    {
                        TCPServerChannel channel = (TCPServerChannel)key.attachment();
                        TCPCommunicationChannel newChannel = channel.accept(tcpCore);
                        // A null channel means nothing was accepted and nothing is registered.
                        if(newChannel != null)
                        {
                            tcpCore.register(newChannel);
                            newChannel.doAfterWasAccepted(tcpCore,selector);
                        }
                     }
                    else if(key.isConnectable())
                    {
                        TCPCommunicationChannel channel = (TCPCommunicationChannel) key.attachment();
                        if(channel.finishConnecting(selector) == ConnectionEstablished.YES)
                        {
                            channel.doAfterSuccesfullyConnected(tcpCore);
                        }
                        else
                        {
                            channel.doAfterConnectAttemptFailed(tcpCore);
                        }
                    }
                    else if(key.isReadable())
                    {
                        TCPCommunicationChannel channel = (TCPCommunicationChannel)key.attachment();
                        // Dropping read interest keeps later passes from submitting more ReadTasks
                        // for this channel while one is pending.
                        channel.removeInterestOp(SelectionKey.OP_READ);
                        tcpCore.submit(new ReadTask(channel,taskCreationTime));
                    }
                    else if(key.isWritable())
                    {
                        TCPCommunicationChannel channel = (TCPCommunicationChannel)key.attachment();
                        // Dropping write interest keeps later passes from submitting more WriteTasks
                        // for this channel while one is pending.
                        channel.removeInterestOp(SelectionKey.OP_WRITE);
                        tcpCore.submit(new WriteTask(channel));
                    }
                }
            }
            catch(Exception e)
            {
                logger.error("Got exception handling selection keys!");
                logger.logException(e);
            }
        }
    }
    
    /**
     * Handles the queue of channels for which we need to trigger the connection
     * establishment process.
     */
    private void handleConnectionsToInitiate()
    {
        // Iterating a synchronized list requires holding its lock; addConnectionToEstablish blocks
        // meanwhile.
        synchronized (connectionsToInitiate)
        {
            Iterator<TCPCommunicationChannel> it = connectionsToInitiate.iterator();
            while(it.hasNext())
            {
                try
                {
                    TCPCommunicationChannel channel = it.next();
                    // YES and ERROR get their callbacks here; any other result gets none in this
                    // method.
                    ConnectionEstablished retValue = channel.connect(selector);
                    if(retValue == ConnectionEstablished.YES)
                    {
                        channel.doAfterSuccesfullyConnected(tcpCore);
                    }
                    else if(retValue == ConnectionEstablished.ERROR)
                    {
                        channel.doAfterConnectAttemptFailed(tcpCore);
                    }
                    // Reached for every result, so each channel is tried once. If connect or a
                    // callback throws, the channel stays queued and is tried again next pass.
                    it.remove();
                }
                catch(Exception e)
                {
                    logger.logException(e);
                }
            }
        }
    }
    
    /**
     * Copies the selector's registered keys, returning null instead of throwing when the copy
     * fails.
     */
    private ArrayList<SelectionKey> createArrayListFrom(Set<SelectionKey> keys)
    {
        ArrayList<SelectionKey> copyOfKeySet = null;
        
        try
        {
            copyOfKeySet = new ArrayList<>(selector.keys());
        }
        catch(Exception e)
        {
            logger.logExceptionIfDebugEnabled(e);
        }
        
        return copyOfKeySet;
    }
    
    /**
     * Checks the registered selection keys for channels
     * that timed out connecting and triggers appropiate logic.
     */
    private void checkForConnectionTimeouts()
    {
        
        // One timestamp is used for every channel checked in this pass.
        long currentTime = System.currentTimeMillis();
        ArrayList<SelectionKey> copyOfKeySet = null;
        
        // Copying the key set may fail while it is modified concurrently, so retry a few times.
        for(int idx = 0; idx < 3; idx++)
        {
            copyOfKeySet = createArrayListFrom(selector.keys());
            if(copyOfKeySet != null)
            {
                break;
            }
        }
        
        if(copyOfKeySet != null)
        {
            for(SelectionKey key : copyOfKeySet)
            {
                try
                {
                    // Skips server channels and keys without an attachment; instanceof is false
                    // for null.
                    if(key.attachment() instanceof TCPCommunicationChannel)
                    {
                        TCPCommunicationChannel channel = (TCPCommunicationChannel)key.attachment();
                        channel.checkForConnectionTimeoutAndHandle(currentTime);
                    }
                }
                catch(Exception e)
                {
                    logger.logException(e);
                }
            }
        }
    }
    
    /**
     * While removal is enabled, every pass shuts down each live channel the core lists as non-TLS.
     */
    private void removeNonTLSConnectionsIfNecessary()
    {
        if(enableNonTLSConnectionRemoval)
        {
            int [] connectionIds = tcpCore.nonTLSConnectionIds();
            // Null means there is nothing to remove; ids with no channel left are skipped.
            if(connectionIds != null)
            {
                TCPCommunicationChannel tempChannel;
                for(int idx = 0; idx < connectionIds.length; idx++)
                {
                    tempChannel = tcpCore.getChannelBy(connectionIds[idx]);
                    if(tempChannel != null)
                    {
                        tempChannel.shutdownOperation();
                    }
                }
            }
        }
    }
    
    private boolean hasStopped()
    {
        return hasStopped;
    }
    
    /**
     * Opens the network selector.
     * @return a newly created network {@code Selector}.
     * @throws IOException if some I/O error occurs.
     */
    private Selector openSelector() throws IOException
    {
        Selector selector = null;
        selector = Selector.open();
        return selector;
    }
    
    /**
     * Adds a {@link TCPCommunicationChannel} which needs to be
     * connected to the queue of channels, for which
     * the connection establishment process will be triggered.
     * @param channel the {@link TCPCommunicationChannel} which needs
     * to be connected
     */
    public void addConnectionToEstablish(TCPCommunicationChannel channel)
    {
        connectionsToInitiate.add(channel);
    }
    
    /**
     * Registers a new channel with the {@link Selector} maintained.
     * @param channel the input channel to registerWith with the {@link Selector} maintained.
     */
    public void register(TCPChannel channel)
    {
        channel.registerWith(selector);
    }
    
    //****************************************************************************
    // Public runnable methods
    //****************************************************************************
    /**
     * Starts the selection process.
     */
    public void run()
    {
        logger.info("TCP-Selector started.");
        
        // Marks the selector as stopped, so stopExecution does not wait forever.
        if(selector == null)
        {
            //Couldn't open a Selector just return
            hasStopped = true;
            return;
        }
        
        // The flag is read once per pass, so stopping can take up to one selection timeout.
        while(stopExecution == false)
        {
            // Order per pass: ready keys, queued connects, connect timeouts, then non-TLS removal.
            if(!doSelection())
            {
                handleSelectionKeys();
                handleConnectionsToInitiate();
                checkForConnectionTimeouts();
                removeNonTLSConnectionsIfNecessary();
            }
            else
            {
                //Error during selection so exit
                break;
            }
        }
        
        //Lets close the Selector
        try
        {
            // Closing the selector cancels its keys; the registered channels themselves stay open.
            selector.close();
        }
        catch(IOException ioe)
        {
            logger.error("Got I/O error closing selector.");
            logger.logExceptionIfDebugEnabled(ioe);
        }
        
        // Set only after the selector is closed, so stopExecution returns after that.
        hasStopped = true;
        logger.info("TCP-Selector stopped.");
    }
    
    /**
     * Stops the selection process.
     */
    public void stopExecution()
    {
        logger.info("TCP-Selector stopping execution.");
        stopExecution = true;
        
        // Polls every 100 ms until run() ends. run() must already be running on another thread,
        // and this must not be called from the selector thread.
        while(hasStopped() == false)
        {
            try
            {
                Thread.sleep(100);
            }
            catch(InterruptedException e)
            {
            }
        }
    }
    
    /**
     * Internal method to enable TLS connection removal if necessary, meaning connections identified
     * as non-TLS will be removed.
     */
    void enableNonTLSConnectionRemoval()
    {
        enableNonTLSConnectionRemoval = true;
    }
    
    /**
     * Internal method to disable the removal of non-TLS connections.
     */
    void disableNonTLSConnectionRemoval()
    {
        enableNonTLSConnectionRemoval = false;
    }
    
}
