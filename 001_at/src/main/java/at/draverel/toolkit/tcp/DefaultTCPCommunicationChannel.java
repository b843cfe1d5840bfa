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

/**
 * The default TCP channel implementation.
 * 
 */
public class DefaultTCPCommunicationChannel extends BaseTCPChannel implements TCPCommunicationChannel
{

	/** The log. */
	private static ESLLogger logger = ESLLogger.getLogger(DefaultTCPCommunicationChannel.class);

	/** The channel. */
	protected SocketChannel channel;

	/** The write queue. */
	protected LinkedList<TCPWriteQueueElement> writeQueue;

	/** The protocol strategy. */
	protected TCPEventStrategy protocolStrategy;

	/** The write lock. */
	protected Lock writeLock;

	/** The read lock. */
	protected Lock readLock;

	/** The channel not ready to write. */
	protected boolean channelNotReadyToWrite;

	/** The outbound data buffer. */
	protected ByteBuffer outboundDataBuffer;

	/** The inbound data buffer. */
	protected ByteBuffer inboundDataBuffer;

	/** The source. */
	protected TCPSource source;

	/** The config. */
	private TCPCoreConfig config;

	/** The last activity time. */
	protected volatile long lastActivityTime;

	/** The connection timeout in ms. */
	private volatile long connectionTimeoutInMs;

	/** The close event callback done. */
	private AtomicBoolean closeEventCallbackDone;

	/** The target address. */
	private SocketAddress targetAddress;

	/** The identifier. */
	private ConnectionId identifier;

	/** The conn id str. */
	private volatile String connIdStr;

	/**
	 * Set once in init; the package-private constructors always use CHANNEL.
	 */
	protected IOLogicEndpoint ioEndpoint;


	DefaultTCPCommunicationChannel(TCPCoreConfig config)
	{
		this(config, IOLogicEndpoint.CHANNEL, true);
	}

	protected DefaultTCPCommunicationChannel(TCPCoreConfig config, IOLogicEndpoint updateIoEndpoint, boolean allocateBuffers)
	{
		init(config, null, updateIoEndpoint, allocateBuffers);
	}

	DefaultTCPCommunicationChannel(TCPCoreConfig config, SocketChannel providedChannel)
	{
		this(config, providedChannel, IOLogicEndpoint.CHANNEL, true);
	}

	protected DefaultTCPCommunicationChannel(TCPCoreConfig config, SocketChannel providedChannel, IOLogicEndpoint updateIoEndpoint, boolean allocateBuffers)
	{
		init(config, providedChannel, updateIoEndpoint, allocateBuffers);
	}

	/**
	 * config is assigned before initializeChannel, which reads the buffer sizes from it. If
	 * allocateBuffers is false, both buffers stay null, and write() dereferences
	 * outboundDataBuffer.
	 */
	private void init(TCPCoreConfig config, SocketChannel providedChannel, IOLogicEndpoint updateIoEndpoint,
			boolean allocateBuffers)
	{
		this.writeLock = new ReentrantLock();
		this.readLock = new ReentrantLock();
		this.closeEventCallbackDone = new AtomicBoolean(false);
		this.config = config;
		this.ioEndpoint = updateIoEndpoint;
		this.initializeChannel(providedChannel);
		writeQueue = new LinkedList<TCPWriteQueueElement>();
		if (allocateBuffers)
		{
			outboundDataBuffer = ByteBuffer.allocate(config.getOutputBufferSize());
			outboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
			inboundDataBuffer = ByteBuffer.allocate(config.getInputBufferSize());
			inboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		connectionTimeoutInMs = config.getConnectionTimeout();
		// 0 disables the timeout check until the first activity is recorded.
		lastActivityTime = 0;
		targetAddress = null;
		// Placeholder id -1 until setIdentifier is called.
		connIdStr = String.format("ConnId = %d.", -1);
	}

	@Override
	public IOLogicEndpoint getIOEndpoint()
	{
		return ioEndpoint;
	}

	/**
	 * @param protocolStrategy the protocolStrategy to set
	 */
	@Override
	public void setProtocolStrategy(TCPEventStrategy protocolStrategy)
	{
		this.protocolStrategy = protocolStrategy;
	}

	/**
	 * @return the protocolStrategy
	 */
	@Override
	public TCPEventStrategy getProtocolStrategy()
	{
		return protocolStrategy;
	}

	/**
	 * @param tcpCore the tcpCore to set
	 */
	@Override
	public void setSource(TCPCore tcpCore)
	{
		this.source = new TCPSource(tcpCore, this);
	}

	/**
	 * @return the source
	 */
	@Override
	public TCPSource getSource()
	{
		return source;
	}

	@Override
	public ReadableByteChannel getReadableChannel()
	{
		return this.channel;
	}

	@Override
	public boolean creationSuccessful()
	{
		return this.channel != null;
	}

	@Override
	public void doAfterWasAccepted(TCPCore tcpCore, Selector selector)
	{
		// Stamped before registering, so the idle timeout counts from acceptance. If registration
		// fails, the channel is closed and the strategy is not told of the accept.
		lastActivityTime = System.currentTimeMillis();
		try
		{
			key = channel.register(selector, SelectionKey.OP_READ, this);
			protocolStrategy.doAfterWasAccepted(source);
		}
		catch (ClosedChannelException e)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
		}
	}

