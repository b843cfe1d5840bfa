/*
 * Test strategy that takes inbound bytes and consumes them in fixed 2048-byte chunks without
 * interpreting them. On accept it starts a DummySendPeriodically on a new thread bound to the
 * channel, and it closes that sender on disconnect. Connect callbacks only log, and the protocol
 * never times out.
 */
package at.draverel.toolkit.tcp.dummy;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPEventStrategy;
import at.draverel.toolkit.tcp.TCPSource;

import java.nio.ByteBuffer;
import java.nio.channels.NonReadableChannelException;

public class DummyTcpEventStrategy implements TCPEventStrategy {
	
	private static ESLLogger logger = ESLLogger.getLogger(DummyTcpEventStrategy.class);
	
	/**
	 * Holds bytes moved out of the channel's inbound buffer until a full chunk is available; 64
	 * KiB.
	 */
	private ByteBuffer inputBuffer;
	
	/**
	 * Count of bytes in inputBuffer not yet consumed as chunks.
	 */
	private int unprocessedBytes;
	
	private final int BYTES_TO_PROCESS_IN_BULK = 1024 * 2;
	
	private final byte[] data;
	
	
	private final DummySendPeriodically dummySendPeriodically;
	
	
	public DummyTcpEventStrategy(DummyParameters params) {
		unprocessedBytes = 0;
		data = new byte[BYTES_TO_PROCESS_IN_BULK];
		inputBuffer = ByteBuffer.allocate(1024 * 64);
		dummySendPeriodically = new DummySendPeriodically(params);
	}
	
	

	
	@Override
	public int getApId() {
		return 0;
	}
	
	/**
	 * Contents are only locally buffered! Need to process it immediately.
	 */
	private void handlePacketContents(TCPSource source, ByteBuffer inboundBuffer,
			int bytesInPacket) {
		// Copies the chunk into data, overwriting the previous chunk; nothing else keeps these
		// bytes.
		inboundBuffer.get(data, 0, bytesInPacket);
	}

	@Override
	public boolean readAndDecode(TCPSource source) {
		ByteBuffer inboundBuffer = source.getChannel().getInboundDataBuffer();
		boolean noError = true;
		int bytesRead;
		try {
			// Flip to read everything the channel has gathered, move it into inputBuffer, then
			// compact so the inbound buffer is back in fill mode for the next read.
			inboundBuffer.flip();
			bytesRead = inboundBuffer.remaining();
			inputBuffer.put(inboundBuffer);
			inboundBuffer.compact();
			if (logger.isDebugEnabled()) {
				logger.debug("Read %d bytes (common).", bytesRead);
			}

			if (bytesRead >= 0) {
				unprocessedBytes += bytesRead;
			
				// For example, with 0 pending and 5000 bytes just read, the loop consumes two
				// 2048-byte chunks and leaves 904 counted; compact keeps those 904 at the front of
				// inputBuffer for the next call.
				inputBuffer.flip();
				while (unprocessedBytes >= BYTES_TO_PROCESS_IN_BULK) {
					if (unprocessedBytes >= BYTES_TO_PROCESS_IN_BULK) {
						unprocessedBytes -= BYTES_TO_PROCESS_IN_BULK;
						logger.debug("handlingPacket ====");
						handlePacketContents(source, inputBuffer, BYTES_TO_PROCESS_IN_BULK);
					}
				}
				inputBuffer.compact();
			}
		} catch (NonReadableChannelException nrce) {
			// Failures become a false return rather than an exception to the caller.
			logger.error("Channel was not opened for reading. Programming error.");
			noError = false;
		} catch (Exception e) {
			logger.error("Got exception when reading from channel. Details: %s",
					e.getMessage());
			logger.logException(e);
			noError = false;
		}
		return noError;
	}
	
	

	@Override
	public void doAfterSuccesfullyConnected(TCPSource source) {
		logger.error("In doAfterSuccesfullyConnected!");
	}

	
	@Override
	public void doAfterConnectAttemptFailed(TCPSource source) {
		logger.error("In doAfterConnectAttemptFailed!");
	}

	
	@Override
	public void doAfterWasAccepted(TCPSource source) {
		dummySendPeriodically.setTcpChannel(source.getChannel());
		// A new thread is started for each accepted connection.
		Thread newThread = new Thread(dummySendPeriodically);
		newThread.start();
		logger.error("In doAfterWasAccepted!");
	}

	@Override
	public void detectedDisconnect(TCPCommunicationChannel comChannel) {
		dummySendPeriodically.close();
		logger.error("In detectedDisconnect!");
	}

	@Override
	public boolean hasApplicationLevelProtocolTimedOut(long currentTime) {
		// Never times out.
		return false;
	}

	
}
