package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.tasks.InternalTask;
import at.draverel.toolkit.tcp.tasks.WriteTask;

import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * The TCPSource class represents a source structure for ProtocolStrategies. It provides means
 * of sending data back to the TCP connection and other helpful methods.
 */
public class TCPSource
{
    
    /**
     * The ESLLogger instance used for this class.
     */
    private final static ESLLogger logger = ESLLogger.getLogger(TCPSource.class);
    
    /**
     * The internal {@link TCPCore} used for writing and other tasks.
     */
    private final TCPCore core;
    
    /**
     * The internal {@code TCPChannel} used by this source.
     */
    private final TCPCommunicationChannel channel;
    
    /**
     * Create a new TCPSource instance.
     * @param core the internal {@link TCPCore} for writing and other tasks.
     * @param channel the internal {@link TCPChannel} to use for this source.
     */
    public TCPSource(TCPCore core, TCPCommunicationChannel channel)
    {
        this.core = core;
        this.channel = channel;
    }
    
    /**
     * Returns the core of this instance.
     * @return the core of this instance.
     */
    public TCPCore getCore()
    {
        return core;
    }
    
    /**
     * Returns the channel associated with this instance.
     * @return the channel associated with this instance.
     */
    public TCPCommunicationChannel getChannel()
    {
        return channel;
    }
    
    /**
     * Returns this TCPSource's local port.
     * @return this TCPSource's local port, or -1 if the channel type is not valid or the local address is null.
     */
    public int getLocalPort()
    {
        InetSocketAddress address = null;
        
        // Returns -1 for channel types other than these two and for an unbound socket.
        if(channel.getReadableChannel() instanceof SocketChannel)
        {
            address = (InetSocketAddress)((SocketChannel)(channel.getReadableChannel())).socket().
                    getLocalSocketAddress();
        }
        else if( channel.getReadableChannel() instanceof ServerSocketChannel )
        {
            address = (InetSocketAddress)((ServerSocketChannel)(channel.getReadableChannel())).socket().
                    getLocalSocketAddress();
        }
        else
        {
            logger.error("Was unable to retrieve local port, channel type not valid.");
        }
        return address != null ? address.getPort() : -1;
    }
    
    /**
     * Submits a {@link WriteTask} for the given array of bytes.
     * @param dataArray the array to write.
     * @param dataLengthInBytes the number of bytes to write.
     */
    public void submit( byte [] dataArray, int dataLengthInBytes )
    {
        core.submit(new WriteTask(channel,dataArray,dataLengthInBytes));
    }
    
    /**
     * Submits an {@link InternalTask} to this source's core.
     * @param task the task to submit.
     */
    public void submit( InternalTask task )
    {
        core.submit(task);
    }
    
    /**
     * Initiates a close of the connection.
     */
    public void submitClose()
    {
        // TLS channels close through their TLS close logic; other channels get a CloseTask queued
        // on the core.
        if(channel instanceof TLSCommunicationChannel)
        {
            TLSCommunicationChannel tempChannel = (TLSCommunicationChannel)channel;
            tempChannel.initiateCloseTLSLogic(false);
        }
        else
        {
            core.submit(new CloseTask(channel));
        }
    }
}