	@Override
	public void doAfterSuccesfullyConnected(TCPCore tcpCore)
	{
		lastActivityTime = System.currentTimeMillis();
		protocolStrategy.doAfterSuccesfullyConnected(source);
	}

	@Override
	public void doAfterConnectAttemptFailed(TCPCore tcpCore)
	{
		// Set only if never set, so repeated failed attempts keep the first timestamp and the
		// timeout can still fire.
		if (lastActivityTime <= 0)
			lastActivityTime = System.currentTimeMillis();
		protocolStrategy.doAfterConnectAttemptFailed(source);
	}

	@Override
	public void establishConnection(String remoteAddress, int targetPort, TCPCore core)
	{
		// Only stores the target and queues this channel; the actual connect happens later in
		// connect(Selector).
		targetAddress = new InetSocketAddress(remoteAddress, targetPort);
		core.addConnectionToEstablish(this);
	}

	/**
	 * Relies on key having been set by connect. YES switches interest from OP_CONNECT to OP_READ.
	 * NO leaves the registration as it is for another attempt. Any exception closes the channel
	 * and yields ERROR.
	 */
	@Override
	public ConnectionEstablished finishConnecting(Selector selector)
	{
		ConnectionEstablished retValue = ConnectionEstablished.ERROR;
		try
		{
			if (channel.finishConnect())
			{
				key.interestOps(SelectionKey.OP_READ);
				retValue = ConnectionEstablished.YES;
			}
			else
			{
				retValue = ConnectionEstablished.NO;
			}
		}
		catch (NoConnectionPendingException ncpe)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
			logger.error("Tryed to finish establishing a connection but not initiating it beforehand. Indicates a programming error.");
			logger.logException(ncpe);
		}
		catch (AsynchronousCloseException ace)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
		}
		catch (ClosedChannelException cce)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
		}
		catch (IOException ioe)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
		}

		return retValue;
	}

	@Override
	public ConnectionEstablished connect(Selector selector)
	{
		ConnectionEstablished retValue = ConnectionEstablished.ERROR;
		try
		{
			// A non-blocking connect may complete at once; then only reads are of interest.
			// Otherwise OP_CONNECT is registered so finishConnecting runs when the selector
			// reports readiness. This channel is the key attachment in both cases.
			if (channel.connect(targetAddress))
			{
				retValue = ConnectionEstablished.YES;
				key = channel.register(selector, SelectionKey.OP_READ, this);
			}
			else
			{
				retValue = ConnectionEstablished.NO;
				key = channel.register(selector, SelectionKey.OP_CONNECT, this);
			}
		}
		catch (UnresolvedAddressException uae)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
			logger.error("Could not resolve address, connecting to: [%s]", targetAddress);
			logger.logExceptionIfDebugEnabled(uae);
		}
		catch (UnsupportedAddressTypeException uate)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
			logger.error("Address type is not supported: [%s]", targetAddress);
			logger.logExceptionIfDebugEnabled(uate);
		}
		catch (SecurityException se)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
			logger.error("Access to remote address not allowed: [%s]", targetAddress);
			logger.logExceptionIfDebugEnabled(se);
		}
		catch (IOException ioe)
		{
			closeTLSIgnoreTcp(true);
			closeTCPOnly();
			logger.error("Got I/O error initiating connection to: [%s]", targetAddress);
			logger.logExceptionIfDebugEnabled(ioe);
		}

		return retValue;
	}

	/*
	 * @see at.draverel.toolkit.tcp.TCPCommunicationChannel#read()
	 */
	@Override
	public void read()
	{
		boolean readSuccesful = false;
		try
		{
			/** Lock to make sure only one thread enters the read method. */
			readLock.lock();
			/** Do I/O and attempt to decode. */
			readSuccesful = protocolStrategy.readAndDecode(this.source);
		}
		catch (Exception e)
		{
			logger.logException(e);
		}
		finally
		{
			readLock.unlock();
		}

		// Read interest is re-added even after a failed read; closeTCPOnly then cancels the key
		// right after.
		try
		{
			/** Add read interest no matter if read succeeded. */
			this.addInterestOp(SelectionKey.OP_READ);
		}
		catch (Exception e)
		{
			logger.logException(e);
		}
		// An exception in readAndDecode, including a missing protocolStrategy, leaves
		// readSuccesful false and closes the connection. lastActivityTime is refreshed only on
		// success.
		if (!readSuccesful)
		{
			/** Read was not succesful and this indicates the other side closed it's connection or there is a problem. */
			logger.debug("Closing channel because read was not successful!");
			closeTCPOnly();
		}
		else
		{
			lastActivityTime = System.currentTimeMillis();
			if (logger.isDebugEnabled() && protocolStrategy != null)
				logger.debug("Done read for = %d!", protocolStrategy.getApId());
		}
	}

	/**
	 * @param providedChannel The connected channel to be initialized, or null to open a new one.
	 */
	private void initializeChannel(SocketChannel providedChannel)
	{
		try
		{
			// If opening fails, channel stays null and creationSuccessful() returns false.
			// Configuration errors are logged, but the channel is kept.
			this.channel = providedChannel != null ? providedChannel : SocketChannel.open();

			try
			{
				// Non-blocking mode is required before the channel can be registered with a
				// selector.
				this.channel.configureBlocking(false);
				this.channel.socket().setReceiveBufferSize(config.getInputBufferSize());
				this.channel.socket().setSendBufferSize(config.getOutputBufferSize());
				// Disables Nagle's algorithm so small writes are sent without delay. The OS may
				// adjust the buffer sizes, hence the expected-versus-actual logging.
				this.channel.socket().setTcpNoDelay(true);
				logger.info("Expected receive buffer size = %d, actual receive buffer size = %d.",
						config.getInputBufferSize(), this.channel.socket().getReceiveBufferSize());
				logger.info("Expected send buffer size = %d, actual send buffer size = %d.",
						config.getOutputBufferSize(), this.channel.socket().getSendBufferSize());
			}
			catch (IOException ioe)
			{
				logger.error("Problem configuring socket channel.");
				logger.logExceptionIfDebugEnabled(ioe);
			}
		}
		catch (IOException ioe)
		{
			/** Unable to open a new SocketChannel! */
			logger.logException(ioe);
		}
	}

	/*
	 * @see at.draverel.toolkit.tcp.BaseTCPChannel#register(java.nio.channels.Selector)
	 */
	@Override
	protected void register(Selector selector) throws ClosedChannelException
	{
		// empty
	}

	/*
	 * @see at.draverel.toolkit.tcp.TCPCommunicationChannel#write()
	 */
	@Override
	public void write()
	{
		// Selector-triggered drain of the queue with no new data.
		this.write(null, 0, true, SpecialWriteSituation.NONE);
	}

	@Override
	public void write(byte[] data, int dataLengthInBytes, SpecialWriteSituation specialSituation)
	{
		this.write(data, dataLengthInBytes, false, specialSituation);
	}

	/**
	 * @param dataArray Data to write, which is contained in this byte array (can be converted to a byte buffer).
	 * @param isTriggeredBySelectorWriteEvent This flag indicates whether write was triggered by the selector's write event.
	 * The selector's write tries to take data to write from the queue even if the channel was not ready to write.
	 */
	protected void write(byte[] dataArray, int dataLengthInBytes, boolean isTriggeredBySelectorWriteEvent, SpecialWriteSituation specialSituation)
	{
		// Runs entirely under writeLock. Queued elements are copied into the outbound buffer in
		// order until one does not fit. The buffer is then written once, and compact keeps any
		// unwritten bytes for the next call. The queue holds at most 10 elements; further data is
		// dropped without notice.
		try
		{
			writeLock.lock();

			if (writeQueue.size() > 1)
				logger.debug("WriteQueueSize = %d.", writeQueue.size());
			if (channelNotReadyToWrite)
				logger.debug("channelNotReadyToWrite = true, isTriggeredBySelectorWriteEvent = %b", isTriggeredBySelectorWriteEvent);

			// While the channel is marked not ready, only a selector write event drains the queue;
			// other callers just enqueue.
			if (!channelNotReadyToWrite || isTriggeredBySelectorWriteEvent)
			{
				TCPWriteQueueElement element;
				boolean wholePacketInOutputBuffer;

				/** Add our (wrapped) data to queue first. */
				if (dataArray != null && writeQueue.size() < 10)
					writeQueue.add(new TCPDefaultWriteQueueElement(dataArray, dataLengthInBytes));

				wholePacketInOutputBuffer = true;
				while (!writeQueue.isEmpty())
				{
					element = writeQueue.peek();
					if (element.transferTo(outboundDataBuffer))
						writeQueue.remove();
					else
					{
						wholePacketInOutputBuffer = false;
						break;
					}
				}

				// After flip, limit equals the pending byte count, including bytes left over from
				// the previous compact.
				outboundDataBuffer.flip();
				int bytesWritten = channel.write(this.outboundDataBuffer);

				// Write interest is cleared only if every queued element fit and the whole buffer
				// was written. For example, limit 1000 with 600 written sets OP_WRITE, and compact
				// moves the remaining 400 bytes to the front.
				if (wholePacketInOutputBuffer && (bytesWritten >= this.outboundDataBuffer.limit()))
				{
					channelNotReadyToWrite = false;
					removeInterestOp(SelectionKey.OP_WRITE);
				}
				else
				{
					if (logger.isInfoEnabled())
						logger.info("Could not write all the output buffer contents to the channel or the whole packet could not be copied to the output buffer. To write: %d, writen: %d.", outboundDataBuffer.limit(), bytesWritten);

					channelNotReadyToWrite = true;
					addInterestOp(SelectionKey.OP_WRITE);
				}
				this.outboundDataBuffer.compact();
				return;
			}

			/** The channel is currently not ready to write, so the data is only queued. */
			if (writeQueue.size() < 10)
				writeQueue.add(new TCPDefaultWriteQueueElement(dataArray, dataLengthInBytes));
		}
		catch (NotYetConnectedException nyce)
		{
			logger.error("Tried to write to a channel that has not yet been connected.");
			this.outboundDataBuffer.compact();
		}
		catch (AsynchronousCloseException ace)
		{
			// The channel is already closed here, so only the disconnect event is raised.
			logger.info("Connection was closed by another thread.");
			sendDisconnectEvent();
		}
		catch (ClosedChannelException cce)
		{
			logger.info("Trying to operate on a closed channel.");
			sendDisconnectEvent();
		}
		catch (IOException ioe)
		{
			// Other failures close the socket first; closeTCPOnly then raises the disconnect
			// event.
			logger.logException(ioe);
			closeTCPOnly();
		}
		catch (Exception e)
		{
			logger.logException(e);
			closeTCPOnly();
		}
		finally
		{
			writeLock.unlock();
		}
	}

	@Override
	public long getLastActivityTime()
	{
		return lastActivityTime;
	}

	protected void sendDisconnectEvent()
	{
		// getAndSet makes the callbacks run at most once, even when several threads close
		// concurrently.
		boolean callbackDone = closeEventCallbackDone.getAndSet(true);
		if (!callbackDone)
		{
			if (logger.isInfoEnabled())
				logger.info("Closing commChannel = %d.", identifier != null ? identifier.getId().intValue() : -1);

			if (protocolStrategy != null)
				protocolStrategy.detectedDisconnect(this);

			if (this.source != null)
				this.source.getCore().deregister(this);
		}
	}

	@Override
	public boolean isClosed()
	{
		// Reports whether the disconnect event was sent, not the socket state.
		return closeEventCallbackDone.get();
	}

	@Override
	public boolean canConnect()
	{
		// True only for an open channel with no connection made or pending.
		return channel.isOpen() && !channel.isConnected() && !channel.isConnectionPending();
	}

	@Override
	public boolean isConnected()
	{
		return channel.isOpen() && channel.isConnected();
	}

	@Override
	public boolean isConnectionPending()
	{
		return channel.isConnectionPending();
	}

	/**
	 * Checks if a connection has timed out or not. This is used as a sanity check to prevent connections that have been
	 * idle for too long.
	 * 
	 * @param currentTime The current time. Passed in because it is generally used by several methods and this should cut 
	 * down on several System.currentTimeMillis() calls.
	 * @return True if the connection has timed out, false otherwise. If a timeout is not specified then the method will return false.
	 */
	private boolean hasConnectionTimedOut(long currentTime)
	{
		// Each volatile field is read once so both checks see the same values. A timeout of 0 or
		// less, or no recorded activity, disables the check. A current time at or before the last
		// activity never counts as timed out. For example, with last activity at 10000 and a
		// timeout of 5000, 15000 is not timed out but 15001 is.
		long tempTime = lastActivityTime;
		long timeout = connectionTimeoutInMs;
		if ((timeout > 0) && (tempTime > 0))
		{
			if (tempTime >= currentTime)
				return false;
			return (currentTime - tempTime) > timeout;
		}
		else
			return false;
	}

	@Override
	public void checkForConnectionTimeoutAndHandle(long currentTime)
	{
		if (hasConnectionTimedOut(currentTime))
		{
			if (logger.isInfoEnabled())
			{
				if (identifier != null)
					logger.info("Connection with ID = %d, has timed out and will be closed!", identifier.getId().intValue());
				else
					logger.info("Connection without an identifier timed out!");
			}
			this.internalShutdownOperation();
		}
	}

	@Override
	public ConnectionId getIdentifier()
	{
		return identifier;
	}

	@Override
	public void setIdentifier(ConnectionId identifier)
	{
		this.identifier = identifier;
		// identifier must be non-null; the log string is cached here.
		connIdStr = String.format("ConnId = %d.", identifier.getId().intValue());
	}

	protected String getConnectionIdStr()
	{
		return connIdStr;
	}

	@Override
	public int getApId()
	{
		if (protocolStrategy != null)
			return protocolStrategy.getApId();
		else
			return -1;
	}

	@Override
	public void setConnectionTimeout(long newConnectionTimeout)
	{
		connectionTimeoutInMs = newConnectionTimeout;
		// Resets the activity time so the new timeout counts from now.
		lastActivityTime = System.currentTimeMillis();
	}

	@Override
	public ByteBuffer getInboundDataBuffer()
	{
		return inboundDataBuffer;
	}

	/**
	 * Internal shutdown operation, run when the connection has timed out.
	 */
	void internalShutdownOperation()
	{
		closeTCPOnly();
	}

	@Override
	public void shutdownOperation()
	{
		closeTCPOnly();
	}

	/**
	 * Does nothing in this class. Error paths still call it before closeTCPOnly, keeping that
	 * order for overriding classes.
	 */
	public void closeTLSIgnoreTcp(boolean doNotWriteToChannel)
	{
		// empty
	}

	public void closeTCPOnly()
	{
		// The key is cancelled and the socket closed before the disconnect event, so handlers see
		// a closed channel. Repeated calls raise the event only once.
		super.baseClose(this.channel);
		sendDisconnectEvent();
	}

	@Override
	public FlushResult flush()
	{
		// NOT_AVAILABLE reports the channel as not full.
		return FlushResult.NOT_AVAILABLE;
	}

	@Override
	public void submitFlushTask(FlushTask newFlushTask)
	{
		// Requires setSource to have been called; source is null until then.
		source.getCore().submit(newFlushTask);
	}

	@Override
	public boolean isTLSUsed()
	{
		return false;
	}
}
