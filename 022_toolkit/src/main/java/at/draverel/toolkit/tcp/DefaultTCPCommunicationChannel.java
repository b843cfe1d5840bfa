/*
 * Wraps one non-blocking SocketChannel driven by a TCPCore selector loop, either for an accepted
 * socket or for an outgoing connection, and delegates protocol work to a TCPEventStrategy through
 * a TCPSource. Outgoing connections run establishConnection, then connect, then finishConnecting
 * once the selector reports the connect event; accepted ones go through doAfterWasAccepted. Reads
 * are decoded by the strategy under readLock. Writes pass through a queue and outboundDataBuffer
 * under writeLock, and OP_WRITE interest stays set until the buffer drains. Closing goes through
 * closeTCPOnly, which closes the socket and fires a disconnect callback that runs at most once.
 * checkForConnectionTimeoutAndHandle closes connections that are idle or timed out at protocol
 * level.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;
import at.draverel.toolkit.tcp.scheduling.ConnectionId;
import at.draverel.toolkit.tcp.tasks.FlushTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultTCPCommunicationChannel extends BaseTCPChannel implements TCPCommunicationChannel{

    private static ESLLogger logger = ESLLogger.getLogger(DefaultTCPCommunicationChannel.class);

    protected SocketChannel channel;
    protected LinkedList<TCPWriteQueueElement> writeQueue;

    protected TCPEventStrategy protocolStrategy;
    protected Lock writeLock = new ReentrantLock();
    protected Lock readLock = new ReentrantLock();
    protected boolean channelNotReadyToWrite; // Set to "true" as soon as output buffer is filled and can not be written into channel at once.
    protected ByteBuffer outboundDataBuffer; // Application fills this buffer and then passes it for writing to the channel/TLS engine.
    protected ByteBuffer inboundDataBuffer; // For reading data from the channel.

    protected TCPSource source;
    private TCPCoreConfig config;
    /**
     * Zero means no activity yet, and hasConnectionTimedOut ignores the connection until this is
     * set.
     */
    protected volatile long lastActivityTime;
    private volatile long connectionTimeoutInMs;
    /**
     * Turns true the first time sendDisconnectEvent runs and never goes back; isClosed reports
     * this flag rather than the socket state.
     */
    private AtomicBoolean closeEventCallbackDone = new AtomicBoolean(false);

    private SocketAddress targetAddress;

    private ConnectionId identifier;
    private volatile String connIdStr;

    protected IOLogicEndpoint ioEndpoint;

    private SocketAddress remoteAddress;

    protected DefaultTCPCommunicationChannel(TCPCoreConfig config, IOLogicEndpoint updateIoEndpoint, boolean allocateBuffers){
        init(config, null, updateIoEndpoint, allocateBuffers);
    }

    protected DefaultTCPCommunicationChannel(TCPCoreConfig config, SocketChannel providedChannel, IOLogicEndpoint updateIoEndpoint, boolean allocateBuffers){
        init(config, providedChannel, updateIoEndpoint, allocateBuffers);
    }

    /**
     * config must be assigned before initializeChannel, which reads the buffer sizes from it. When
     * allocateBuffers is false, both data buffers stay null.
     */
    private void init(TCPCoreConfig config, SocketChannel providedChannel, IOLogicEndpoint updateIoEndpoint, boolean allocateBuffers){
        this.config = config;
        this.ioEndpoint = updateIoEndpoint;

        initializeChannel(providedChannel);
        this.writeQueue = new LinkedList<TCPWriteQueueElement>();
        if (allocateBuffers){
            this.outboundDataBuffer = ByteBuffer.allocate(config.getOutputBufferSize());
            outboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN); // Must set to LITTLE_ENDIAN on all buffers
            this.inboundDataBuffer = ByteBuffer.allocate(config.getInputBufferSize());
            inboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        this.connectionTimeoutInMs = config.getConnectionTimeout();
        this.lastActivityTime = 0L;
        this.targetAddress = null;
        // Until setIdentifier is called, the id string reads "ConnId = -1".
        this.connIdStr = String.format("ConnId = %d",-1);
    }

    DefaultTCPCommunicationChannel(TCPCoreConfig config){
        this(config, IOLogicEndpoint.CHANNEL, true);
    }

    DefaultTCPCommunicationChannel(TCPCoreConfig config, SocketChannel providedChannel){
        this(config, providedChannel, IOLogicEndpoint.CHANNEL, true);
    }

    @Override
    public IOLogicEndpoint getIOEndpoint(){
        return this.ioEndpoint;
    }

    @Override
    public void setProtocolStrategy(TCPEventStrategy protocolStrategy){
        this.protocolStrategy = protocolStrategy;
    }

    @Override
    public TCPEventStrategy getProtocolStrategy(){
        return this.protocolStrategy;
    }

    @Override
    public void setSource(TCPCore tcpCore) {
        this.source = new TCPSource(tcpCore, this);
    }

    @Override
    public TCPSource getSource() {
        return this.source;
    }

    @Override
    public ReadableByteChannel getReadableChannel() {
        return this.channel;
    }

    @Override
    public boolean creationSuccessful() {
        // False only when SocketChannel.open failed in initializeChannel; a channel whose socket
        // options could not be set still counts as created.
        return this.channel != null;
    }

    /**
     * Registers for reads with this object as the key attachment so the selector loop can find the
     * channel again. If registering fails because the channel is closed, the channel is closed
     * here and the strategy is not told of the accept.
     */
    @Override
    public void doAfterWasAccepted(TCPCore tcpCore, Selector selector) {
        this.lastActivityTime = System.currentTimeMillis();
        try {
            this.remoteAddress = this.channel.socket().getRemoteSocketAddress();
            this.key = this.channel.register(selector, SelectionKey.OP_READ, this);
            this.protocolStrategy.doAfterWasAccepted(this.source);
        } catch (java.nio.channels.ClosedChannelException cce) {
            logger.logException(cce);
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
        }
    }

    @Override
    public void doAfterSuccesfullyConnected(TCPCore tcpCore) {
        this.lastActivityTime = System.currentTimeMillis();
        this.remoteAddress = this.channel.socket().getRemoteSocketAddress();
        this.protocolStrategy.doAfterSuccesfullyConnected(this.source);
    }

    /**
     * Only the first failed attempt sets lastActivityTime. With a 30000 ms timeout and a first
     * failure at time 1000, the connection times out once the clock passes 31000, however many
     * retries follow.
     */
    @Override
    public void doAfterConnectAttemptFailed(TCPCore tcpCore) {
        // Leave lastActivityTime as it is! This will ensure, that we got a timeout on every re-connection attempt!
        if (this.lastActivityTime <= 0) {
            this.lastActivityTime = System.currentTimeMillis();
        }

        this.protocolStrategy.doAfterConnectAttemptFailed(this.source);
    }



    @Override
    public void establishConnection(String remoteAddress, int targetPort, TCPCore core) {
        // InetSocketAddress resolves the host here; the connect itself happens later, when the
        // core calls connect.
        this.targetAddress = new InetSocketAddress(remoteAddress, targetPort);
        core.addConnectionToEstablish(this);
    }

    /**
     * Completes a connect that returned NO and registered OP_CONNECT; on success, interest
     * switches to OP_READ. Any exception closes the channel and leaves the result as ERROR.
     */
    @Override
    public ConnectionEstablished finishConnecting(Selector selector) {
        ConnectionEstablished retValue = ConnectionEstablished.ERROR;
        try {
            if (this.channel.finishConnect()) {
                this.key.interestOps(SelectionKey.OP_READ);
                retValue = ConnectionEstablished.YES;
            } else {
                retValue = ConnectionEstablished.NO;
            }
        } catch (java.nio.channels.NoConnectionPendingException ncpe) {
            // Normally, this exception will not occur because the communication channel acts like a broker: it initiates the connection establishment via the TCPCore
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
            logger.error("Tryed to finish establishing a connection but not initiating it beforehand. Indicates a programming error.");
            logger.logException(ncpe);
        } catch (AsynchronousCloseException ace) {
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
        } catch (ClosedChannelException cce) {
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
        } catch (IOException ioe) {
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
        }

        return retValue;
    }

    @Override
    public ConnectionEstablished connect(Selector selector) {
        ConnectionEstablished retValue = ConnectionEstablished.ERROR;
        try {
            // A non-blocking connect can finish at once and then goes straight to reads. Otherwise
            // the key waits for OP_CONNECT and finishConnecting completes it. On each listed
            // failure the channel is closed, the error is logged and ERROR is returned.
            if (this.channel.connect(this.targetAddress)) {
                retValue = ConnectionEstablished.YES;
                this.key = this.channel.register(selector, SelectionKey.OP_READ, this);
            } else {
                retValue = ConnectionEstablished.NO;
                this.key = this.channel.register(selector, SelectionKey.OP_CONNECT, this);
            }
        } catch (UnresolvedAddressException uae) {
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
            logger.error("Could not resolve address, connecting to: [%s]", this.targetAddress);
            logger.logExceptionIfDebugEnabled(uae);
        } catch (UnsupportedAddressTypeException uate) {
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
            logger.error("Address type is not supported: [%s]", this.targetAddress);
            logger.logExceptionIfDebugEnabled(uate);
        } catch (SecurityException se) {
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
            logger.error("Access to remote address not allowed: [%s]", this.targetAddress);
            logger.logExceptionIfDebugEnabled(se);
        } catch (IOException ioe) {
            closeTLSIgnoreTcp(true);
            closeTCPOnly();
            logger.error("Got I/O error initiating connection to: [%s]", this.targetAddress);
            logger.logExceptionIfDebugEnabled(ioe);
        }

        return retValue;
    }

    /**
     * A false result from readAndDecode, or any exception from it, closes the channel. A
     * successful read refreshes lastActivityTime, which restarts the idle timeout.
     */
    @Override
    public void read() {
        boolean readSuccesful = false;
        try {
            this.readLock.lock();
            readSuccesful = this.protocolStrategy.readAndDecode(this.source);
        } catch (Exception e) {
            logger.logException(e);
        } finally {
            this.readLock.unlock();
        }

        // Ensure, that this operation is executed
        try {
            // Kept in its own try so that a failure re-adding read interest cannot skip the close
            // or the activity update below.
            addInterestOp(SelectionKey.OP_READ);
        } catch (Exception e) {
            logger.logException(e);
        }
        if (!readSuccesful) {
            logger.debug("Closing channel because read was not successful!");
            closeTCPOnly();
        } else {
            this.lastActivityTime = System.currentTimeMillis();

            if (logger.isDebugEnabled() && this.protocolStrategy != null) {
                logger.debug("Done read for = %d!", this.protocolStrategy.getApId());
            }

        }
    }

    private void initializeChannel(SocketChannel providedChannel) {
        try {
            // If open throws, channel stays null and creationSuccessful reports false. If
            // configuring throws, the channel is kept in whatever state it reached.
            this.channel = providedChannel != null ? providedChannel : SocketChannel.open();
            try {
                this.channel.configureBlocking(false);

                // Attempt to set size of underlying socket buffers for channel operations
                // Whether or not this is successful depends on the actual socket implementation in the JVM and operating system
                this.channel.socket().setReceiveBufferSize(this.config.getInputBufferSize());
                this.channel.socket().setSendBufferSize(this.config.getOutputBufferSize());
                this.channel.socket().setTcpNoDelay(true); // User space buffering of data before sending, disable

                logger.info("Expected receive buffer size = %d, actual receive buffer size = %d.", this.config.getInputBufferSize(), this.channel.socket().getReceiveBufferSize());
                logger.info("Expected send buffer size = %d, actual send buffer size = %d.", this.config.getOutputBufferSize(), this.channel.socket().getSendBufferSize());
            } catch (IOException ioe) {
                logger.error("Problem configuring socket channel.");
                logger.logExceptionIfDebugEnabled(ioe);
            }
        } catch (IOException ioe) {
            logger.logException(ioe);
        }
    }


    @Override
    protected void register(Selector selector) throws ClosedChannelException {
    }

    @Override
    public void write(){
        // Used for selector write events: it adds no new data and only drains the queue and the
        // unwritten rest of outboundDataBuffer.
        write(null, 0, true, SpecialWriteSituation.NONE);
    }

    @Override
    public void write(byte data[], int dataLengthInBytes, SpecialWriteSituation specialSituation) {
        write(data, dataLengthInBytes, false, specialSituation);
    }

    /**
     * outboundDataBuffer stays in fill mode between calls. Each call flips it, writes what the
     * socket accepts, then compacts the rest to the front. For example, with 100 bytes buffered
     * and 60 accepted, 40 stay at the start, channelNotReadyToWrite becomes true and OP_WRITE is
     * requested.
     */
    protected void write(byte[] dataArray, int dataLengthInBytes, boolean isTriggeredBySelectorWriteEvent, SpecialWriteSituation specialSituation) {
        try{
            this.writeLock.lock();

            if (this.writeQueue.size() > 1) {
                logger.debug("WriteQueueSize = %d.", this.writeQueue.size());
            }

            if (this.channelNotReadyToWrite) {
                logger.debug("channelNotReadyToWrite = true, isTriggeredBySelectorWriteEvent = %b", isTriggeredBySelectorWriteEvent);
            }

            // While an earlier write is unfinished, application writes only queue their data and
            // return. Their bytes go out in order once the selector's write event drains the
            // buffer.
            if (this.channelNotReadyToWrite && !isTriggeredBySelectorWriteEvent) {
                if (this.writeQueue.size() < 10) {
                    this.writeQueue.add(new TCPDefaultWriteQueueElement(dataArray, dataLengthInBytes));
                }

                return;
            }

            if (dataArray != null && this.writeQueue.size() < 10) {
                this.writeQueue.add(new TCPDefaultWriteQueueElement(dataArray, dataLengthInBytes));
            }

            // Fill the output buffer as much as possible...
            boolean wholePacketInOutputBuffer = true;
            while (!this.writeQueue.isEmpty()) {
                TCPWriteQueueElement element = this.writeQueue.peek();
                // An element that does not fit completely stays at the head of the queue for the
                // next call, while the bytes already buffered are still written now.
                if (!element.transferTo(this.outboundDataBuffer)) {
                    wholePacketInOutputBuffer = false;
                    break;
                }
                this.writeQueue.remove();
            }
            // write or re-write
            this.outboundDataBuffer.flip();
            int bytesWritten = this.channel.write(this.outboundDataBuffer);
            // Write interest is dropped only when every queued element was copied and every
            // buffered byte went out.
            if (wholePacketInOutputBuffer && bytesWritten >= this.outboundDataBuffer.limit()) {
                this.channelNotReadyToWrite = false;
                removeInterestOp(SelectionKey.OP_WRITE);
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("Could not write all the output buffer contents to the channel or the whole packet could not be copied to the output buffer. To write: %d, writen: %d.", this.outboundDataBuffer.limit(), bytesWritten);
                }
                this.channelNotReadyToWrite = true;
                addInterestOp(SelectionKey.OP_WRITE);
            }
            this.outboundDataBuffer.compact();
        } catch (NotYetConnectedException nyce) {
            // Returns the flipped buffer to fill mode so the next write appends after the kept
            // bytes.
            this.outboundDataBuffer.compact();
            logger.error("Tried to write to a channel that has not yet been connected.");
        } catch (AsynchronousCloseException ace) {
            logger.info("Connection was closed by another thread.");
            // Closed-channel cases only report the disconnect, while the other exception branches
            // also close the socket through closeTCPOnly.
            sendDisconnectEvent();
        } catch (ClosedChannelException cce) {
            logger.info("Trying to operate on a closed channel.");
            sendDisconnectEvent();
        } catch (IOException ioe) {
            logger.logException(ioe);
            closeTCPOnly();
        } catch (Exception e) {
            logger.logException(e);
            closeTCPOnly();
        } finally {
            this.writeLock.unlock();
        }
    }


    @Override
    public long getLastActivityTime() {
        return this.lastActivityTime;
    }

    protected void sendDisconnectEvent() {
        // getAndSet makes the strategy callback and the core deregistration happen at most once,
        // even when several threads or paths close the channel.
        boolean callbackDone = this.closeEventCallbackDone.getAndSet(true);
        if (!callbackDone) {
            if (logger.isInfoEnabled()) {
                logger.info("Closing commChannel = %d.", this.identifier!= null ? this.identifier.getId() : -1);
            }
            if (this.protocolStrategy != null) {
                this.protocolStrategy.detectedDisconnect(this);
            }

            if (this.source != null) {
                this.source.getCore().deregister(this);
            }

        }
    }


    @Override
    public boolean isClosed() {
        return this.closeEventCallbackDone.get();
    }


    @Override
    public boolean canConnect()
    {
        // True only for an open channel that is neither connected nor connecting, as before the
        // first connect.
        return this.channel.isOpen() && !this.channel.isConnected() && !this.channel.isConnectionPending();
    }


    @Override
    public boolean isConnected()
    {
        return this.channel.isOpen() && this.channel.isConnected();
    }


    @Override
    public boolean isConnectionPending()
    {
        return this.channel.isConnectionPending();
    }

    private boolean hasConnectionTimedOut(long currentTime){
        boolean hasTimedOut = false;
        long tempTime = this.lastActivityTime;
        long timeout = this.connectionTimeoutInMs;
        // No timeout applies when the timeout is zero or less, when there has been no activity
        // yet, or when the clock is not past the last activity. For example, with timeout 30000
        // and last activity at 1000, time 32000 gives 31000 > 30000, so the connection has timed
        // out; at 20000 the strategy's protocol-level check decides instead.
        if (timeout > 0L && tempTime > 0L && tempTime < currentTime) {
            if (currentTime - tempTime > timeout) {
                hasTimedOut = true;
            } else {
                hasTimedOut = this.protocolStrategy.hasApplicationLevelProtocolTimedOut(currentTime);
                if (hasTimedOut) {
                    String remotePeer = this.source.getRemoteAddressStr();
                    logger.info("Got protocol level timeout for %s, remote-peer = %s.", getConnectionIdStr(), remotePeer);
                }
            }
        }
        return hasTimedOut;
    }

    @Override
    public void checkForConnectionTimeoutAndHandle(long currentTime) {
        if (hasConnectionTimedOut(currentTime)) {
            if (logger.isInfoEnabled()) {
                if (this.identifier != null) {
                    logger.info("Connection with ID = %d, has timed out and will be closed!", this.identifier.getId());
                } else {
                    logger.info("Connection without an identifier timed out!");
                }
            }

            internalShutdownOperation();
        }
    }

    @Override
    public ConnectionId getIdentifier(){
        return this.identifier;
    }

    @Override
    public void setIdentifier(ConnectionId identifier){
        this.identifier = identifier;
        // identifier must not be null, because getId is called on it here.
        this.connIdStr = String.format("ConnId = %d",identifier.getId());
    }

    protected String getConnectionIdStr(){
        return this.connIdStr;
    }

    @Override
    public int getApId(){
        if (this.protocolStrategy != null){
            return this.protocolStrategy.getApId();
        }else{
            return -1;
        }
    }

    @Override
    public void setConnectionTimeout(long newConnectionTimeout){
        // Resets lastActivityTime so the new timeout counts from now instead of from older
        // activity.
        this.connectionTimeoutInMs = newConnectionTimeout;
        this.lastActivityTime = System.currentTimeMillis();
    }

    @Override
    public ByteBuffer getInboundDataBuffer(){
        return this.inboundDataBuffer;
    }

    void internalShutdownOperation() {
        closeTCPOnly();
    }

    @Override
    public void shutdownOperation() {
        closeTCPOnly();
    }


    public void closeTLSIgnoreTcp(boolean doNotWriteToChannel) {
        // The plain TCP channel has no TLS layer to close.
    }

    public void closeTCPOnly() {
        // Closes the socket through the base class, then fires the one-time disconnect event.
        super.baseClose(this.channel);
        sendDisconnectEvent();
    }


    @Override
    public FlushResult flush(){
        return FlushResult.NOT_AVAILABLE;
    }


    @Override
    public void submitFlushTask(FlushTask newFlushTask){
        // setSource must have run first, because the core is reached through source.
        this.source.getCore().submit(newFlushTask);
    }


    @Override
    public boolean isTLSUsed(){
        return false;
    }

    @Override
    public SocketAddress getRemoteAddress(){
        return this.remoteAddress;
    }
}
