package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * TCPServerChanel class leverages the nio {@link ServerSocketChannel} class to provide
 * a higher level API.
 */
public class TCPServerChannel extends BaseTCPChannel
{
    
    /**
     * The ESLLogger instance used for this class.
     */
    private static ESLLogger logger = ESLLogger.getLogger(TCPServerChannel.class);
    
    /**
     * The internal NIO ServerSocketChannel this instance wraps around.
     */
    private ServerSocketChannel channel;
    
    /**
     * The strategy factory capable of creating ProtocolStrategy instances.
     */
    private ProtocolStrategyFactory strategyFactory;
    
    /**
     * The configuration settings of our module.
     */
    private TCPCoreConfig config;
    
    /**
     * The connection parameters which need to be used
     * for a channel which is accepted as a connection.
     */
    private TCPConnectionParameters connectionParametersForAcceptedConnections;
    
    /**
     * Private Constructor takes configuration settings as parameters for TCPServerChannel.
     *
     * @param config the configuration settings of our module.
     * @param strategyFactory the strategy factory needed to create ProtocolStrategy instances for accepted channels.
     * @param connectionParametersForAcceptedConnections the connection parameters for accepted connections.
     */
    private TCPServerChannel(TCPCoreConfig config, ProtocolStrategyFactory strategyFactory,
                             TCPConnectionParameters connectionParametersForAcceptedConnections)
    {
        this.config = config;
        this.strategyFactory = strategyFactory;
        this.connectionParametersForAcceptedConnections = connectionParametersForAcceptedConnections;
        // If opening fails, channel stays null and creationSuccessful() reports false.
        initializeChannel();
    }
    
    /**
     * Starts ServerSocketChannel listening on portToListenOn of addressToListenOn
     * bound.
     * @param addressToListenOn the address this ServerSocketChannel should lisen to,
     * or "*", meaning the listener will be available on all ip addresses assigned
     * to the system.
     * @param portToListenOn the TCP port the lisener should listen on.
     * @return true if the bind operation was successful.
     */
    public boolean bind(String addressToListenOn,int portToListenOn)
    {
        boolean bindSuccessful = false;
        SocketAddress address = createAddress(addressToListenOn, portToListenOn);
        // createAddress returns null when the name cannot be resolved.
        if(address == null)
        {
            // the address could not be resolved, so there is nothing to bind to
            return bindSuccessful;
        }
        try
        {
            channel.socket().bind(address);
            bindSuccessful = true;
        }
        catch(IllegalArgumentException iae)
        {
            logger.error("The SocketAddress type is not supported.");
            logger.logException(iae);
        }
        catch(SecurityException se)
        {
            logger.error("Lisening on port %d, not allowed by security manager.",portToListenOn);
        }
        catch(IOException ioe)
        {
            logger.error("The socket bind operation failed.");
            logger.logException(ioe);
        }
        return bindSuccessful;
    }
    
    private SocketAddress createAddress(String addressToListenOn, int portToListenOn)
    {
        SocketAddress address = null;
        try
        {
            // addressToListenOn must be non-null. "*" becomes a null InetAddress, which
            // InetSocketAddress treats as the wildcard address. Example: ("*", 8080) listens on
            // port 8080 of all local addresses.
            address = new InetSocketAddress((addressToListenOn.equals("*") ? null : InetAddress.getByName(addressToListenOn) ),
                    portToListenOn);
        }
        catch(SecurityException se)
        {
            logger.error("The security manager does not allow resolving of hostname = ", addressToListenOn);
            logger.logException(se);
        }
        catch(UnknownHostException uhe)
        {
            logger.error("No IP address could be found for the hostname=", addressToListenOn);
            logger.logException(uhe);
        }
        return address;
    }
    
