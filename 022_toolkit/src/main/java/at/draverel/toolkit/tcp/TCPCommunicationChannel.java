package at.draverel.toolkit.tcp;

import at.draverel.toolkit.tcp.scheduling.ConnectionId;
import at.draverel.toolkit.tcp.tasks.FlushTask;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.Selector;

/**
 * Contract for one TCP connection. TCPSource pairs an instance with its TCPCore and reads the
 * local port from getReadableChannel(), which it accepts as either a SocketChannel or a
 * ServerSocketChannel.
 */
public interface TCPCommunicationChannel extends TCPChannel {

	/**
	 * 
	 * @return Null if not yet set.
	 */
	IOLogicEndpoint getIOEndpoint();
	
	
	/**
	 * @param strategy The protocol strategy to use.
	 *
	 */
	void setProtocolStrategy(TCPEventStrategy strategy);

	
	/**
	 * @return The protocol strategy.
	 *
	 */
	TCPEventStrategy getProtocolStrategy();
	
	
	/**
	 * @param source Needs to be set.
	 */
	void setSource(TCPCore source);
	
	
	/**
	 * @return Null if not yet set.
	 */
	TCPSource getSource();
	
	
	/**
	 * @return TCP channel.
	 */
	ReadableByteChannel getReadableChannel();
	
	
	/**
	 * @param connectionRequestSelector Needed for internal processing logic.
	 */
	void doAfterWasAccepted(TCPCore source, Selector connectionRequestSelector);
	
	
	/**
	 * Counterpart of doAfterConnectAttemptFailed. TCPEventStrategy has callbacks with the same
	 * names that take a TCPSource.
	 */
	void doAfterSuccesfullyConnected(TCPCore tcpCore);

	
	/**
	 * In case of connection abort.
	 */
	void doAfterConnectAttemptFailed(TCPCore tcpCore);

	
	void establishConnection(String dstHostNameOrIpAddress, int dstPort, TCPCore tcpCore);

	
	/**
	 * Trys finishConnect();
	 * 
	 * Derived classes may add custom logic. where this behavior is overriden.
	 * 
	 * @return ConnectionIsNotYetPossible, NonTimedOutConnectionEstablished, ConnectionAbort
	 */
	ConnectionEstablished finishConnecting(Selector connectRequestSelectorForThisCommChannel);

	
	ConnectionEstablished connect(Selector connectRequestSelectorForThisCommChannel);
	
	
	/**
	 * Selects correct decoder, and processes the data read. Care must be taken,
	 * because this method is called from a read thread. Therefore it is
	 * recommended to hand over data and postprocessing (in separated threads) as fast
	 * as possible. This means in detail that the input buffers need to be copied
	 * and then be given in task to the task queue.
	 * 
	 */
	void read();
	
	
	void write();
	
	
	/**
	 * dataLengthInBytes is the number of bytes of dataArray to write. TCPSource.submit does not
	 * call this directly; it queues the same array and length as a WriteTask on the core.
	 */
	void write(byte[] dataArray, int dataLengthInBytes, SpecialWriteSituation cSpecialWrite);
	
	
	long getLastActivityTime();
	
	boolean isClosed();
	

	boolean canConnect();
	

	boolean isConnected();
	
	
	boolean isConnectionPending();
	
	
	void checkForConnectionTimeoutAndHandle(long currentTimeInMilliseconds);
	
	
	ConnectionId getIdentifier();
	
	void setIdentifier(ConnectionId id);

	int getApId();
	
	void setConnectionTimeout(long timeout);
	
	
	/**
	 * Use this method only if you know what you are doing. Make sure to consult
	 * the original implementation and use of this buffer.
	 */
	ByteBuffer getInboundDataBuffer();
	
	
	FlushResult flush();
	
	
	void submitFlushTask(FlushTask flushTask);

	/**
	 * @return True if TLS is used.
	 */
	boolean isTLSUsed();
	
	/**
	 * @return May be null.
	 */
	SocketAddress getRemoteAddress();
}
