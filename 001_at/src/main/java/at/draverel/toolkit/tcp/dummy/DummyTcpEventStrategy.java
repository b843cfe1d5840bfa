package at.draverel.toolkit.tcp.dummy;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPEventStrategy;
import at.draverel.toolkit.tcp.TCPSource;

import java.nio.ByteBuffer;
import java.nio.channels.NonReadableChannelException;

/**
 * A dummy implementation of the strategy to test the basic
 * setup of the TCP server.
 */
public class DummyTcpEventStrategy implements TCPEventStrategy {

	/** The logger. */
	private static ESLLogger logger = ESLLogger.getLogger(DummyTcpEventStrategy.class);

	/** The input buffer for reading data from. */
	private ByteBuffer inputBuffer;
	/** The number of unprocessed bytes on the buffer. */
	private int unprocessedBytes = 0;
	/** The number of bytes to process at once. */
	private final int BYTES_TO_PROCESS_IN_BULK = 2*1024;
	/** The data buffer. */
	private final byte[] data = new byte[BYTES_TO_PROCESS_IN_BULK];
	
	/**
	 * One sender per strategy. It is started when a connection is accepted and stopped when a
	 * disconnect is detected.
	 */
	private final DummySendPeriodically dummySendPeriodically;

	/**
	 * Creates a new dummy strategy.
	 *
	 * @param params the dummy parameters
	 */
	public DummyTcpEventStrategy(DummyParameters params) {
		// Create a bulk input buffer.
		inputBuffer = ByteBuffer.allocate(65536);
		this.dummySendPeriodically = new DummySendPeriodically(params);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getApId() {
		return 0;
	}

	/**
	 * Handles the packet contents.
	 *
	 * @param source the source of the packet
	 * @param inboundBuffer the inbound buffer with the data for the packet
	 * @param bytesInPacket the bytes in the packet
	 */
	private void handlePacketContents(TCPSource source, ByteBuffer inboundBuffer, int bytesInPacket) {
		// Read the bytes to a data container.
		inboundBuffer.get(data, 0, bytesInPacket);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean readAndDecode(TCPSource source) {
		// Read the data from the inbound buffer.
		ByteBuffer inboundDataBuffer = source.getChannel().getInboundDataBuffer();
		boolean noError = true;
		try {
			// Flip exposes the bytes written so far, put moves all of them into inputBuffer, and
			// compact readies the inbound buffer for further writes. If inputBuffer lacks room,
			// put throws BufferOverflowException, which is caught below.
			inboundDataBuffer.flip();
			int bytesRead = inboundDataBuffer.remaining();
			inputBuffer.put(inboundDataBuffer);
			inboundDataBuffer.compact();
			
			// Debugging information
			if (logger.isDebugEnabled()) {
				logger.debug("Read %d bytes (common).", bytesRead);
			}
			
			if (bytesRead>=0) {
				
				// Update the unprocessed bytes counter.
				unprocessedBytes += bytesRead; 
				
				// Flip to process the input buffer.
				inputBuffer.flip();
				
				// While more data needs to be handled.
				while (unprocessedBytes >= BYTES_TO_PROCESS_IN_BULK) {
					// Enough bytes inbound for one bulk.
					if (unprocessedBytes >= BYTES_TO_PROCESS_IN_BULK) {
						// The counter must drop by exactly what handlePacketContents consumes, or
						// it drifts from the buffer position. For example, 5000 unprocessed bytes
						// give two 2048-byte chunks and leave 904 bytes. The compact below keeps
						// those 904 for the next call.
						unprocessedBytes -= BYTES_TO_PROCESS_IN_BULK;
	
						// Handle the contents. 
						logger.debug("handlingPacket ====");
						handlePacketContents(source, inputBuffer, BYTES_TO_PROCESS_IN_BULK);
					}
					 
				}
				
				// Compact the input buffer.
				inputBuffer.compact();
			}
		} catch (NonReadableChannelException nrce) {
			// That should not happen...
			logger.error("Channel was not opened for reading. Programming error.");
			noError = false;
		} catch (Exception e) {
			// Log the exception.
			logger.error("Got exception when reading from channel. Details: %s", e.getMessage());
			logger.logException(e);
			noError = false;
		} 
		// Returns false after any caught exception. The channel state after that is up to the
		// caller.
		return noError;
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAfterSuccesfullyConnected(TCPSource source) {
		logger.error("In doAfterSuccesfullyConnected!");
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAfterConnectAttemptFailed(TCPSource source) {
		logger.error("In doAfterConnectAttemptFailed!");
	}

	/**
	 * {@inheritDoc}
	 */
	public void doAfterWasAccepted(TCPSource source) {
		// The channel is set before start(), and Thread.start makes the write visible to the new
		// thread.
		dummySendPeriodically.setTcpChannel(source.getChannel());
		
		Thread newThread = new Thread(dummySendPeriodically);
		newThread.start();
		
		logger.error("In doAfterWasAccepted!");
	}

	/**
	 * {@inheritDoc}
	 */
	public void detectedDisconnect(TCPCommunicationChannel comChannel) {
		
		// This only clears the flag. A sender still sleeping finishes its wait and submits one
		// more block before the loop ends.
		dummySendPeriodically.close();
		logger.error("In detectedDisconnect!");
	}
}