    /**
     * Accepts a new connection.
     * @param tcpCore the {@link TCPCore} instance which will serve this channel.
     * @return a new {@link TCPCommunicationChannel} which represents the TCP connection that has been succesfully accepted.
     */
    public TCPCommunicationChannel accept(TCPCore tcpCore)
    {
        
        TCPCommunicationChannel tcpChannel = null;
        
        try
        {
            
            // In non-blocking mode this returns null when no connection is pending; the null is
            // passed on unchanged.
            SocketChannel newSocketChannel = channel.accept();
            TCPConnectionParameters parametersOfChoice = TCPConnectionParameters.BASIC_TCP;
            
            // Choice: accepted parameters with TLS are used as they are. TLS forced but parameters
            // without TLS gives TCP_TLS_AS_SERVER. Neither gives BASIC_TCP.
            if(config.isTLSForced() || connectionParametersForAcceptedConnections.useTls())
            {
                // either TLS is set via the config or default connection parameters
                parametersOfChoice = connectionParametersForAcceptedConnections.useTls() ?
                        connectionParametersForAcceptedConnections : TCPConnectionParameters.TCP_TLS_AS_SERVER;
            }
            
            tcpChannel = tcpCore.createTCPCommunicationChannel(config, parametersOfChoice, newSocketChannel);
            
            if(tcpChannel != null)
            {
                // Every accepted channel gets its own strategy from the factory.
                tcpChannel.setProtocolStrategy(strategyFactory.createNew());
            }
        }
        catch(SecurityException se)
        {
            logSecurityException(se);
        }
        catch(AsynchronousCloseException ace)
        {
            logger.info("Connection was closed by another thread.");
        }
        catch(ClosedChannelException cce)
        {
            logger.info("Trying to operate on a closed channel.");
        }
        catch(IOException ioe)
        {
            logger.error("Got I/O exception trying to accept a connection.");
            logger.logExceptionIfDebugEnabled(ioe);
            // Only an I/O error closes the listening channel; security and close exceptions leave
            // it as it is.
            baseClose(channel);
        }
        return tcpChannel;
    }
    
    private void logSecurityException(SecurityException se)
    {
        // Nothing is logged when the socket has no local address.
        InetSocketAddress localAddress = (InetSocketAddress)channel.socket().getLocalSocketAddress();
        if(localAddress != null)
        {
            logger.error("The security manager does not seem to allow the acceptance of remote TCP connections to: %s:%d.",
                    localAddress.getHostName(), localAddress.getPort());
            logger.logException(se);
        }
    }
    
    @Override
    public boolean creationSuccessful()
    {
        return channel != null;
    }
    
    /**
     * A Selector only accepts non-blocking channels for registration.
     */
    protected void initializeChannel()
    {
        try
        {
            channel = ServerSocketChannel.open();
            try
            {
                channel.configureBlocking(false);
            }
            catch(IOException ioe)
            {
                logger.error("Problem configuring socket channel.");
                logger.logExceptionIfDebugEnabled(ioe);
            }
        }
        catch(IOException ioe)
        {
            logger.logException(ioe);
        }
    }
    
    @Override
    protected void register(Selector selector) throws ClosedChannelException
    {
        // The selector casts accept-key attachments to TCPServerChannel, so this must be attached.
        key = channel.register(selector, SelectionKey.OP_ACCEPT, this);
    }
    
    @Override
    public void shutdownOperation()
    {
        baseClose(channel);
    }
    
    //****************************************************************************
    // Static Factory methods
    //****************************************************************************
    /**
     * Static factory method, which creates a new TCPServerChannel instance.
     * @param config the {@link TCPCoreConfig} object which configures this module.
     * @param strategyFactory the strategy factory which will be handler accepted connections.
     * @param connectionParametersForAcceptedChannels the connection parameters which need to be used
     * for a channel which is accepted as a connection.
     * @return a newly created TCPServerChannel instance.
     */
    public static TCPServerChannel createTCPServerChannel(TCPCoreConfig config, ProtocolStrategyFactory strategyFactory,
                                                          TCPConnectionParameters connectionParametersForAcceptedChannels)
    {
        return new TCPServerChannel(config, strategyFactory, connectionParametersForAcceptedChannels);
    }
}
