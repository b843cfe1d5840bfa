/*
 * Runs TLS over a non-blocking TCP connection with an SSLEngine, using two ciphertext buffers and
 * two plaintext buffers. On the read path, read() pulls socket bytes into the raw inbound buffer
 * and unwraps them into the plaintext buffer, which the protocol strategy decodes;
 * processHandshakeForRead decides whether to unwrap again and submits wrap tasks that the
 * handshake needs. On the write path, write() queues data under writeLock and writeLogic moves
 * queue elements into outboundDataBuffer, wraps them, and flushes through completeFlush, while
 * processHandshakeForWrite decides whether to wrap or refill again. Close handling is shared
 * through closeState, gotIoError and canCloseTcp, and ends in closeTCPOnly or in
 * InternalCloseTask, WrapFlushTask and FlushTask submissions.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;
import at.draverel.toolkit.tcp.scheduling.TCPTaskLevel;
import at.draverel.toolkit.tcp.tasks.FlushTask;
import at.draverel.toolkit.tcp.tasks.InternalCloseTask;
import at.draverel.toolkit.tcp.tasks.TriggerWrapTask;
import at.draverel.toolkit.tcp.tasks.WrapFlushTask;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

/**
 * A TCP channel whose reads and writes go through one SSLEngine. Read work happens under readLock
 * and write work under writeLock, but both sides call closeOutbound and share closeState.
 */
public class TLSCommunicationChannel extends DefaultTCPCommunicationChannel {

	private static ESLLogger logger = ESLLogger.getLogger(TLSCommunicationChannel.class);
	/**
	 * Upper bound on queued data elements. write() silently drops new data when the queue already
	 * holds 10 entries. Close elements are added only after the queue has been cleared, so the
	 * bound does not stop them.
	 */
	private static final int QUEUE_LIMIT = 10; 
	/**
	 * Seconds added to a WrapFlushTask delay when the last flush wrote part of the pending bytes.
	 * For example, a delay of 3 becomes 4.
	 */
	private static final long PARTIAL_FLUSH_DELAY_ADDITION = 1;
	/**
	 * Seconds added to a WrapFlushTask delay when the last flush wrote nothing. For example, a
	 * delay of 3 becomes 5, so retries slow down faster than for partial flushes.
	 */
	private static final long NOTHING_FLUSHED_DELAY_ADDITION = 2;

	private SSLEngine sslEngine;
	/**
	 * Ciphertext read from the socket. Between reads it stays in write mode, and compact keeps any
	 * partial record at the front, so the next socket read appends to it.
	 */
	private ByteBuffer inboundRawDataBuffer;
	/**
	 * Decrypted application data produced by unwrap and read by the protocol strategy through
	 * getInboundDataBuffer. It uses little-endian order for multi-byte reads.
	 */
	private ByteBuffer inboundDataBuffer;
	/**
	 * Encrypted bytes waiting for the socket. It is kept in write mode, so position() is the count
	 * of bytes not yet sent.
	 */
	private ByteBuffer outboundRawDataBuffer;
	private final TLSCloseState closeState;
	/**
	 * Set once a flush has failed. From then on, wrap output is discarded instead of written, and
	 * CLOSED leads straight to a TCP close.
	 */
	private boolean gotIoError;
	/**
	 * Set when sending cannot continue. writeLogic then calls closeTCPOnly, and a later writeLogic
	 * call returns early once outbound is done.
	 */
	private boolean canCloseTcp;
	
	/**
	 * The client or server role is fixed before any buffer is sized. Client certificates are
	 * demanded only in server mode and only if the config asks for them. Buffer capacities come
	 * from the current session's application and packet sizes.
	 */
	public TLSCommunicationChannel(TCPCoreConfig config, TCPTLSMode tlsMode, SSLEngine newSslEngine) {
		super(config, IOLogicEndpoint.BUFFER, false);
		sslEngine = newSslEngine;
		sslEngine.setUseClientMode(tlsMode == TCPTLSMode.AS_CLIENT);
		if (!sslEngine.getUseClientMode()) {
			sslEngine.setNeedClientAuth(config.tlsVerifyClientCertificates());
		}
		inboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
		logger.info("InboundDataBufferSize = %d!", inboundDataBuffer.capacity());
		inboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		inboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
		logger.info("InboundRawDataBufferSize = %d!", inboundRawDataBuffer.capacity());
		// outboundDataBuffer is inherited plaintext staging. Queue elements are transferred into
		// it and innerWrap consumes from it, so it has the same size and byte order as the inbound
		// plaintext buffer.
		outboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
		outboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		outboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
		closeState = new TLSCloseState(this);
		gotIoError = false;
		canCloseTcp = false;
	}

    /**
     * Same setup as the other constructor, except that it adopts an existing SocketChannel through
     * the super constructor instead of the other super constructor.
     */
    public TLSCommunicationChannel(TCPCoreConfig config, TCPTLSMode tlsMode, SSLEngine newSslEngine, SocketChannel providedChannel) {
        super(config, providedChannel, IOLogicEndpoint.BUFFER, false);
        sslEngine = newSslEngine;
        sslEngine.setUseClientMode(tlsMode == TCPTLSMode.AS_CLIENT);
        if (!sslEngine.getUseClientMode()) {
            sslEngine.setNeedClientAuth(config.tlsVerifyClientCertificates());
        }
        inboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        logger.info("InboundDataBufferSize = %d!", inboundDataBuffer.capacity());
        inboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
        inboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
        logger.info("InboundRawDataBufferSize = %d!", inboundRawDataBuffer.capacity());
        outboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        outboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
        outboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
        closeState = new TLSCloseState(this);
        gotIoError = false;
        canCloseTcp = false;
    }
	
	/**
	 * Runs every pending delegated task synchronously on the calling I/O thread until the engine
	 * has none left. While status is NEED_TASK, the handshake cannot progress until these tasks
	 * run.
	 */
	private void executeDelegatedTasks() {
		Runnable task;
		while ((task = sslEngine.getDelegatedTask()) != null) {
			task.run();
		}
	}

	/**
	 * Expects a message with two %s slots, filled with the connection id and the handshake status
	 * name.
	 */
	private void simpleLogEntry(String message, String connIdStr, SSLEngineResult.HandshakeStatus hs) {
		if (logger.isDebugEnabled()) {
			logger.debug(message, connIdStr, hs.name());
		}
	}
	
	/**
	 * Returns whether read() should unwrap again from the same raw buffer without another socket
	 * read. bytesInRawDataBuffer is the byte count before unwrap. With 1000 bytes available and
	 * 600 consumed, 400 remain, so it returns true. NEED_WRAP and FINISHED submit a
	 * TriggerWrapTask, so the handshake output is produced on the write side under writeLock.
	 */
	private boolean processHandshakeForRead(SSLEngineResult result, int bytesInRawDataBuffer) {
		boolean continueProcessing = false;
		
		if (logger.isDebugEnabled()) {
			logger.debug("%s. ProcessHandshake: OP_TYPE = READ, OP_Status = %s, HS_Status = %s!", 
							   super.getConnectionIdStr(), result.getStatus().name(), result.getHandshakeStatus().name());
		}
			
		SSLEngineResult.HandshakeStatus hs = result.getHandshakeStatus();
		switch (hs) {
		// Once the delegated tasks finish, the engine can usually unwrap further, so the loop goes
		// round again.
		case NEED_TASK:
			executeDelegatedTasks();			
			continueProcessing = true;
			break;
		case NEED_UNWRAP:
			if (result.getStatus() == SSLEngineResult.Status.OK) {
				// Continues only if unconsumed bytes remain. If everything was consumed, the code
				// waits for more socket data.
				if (bytesInRawDataBuffer > result.bytesConsumed()) {
					continueProcessing = true;
				}
			} else if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
				simpleLogEntry("%s. %s got CLOSED on READ! No action taken!", super.getConnectionIdStr(), hs);
			} else if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
				simpleLogEntry("%s. %s got buffer underflow! No need to do anything!", super.getConnectionIdStr(), hs);
				bufferSizeMismatchForUnwrap(sslEngine.getSession());
			} else {
				simpleLogEntry("%s. %s got buffer overflow, should never happen!", super.getConnectionIdStr(), hs);
			}
			break;
		// Returns false, which stops unwrapping until the write side has sent its handshake
		// records and the peer replies.
		case NEED_WRAP:
			source.submit(new TriggerWrapTask(this));			
			break;
		// The handshake has just completed. Any remaining records may be application data, so
		// unwrapping continues, and a wrap is triggered once so the write side can proceed.
		case FINISHED:
			continueProcessing = true;
				source.submit(new TriggerWrapTask(this));
			break;
		// Follows the same leftover-bytes rule as NEED_UNWRAP. Underflow and overflow only log
		// size checks and return false, so processing resumes on the next read event.
		case NOT_HANDSHAKING:
			if (result.getStatus() == SSLEngineResult.Status.OK) {
				if (bytesInRawDataBuffer > result.bytesConsumed()) {
					continueProcessing = true;
				}
			} else if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
				bufferSizeMismatchForUnwrap(sslEngine.getSession());
			} else if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
				bufferSizeMismatchForUnwrap(sslEngine.getSession());
			}
			break;
		}
		
		return continueProcessing;
	}
	
	/**
	 * Passes decoded data to the protocol strategy. Exceptions from decoding are logged and
	 * swallowed, so a bad message neither aborts the unwrap loop nor triggers a close.
	 */
	private void readOnOk() {
		try {
			readLock.lock();
			protocolStrategy.readAndDecode(source);
		} catch (Exception e) {
			logger.logException(e);			
		} finally {
			readLock.unlock();
		}
		return;
	}
	
	/**
	 * Called when the selector reports data. An exception or end of stream leads to a
	 * read-triggered InternalCloseTask; otherwise OP_READ is registered again.
	 */
	@Override
	public void read() {
		// After an error has disabled reads, later read events are ignored until the close task
		// runs.
		if (closeState.isReadDisabled()) {
			return;
		}
		
		boolean exception = false;
		boolean readSuccesful = false;
		
		try {
			readLock.lock();

			int bytesRead = -1;
			
			// The outer loop keeps reading while the socket returns bytes, and stops on 0
			// (drained) or -1 (end of stream).
			do {
				// Returning here exits through finally but skips the tail of the method, so no
				// close task is submitted and OP_READ is not re-added.
				if (sslEngine.isInboundDone()) {
					return;
				}
				
				bytesRead = channel.read(inboundRawDataBuffer);
				
				do {	
					// flip switches the buffer to read mode, and limit then equals the bytes
					// available to unwrap.
					inboundRawDataBuffer.flip();
					
					int bytesInRawDataBuffer = inboundRawDataBuffer.limit();
					
					SSLEngineResult result = sslEngine.unwrap(inboundRawDataBuffer, inboundDataBuffer);
					
					if (logger.isDebugEnabled()) {
						logger.debug("%s. Unwrap - Consumed = %d, Produced = %d", getConnectionIdStr(), result.bytesConsumed(), result.bytesProduced());
					}
					
					// compact moves unconsumed bytes, such as an incomplete record, to the front
					// and returns the buffer to write mode for the next socket read.
					inboundRawDataBuffer.compact();
					
					if (logger.isDebugEnabled()) {
						logger.debug("%s. Unwrap - RawBufferRemaining = %d, BufferRemaining = %d", getConnectionIdStr(), inboundRawDataBuffer.remaining(), inboundDataBuffer.remaining());
					}
					
					// Any unwrap attempt counts as success, including underflow. Only end of
					// stream or an exception turns it into a close.
					readSuccesful = true;
					
					switch (result.getStatus()) {
					case OK: 
						readOnOk();
						break;
					case BUFFER_UNDERFLOW:
						bufferSizeMismatchForUnwrap(sslEngine.getSession());
						
						if (logger.isDebugEnabled()) {
							if (inboundRawDataBuffer.capacity() != sslEngine.getSession().getPacketBufferSize()) {
								logger.debug("%s. New requested packet Buffer Size = %d, old Size = %d!", super.getConnectionIdStr(), sslEngine.getSession().getPacketBufferSize(), inboundRawDataBuffer.capacity());
							} else {
								logger.debug("%s. Buffer underflow!", super.getConnectionIdStr());	
							}
						}
						break;
					case BUFFER_OVERFLOW:
						bufferSizeMismatchForUnwrap(sslEngine.getSession());
						
						if (logger.isDebugEnabled()) {
							if (inboundDataBuffer.capacity() != sslEngine.getSession().getApplicationBufferSize()) {
								logger.debug("%s. New requested app Buffer Size = %d, old Size = %d!", super.getConnectionIdStr(), sslEngine.getSession().getApplicationBufferSize(), inboundDataBuffer.capacity());
							} else {
								logger.debug("%s. Buffer overflow!", super.getConnectionIdStr());	
							}
						}
						break;
					case CLOSED:
						logger.debug("%s. Got CLOSED in Read: Initiated by = %s!", super.getConnectionIdStr(), closeState.getInitiatorStr());
						// Logs only. The branch shows whether closeState treats this CLOSED as the
						// first close coming from the peer, an expected answer to a local close,
						// or a repeat.
						if (closeState.initiateByRemote()) {
							logger.debug("%s. SSLEngine isInboundDone: assumed==true, actual==%b!", super.getConnectionIdStr(), sslEngine.isInboundDone());
						} else if (closeState.wasInitiatedByLocal()) {
							logger.debug("%s. Got optional CLOSED!", super.getConnectionIdStr());
						} else {
							logger.debug("%s. Got CLOSED by remote a second time!, Something is very wrong!", super.getConnectionIdStr());
						}
						break;
					default:
						break;
					}
					
				} while (processHandshakeForRead(result, bytesInRawDataBuffer));
				
			} while (bytesRead > 0);
			
			// On end of stream, closeInbound tells the engine that no more data will arrive. If
			// the peer's close_notify was never seen, closeInbound throws SSLException, which is
			// handled by the SSLException branch below.
			if (bytesRead == -1) {
				//End of stream reached.
				if (!sslEngine.isInboundDone()) {
					sslEngine.closeInbound();
					if (logger.isInfoEnabled()) {
						logger.info("%s. Called closeInbound!", super.getConnectionIdStr());
					}
				} else {
					if (logger.isInfoEnabled()) {
						logger.info("%s. End of stream inbound is done!", super.getConnectionIdStr());
					}
				}
				//-1 indicates that the read was not successful, because it was an end of stream.
				readSuccesful = false;
			}			
		} catch (SSLHandshakeException sslHandshakeException) {
			logger.warn("%s. Handshake with %s failed (%s)! Channel will be closed!", super.getConnectionIdStr(), getSource().getRemoteAddressStr(), sslHandshakeException.getMessage());
			logger.logExceptionIfDebugEnabled(sslHandshakeException);
			closeState.initiatedBySSLException();
			closeState.disableRead();
			exception = true;
		} catch (SSLException ssle) {
			logger.warn("%s. Got SSLException while reading from %s (%s)! Channel will be closed!", super.getConnectionIdStr(), getSource().getRemoteAddressStr(), ssle.getMessage());
			logger.logExceptionIfDebugEnabled(ssle);
			closeState.initiatedBySSLException();
			closeState.disableRead();
			exception = true;
		} catch (IOException ioe) {
			logger.warn("%s. Got IOException in read: %s", super.getConnectionIdStr(), ioe.getMessage());
			logger.logExceptionIfDebugEnabled(ioe);
			closeState.initiatedByIOException();
			closeState.disableRead();
			exception = true;
		} catch (Exception exc) {
			logger.error("%s. Got other Exception in read!", super.getConnectionIdStr());
			logger.logException(exc);
			closeState.initiatedByOtherException();
			closeState.disableRead();
			exception = true;
		} finally {
			readLock.unlock();
		}
	
		// Runs after readLock has been released, so the close task or the re-registration of
		// interest does not happen while the lock is held.
		if (exception) {
			if (logger.isDebugEnabled()) {
				logger.debug("%s. Inbound closed: %b!", super.getConnectionIdStr(), sslEngine.isInboundDone());
			}
			source.submit(InternalCloseTask.createReadTriggeredCloseTask(this));
		} else if (!readSuccesful) {
			if (logger.isDebugEnabled()) {
				logger.debug("%s. Submitting read triggerd close task because read was not successful!", super.getConnectionIdStr());					
			}
			source.submit(InternalCloseTask.createReadTriggeredCloseTask(this));
		} else {	
			// Only a read that went through without error and without end of stream refreshes the
			// activity timestamp that timeout logic can use.
			lastActivityTime = System.currentTimeMillis();
			
			if (logger.isDebugEnabled()) {
				if (protocolStrategy != null) {
					logger.debug("%s. Done read for AP-ID = %d!", super.getConnectionIdStr(), protocolStrategy.getApId());
				}
			}
			
			try {
				addInterestOp(SelectionKey.OP_READ);
			} catch (Exception e) {
				logger.logException(e);
			}
		}
	}
	
	/**
	 * Closes outbound, then wraps repeatedly to emit close_notify and any remaining handshake
	 * output, flushing after each wrap. With doNotWriteToChannel true, each flush discards the
	 * bytes instead of sending them. The loop never waits for a full socket, and a null wrap
	 * result ends it.
	 */
	private void immediateTLSClose(boolean doNotWriteToChannel) {
		ProcessForWriteContext writeContext = new ProcessForWriteContext(getConnectionIdStr());

		logger.debug("%s Starting immediateTLSClose with closeOutbound()", getConnectionIdStr());
		sslEngine.closeOutbound();
		do {
			writeContext.repeatWrapIn = false;
			writeContext.enResultIn = wrap();
			if (writeContext.enResultIn == null) {
				break;
			}
			writeContext.fResultIn = FlushResult.NOT_AVAILABLE;
			switch (writeContext.enResultIn.getStatus()) {
			case BUFFER_UNDERFLOW:
				bufferSizeMismatchForWrap(sslEngine.getSession());

				// On underflow, a flush is attempted only when encrypted bytes are pending.
				if (outboundRawDataBuffer.position() > 0) {
					writeContext.fResultIn = completeFlush(false, doNotWriteToChannel);
					writeContext.fResultIn = FlushResult.FULL_FLUSH;
				}
				break;
			case BUFFER_OVERFLOW:
				bufferSizeMismatchForWrap(sslEngine.getSession());

				// Whatever could not be written is dropped, and the flush is treated as full, so
				// the next wrap has room and the loop cannot stall on a busy socket.
				writeContext.fResultIn = completeFlush(false, doNotWriteToChannel);
				if (writeContext.fResultIn != FlushResult.FULL_FLUSH) {
					outboundRawDataBuffer.clear();
					writeContext.fResultIn = FlushResult.FULL_FLUSH;
				}
				break;
			case CLOSED:
				if (logger.isDebugEnabled()) {
					logger.debug("%s. Got CLOSED in immediateTLSClose(), initiated by %s! [outbound, inbound] done: [%b, %b]",
							super.getConnectionIdStr(), closeState.getInitiatorStr(), sslEngine.isOutboundDone(), sslEngine.isInboundDone());
				}
				completeFlush(false, doNotWriteToChannel);
				break;
			case OK:
				writeContext.fResultIn = completeFlush(false, doNotWriteToChannel);
				if (writeContext.fResultIn != FlushResult.FULL_FLUSH) {
					outboundRawDataBuffer.clear();
					writeContext.fResultIn = FlushResult.FULL_FLUSH;
				}
				writeContext.repeatWrapIn = false;
				break;
			default:
				break;
			}
		} while (processHandshakeForWrite(writeContext));
		
		if (logger.isDebugEnabled()) {
			logger.debug("%s. immediateTLSClose(), SSLEngine state; [outbound, inbound] done: [%b, %b]", 
						 super.getConnectionIdStr(), sslEngine.isOutboundDone(), sslEngine.isInboundDone());
		}
	}
	
	/**
	 * Flushes the outbound raw data buffer to the channel.
	 * 
	 * @param doOps
	 * 		true: flush and set/remove OP_WRITE depending on flush result.
	 * 		false: just try to flush.
	 * @param doNotWriteToChannel
	 * 		true: discard the buffered data instead of writing it.
	 * @return
	 * 		{@link FlushResult}
	 */
	private FlushResult completeFlush(boolean doOps, boolean doNotWriteToChannel) {
		// EXCEPTION remains the result only if the write throws.
		FlushResult retValue = FlushResult.EXCEPTION;
		
		try {
			int positionBefore = 0;
			// In discard mode, clear sets position to 0, so the outcome is always FULL_FLUSH
			// without touching the socket.
			if( doNotWriteToChannel) {
				outboundRawDataBuffer.clear();
				positionBefore = outboundRawDataBuffer.position();
			} else {
				// The position before writing is the pending byte count. A non-blocking write may
				// take only part of it, and compact leaves the unsent rest at the front.
				positionBefore = outboundRawDataBuffer.position();
				outboundRawDataBuffer.flip();
				channel.write(outboundRawDataBuffer);
					
				outboundRawDataBuffer.compact();
			}
				
			// Classifies the outcome. With 500 bytes pending, writing 500 leaves position 0
			// (FULL), writing 200 leaves 300 (PARTIAL), and writing 0 leaves 500 (NOTHING). With
			// doOps, OP_WRITE is registered while bytes remain, so the selector reports when the
			// socket can take more.
			if (outboundRawDataBuffer.position() == 0) {
				channelNotReadyToWrite = false;
				retValue = FlushResult.FULL_FLUSH;
				if (doOps) {
					removeInterestOp(SelectionKey.OP_WRITE);
				}
			} else if (positionBefore != outboundRawDataBuffer.position()) {
				channelNotReadyToWrite = true;
				retValue = FlushResult.PARTIAL_FLUSH;
				if (doOps) {
					addInterestOp(SelectionKey.OP_WRITE);
				}
			} else { // nothing flushed at all
				// channelNotReadyToWrite makes write() queue new data without running writeLogic
				// until a selector write event arrives.
				channelNotReadyToWrite = true;
				retValue = FlushResult.NOTHING_FLUSHED;
				if (doOps) {
					addInterestOp(SelectionKey.OP_WRITE);
				}
			}
		} catch (NotYetConnectedException nyce) {
			logger.error("%s. Tried to write to a channel that has not yet been connected.", super.getConnectionIdStr());
		} catch (IOException ioe) {
			// After an I/O failure, OP_WRITE is removed so the selector stops reporting write
			// readiness for a broken socket.
			channelNotReadyToWrite = false;
			if (doOps) {
				removeInterestOp(SelectionKey.OP_WRITE);
			}
			logger.logException(ioe);
		}
		
		if (logger.isDebugEnabled()) {
			if (retValue.isChannelFull() || retValue == FlushResult.EXCEPTION) {
				logger.debug("%s. Complete flush result: %s!", super.getConnectionIdStr(), retValue.name());
			}
		}
		
		return retValue;
	}
	
	/**
	 * Shorthand that always writes to the socket.
	 */
	private FlushResult completeFlush(boolean doOps) {
		return completeFlush(doOps, false);
	}
	
	/**
	 * Returns whether the caller should wrap again. It starts from repeatWrapIn, which both
	 * callers reset to false before each wrap. It can also set repeatQueueProcessingOut, so that
	 * writeLogic refills plaintext from the queue.
	 */
	private boolean processHandshakeForWrite(ProcessForWriteContext writeContext) {
		boolean repeatWrapResult = writeContext.repeatWrapIn;
		
		if (logger.isDebugEnabled()) {
			logger.debug(writeContext.toString());
		}
			
		SSLEngineResult.HandshakeStatus hs = writeContext.enResultIn.getHandshakeStatus();
		switch (hs) {
		// Runs delegated tasks but does not request another wrap by itself.
		case NEED_TASK:
			executeDelegatedTasks();
			break;
		// The engine now needs peer data, so the write side stops refilling and waits for read()
		// to trigger another wrap.
		case NEED_UNWRAP:
			writeContext.repeatQueueProcessingOut = false;
			break;
		// Handshake records are still owed. After OK or underflow it wraps again. After overflow
		// it wraps again only if the raw buffer was fully flushed; otherwise it waits for OP_WRITE
		// or a flush task.
		case NEED_WRAP:
			switch (writeContext.enResultIn.getStatus()) {
			case OK:
				//Next wrap now allowed, because HS not finished.
				repeatWrapResult = true;
				break;
			case BUFFER_OVERFLOW: 
				bufferSizeMismatchForWrap(sslEngine.getSession());
				
				repeatWrapResult = writeContext.fResultIn == FlushResult.FULL_FLUSH ? true : repeatWrapResult;
				break;
			case BUFFER_UNDERFLOW:
				bufferSizeMismatchForWrap(sslEngine.getSession());
				
				//Next wrap now allowed, because HS not finished.				
				repeatWrapResult = true;
				break;
			}
			break;
		// Right after the handshake, plaintext that waited in outboundDataBuffer is wrapped now,
		// and an unfinished queue is processed again.
		case FINISHED:
			if (outboundDataBuffer.position() > 0) {
				repeatWrapResult = true;
			}
			
			//If user data is still left in the queue, the queue processing is repeated.
			if (!writeContext.writeQueueCompletelyEmptyOfUserDataIn) {
				writeContext.repeatQueueProcessingOut = true;
			}			
			
			break;
		// Application data phase: another wrap follows only a full flush. An OK wrap that produced
		// no bytes leaves fResultIn as NOT_AVAILABLE in writeLogic, so the loop ends there.
		case NOT_HANDSHAKING:
			if (writeContext.enResultIn.getStatus() == SSLEngineResult.Status.OK || 
				writeContext.enResultIn.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
				//bufferSizeMismatchForWrap if buffer is larger than outbound buffer. If they have the same size, nothing happens.		
				bufferSizeMismatchForWrap(sslEngine.getSession());
				
				repeatWrapResult = writeContext.fResultIn == FlushResult.FULL_FLUSH ? true : repeatWrapResult;
			} else if (writeContext.enResultIn.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
				bufferSizeMismatchForWrap(sslEngine.getSession());
				
				// Underflow with queue data still waiting means outboundDataBuffer needs refilling
				// before the next wrap.
				if (!writeContext.writeQueueCompletelyEmptyOfUserDataIn) {
					writeContext.repeatQueueProcessingOut = true;
				} 
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("%s. Got %s with HS = %s!", super.getConnectionIdStr(), writeContext.enResultIn.getStatus().name(), writeContext.enResultIn.getHandshakeStatus().name());
				}
			}
			break;
		}
		
		return repeatWrapResult;
	}
	
	/**
	 * Flips outboundDataBuffer into read mode and wraps it into the raw buffer. The caller must
	 * compact afterwards to return the buffer to write mode, which wrap() does in finally.
	 */
	private SSLEngineResult innerWrap() throws SSLException {
		SSLEngineResult result = null;
		
		if (logger.isDebugEnabled()) {
			logger.debug("%s. HandshakeStatus before wrap: %s!", super.getConnectionIdStr(), sslEngine.getHandshakeStatus().name());
		}
	
		outboundDataBuffer.flip();
		result = sslEngine.wrap(outboundDataBuffer, outboundRawDataBuffer);
		
		if (logger.isDebugEnabled()) {
			logger.debug("%s. Wrap - Consumed = %d, Produced = %d!", super.getConnectionIdStr(), result.bytesConsumed(), result.bytesProduced());
		}
		
		return result;
	}
	
	/**
	 * Wraps once. If the engine throws, it closes outbound and retries once so the engine can
	 * still produce its closing output. It returns null only if both attempts fail, and callers
	 * treat null as the end of sending. compact runs after every attempt, even on exception.
	 */
	private SSLEngineResult wrap() {
		SSLEngineResult result = null;
		
		try {
			result = innerWrap();
		} catch (SSLException ssle) {
			logger.logException(ssle);
		} finally {
			outboundDataBuffer.compact();
			
			if (logger.isDebugEnabled()) {
				logger.debug("%s. Wrap - DataBufferRemaining = %d, RawDataBufferRemaining = %d!", super.getConnectionIdStr(), outboundDataBuffer.remaining(), outboundRawDataBuffer.remaining());
			}			
		}
				
		if (result == null) {
			try {
				logger.debug("%s closeOutbound() in wrap()",getConnectionIdStr() );
				sslEngine.closeOutbound();
				result = innerWrap();
			} catch (SSLException ssle) {
				logger.logException(ssle);
			} finally {
				outboundDataBuffer.compact();
				
				if (logger.isDebugEnabled()) {
					logger.debug("%s. Wrap - DataBufferRemaining = %d, RawDataBufferRemaining = %d!", super.getConnectionIdStr(), outboundDataBuffer.remaining(), outboundRawDataBuffer.remaining());
				}			
			}
		}
		
		return result;
	}
	
	/**
	 * Runs the outbound pipeline under writeLock, which every caller holds. The outer loop refills
	 * plaintext from the queue; the inner loop wraps, flushes and asks processHandshakeForWrite
	 * whether to continue. checkQueue false means only plaintext already in the buffer or
	 * handshake records are wrapped. wrapFlushTask and delayInSeconds carry the retry state of a
	 * WrapFlushTask.
	 */
	private void writeLogic(boolean checkQueue, boolean wrapFlushTask, long delayInSeconds) {
		ProcessForWriteContext writeContext = new ProcessForWriteContext(super.getConnectionIdStr());
		TCPWriteQueueElement element = null;
		writeContext.repeatQueueProcessingOut = false;

		do {
			writeContext.inOutterLoop();
			
			//Preprocess queue
			writeContext.writeQueueCompletelyEmptyOfUserDataIn = true;
			// Once outbound is done and TCP may close, nothing is left to send.
			if (sslEngine.isOutboundDone()) {
				if (canCloseTcp) {
					return;
				}
			} else {
				if (checkQueue) {
					// Transfers whole elements in order until one does not fit. That element stays
					// at the head, and clearing the flag stops an OK wrap from flushing yet and
					// requests another refill pass.
					while (!writeQueue.isEmpty()) {
						element = writeQueue.peek();

						if(element.isClose()) {
							element = writeQueue.remove();
							// Only a NORMAL close element closes outbound here. The code that
							// queues INTERNAL close elements already called closeOutbound when it
							// added them.
							if( element.getTaskLevel() == TCPTaskLevel.NORMAL) {
								logger.debug("%s. Closing outbound, received isClose() element!", super.getConnectionIdStr());
								sslEngine.closeOutbound();
							}							
							break;
						} else if (!element.transferTo(outboundDataBuffer)) {
							writeContext.writeQueueCompletelyEmptyOfUserDataIn = false;
							break;
						} else {
							writeQueue.remove();
						}
					}
				}
			}

			writeContext.repeatQueueProcessingOut = false;			
			innerWhile: do {
				writeContext.inInnerLoop();
				
				//Guard against endless looping: once the loop limits are reached, outbound is closed.
				if (writeContext.reachedLoopLimits()) {
					if (logger.isDebugEnabled()) {
						logger.debug("%s. repeatQueueProcessingOut = %b, repeatWrapIn = %b!", super.getConnectionIdStr(), writeContext.repeatQueueProcessingOut, writeContext.repeatWrapIn);
						logger.debug("%s. canCloseTcp = %b, writeQueueSize = %d!", super.getConnectionIdStr(), canCloseTcp, writeQueue.size());
						logger.debug("%s. OutboundDataBuffer: Pos = %d, Lim = %d, Cap = %d!", super.getConnectionIdStr(), outboundDataBuffer.position(), outboundDataBuffer.limit(), outboundDataBuffer.capacity());
						logger.debug("%s. OutboundRawDataBuffer: Pos = %d, Lim = %d, Cap = %d!", super.getConnectionIdStr(), outboundRawDataBuffer.position(), outboundRawDataBuffer.limit(), outboundRawDataBuffer.capacity());
						logger.debug("%s. IsOutboundDone = %b, IsInboundDone = %b!", super.getConnectionIdStr(), sslEngine.isOutboundDone(), sslEngine.isInboundDone());
					}
					
					// If outbound is already done when the limits trip, the connection gives up
					// and closes TCP. Otherwise outbound is closed and the limits are reset, so
					// the following rounds can send close_notify.
					if (sslEngine.isOutboundDone()) {
						logger.debug("%s. Closing outbound due to reaching loop limits!", super.getConnectionIdStr());
						writeContext.repeatQueueProcessingOut = false;
						writeContext.repeatWrapIn = false;
						
						sslEngine.closeOutbound();
						
						canCloseTcp = true;
						break innerWhile;
					} else {
						logger.debug("%s. Closing outbound due to reaching loop limits and reseting limits!", super.getConnectionIdStr());
						sslEngine.closeOutbound();
						
						writeContext.resetLoopLimits();
					}					
				}
				
				// After the peer has closed inbound, outbound is closed as well, so the next wrap
				// produces the closing output.
				if (sslEngine.isInboundDone()) {
					if (logger.isDebugEnabled()) {
						logger.debug("%s. Detected that inbound is done in write, closing outbound!", super.getConnectionIdStr());
					}
					sslEngine.closeOutbound();
				}
				
				writeContext.repeatWrapIn = false;
				
				writeContext.enResultIn = wrap();
				// Both wrap attempts failed, so nothing more can be sent.
				if (writeContext.enResultIn == null) {
					canCloseTcp = true;
					break innerWhile;
				}
				
				writeContext.fResultIn = FlushResult.NOT_AVAILABLE;
				switch (writeContext.enResultIn.getStatus()) {
				// A flush that is full or that left the channel full lets sending continue. Any
				// other flush result is handled as an I/O failure: pending bytes are dropped and
				// outbound is closed.
				case BUFFER_UNDERFLOW:
					bufferSizeMismatchForWrap(sslEngine.getSession());
					if (!gotIoError) {
						if (outboundRawDataBuffer.position() > 0) {
							if (logger.isDebugEnabled()) {
								logger.debug("%s. Doing flush in buffer underflow situation (if buffer not empty).", super.getConnectionIdStr());
							}
							
							writeContext.fResultIn = completeFlush(true);
							if ((writeContext.fResultIn == FlushResult.FULL_FLUSH) || writeContext.fResultIn.isChannelFull()) {
								//This case can also result in partial flush. In that case the sending of bytes should simply continue.
								break;
							}
							
							closeState.initiatedByIOException();
							outboundRawDataBuffer.clear();
							gotIoError = true;
							writeContext.fResultIn = FlushResult.FULL_FLUSH;
							
							logger.debug("%s. Closing outbound due to %s!", super.getConnectionIdStr(), "BUFFER_UNDERFLOW");
							sslEngine.closeOutbound();
						}
					}
					break;
				// The raw buffer has no room, so it is flushed first. If the socket stays full,
				// closeState decides on a retry. During a WrapFlushTask retry, the delay grows
				// until it reaches the configured limit. With a limit of 10 and a delay of 9, a
				// nothing-flushed retry is scheduled at 11, and the next call at 11 drops the
				// pending bytes.
				case BUFFER_OVERFLOW:
					bufferSizeMismatchForWrap(sslEngine.getSession());
					
					if (!gotIoError) {
						writeContext.fResultIn = completeFlush(true);
						if (writeContext.fResultIn == FlushResult.EXCEPTION) {
							outboundRawDataBuffer.clear();
							gotIoError = true;
							writeContext.fResultIn = FlushResult.FULL_FLUSH;
							
							logger.debug("%s. Closing outbound due to %s!", super.getConnectionIdStr(), "BUFFER_OVERFLOW");
							sslEngine.closeOutbound();
							closeState.initiatedByIOException();
						} else if (writeContext.fResultIn.isChannelFull()) {							
							TLSCloseState.TimeoutCloseState temp = closeState.doTimeoutCloseLogic();
							if (temp == TLSCloseState.TimeoutCloseState.TIMEOUT_RECEIVED) {
								source.getCore().submit(new WrapFlushTask(this));
							} else if ((temp == TLSCloseState.TimeoutCloseState.FLUSH_TASK_TRIGGERED) && wrapFlushTask) {
								if (delayInSeconds < flushTaskDelayLimitInSeconds()) {
									long newDelayInSeconds = delayInSeconds;
									newDelayInSeconds += (writeContext.fResultIn == FlushResult.PARTIAL_FLUSH) ?
											partialFlushDelayAdditionInSeconds() : nothingFlushedDelayAdditionInSeconds();
									source.getCore().submit(new WrapFlushTask(this, newDelayInSeconds));
								} else {
									//Delay limit reached without a sufficient flush. Now clear the buffer.
									outboundRawDataBuffer.clear();
									writeContext.fResultIn = FlushResult.FULL_FLUSH;
								}
							}
						}
					} else {
						outboundRawDataBuffer.clear();
						writeContext.fResultIn = FlushResult.FULL_FLUSH;
					}
					break;
				// The engine has finished outbound. A full flush allows the TCP close. A full
				// channel only needs a FlushTask, since nothing new must be wrapped. A failed
				// flush marks an I/O error and closes TCP.
				case CLOSED:
					if (logger.isDebugEnabled()) {
						logger.error("%s. Got CLOSED at wrap, initiated by %s! [outbound, inbound] done: [%b, %b]",
								super.getConnectionIdStr(), closeState.getInitiatorStr(), sslEngine.isOutboundDone(), sslEngine.isInboundDone());
					}
					
					if (!gotIoError) {
						writeContext.fResultIn = completeFlush(true);
						if (writeContext.fResultIn == FlushResult.FULL_FLUSH) {
							canCloseTcp = true;
						} else if (writeContext.fResultIn.isChannelFull()) {
							TLSCloseState.TimeoutCloseState temp = closeState.doTimeoutCloseLogic();
							if (temp == TLSCloseState.TimeoutCloseState.TIMEOUT_RECEIVED) {
								source.getCore().submit(new FlushTask(this));
							} else if ((temp == TLSCloseState.TimeoutCloseState.FLUSH_TASK_TRIGGERED) && wrapFlushTask) {
								source.getCore().submit(new FlushTask(this));
							}
						} else {
							closeState.initiatedByIOException();
							gotIoError = true;
							canCloseTcp = true;
						}
					} else {
						canCloseTcp = true;
					}			
					break;
				// The existing comment gives the rule. Flushing also needs bytes produced, and
				// after an I/O error the output is dropped.
				case OK:
					// Check if everything has been wrapped, if not we can't flush
					// yet as we don't have a full packet
					if (writeContext.writeQueueCompletelyEmptyOfUserDataIn) {
						if (!gotIoError) {
							if (writeContext.enResultIn.bytesProduced() > 0) {
								writeContext.fResultIn = completeFlush(true);
								if (writeContext.fResultIn == FlushResult.EXCEPTION) {
									outboundRawDataBuffer.clear();
									gotIoError = true;
									writeContext.fResultIn = FlushResult.FULL_FLUSH;
									
									logger.debug("%s. Closing outbound due to %s!", super.getConnectionIdStr(), "OK");
									sslEngine.closeOutbound();
								}
							}
						} else {
							outboundRawDataBuffer.clear();
							writeContext.fResultIn = FlushResult.FULL_FLUSH;
						}			
					} else {
						writeContext.repeatQueueProcessingOut = true;
					}
					break;
					default:
					break;
				}
				
				// A false result ends the inner loop. The outer loop runs again only if
				// repeatQueueProcessingOut was set.
				if (!processHandshakeForWrite(writeContext)) {
					break innerWhile;
				}
			} while (true);
			
			// Closes only the TCP socket and stops queue processing, since no more TLS output can
			// be sent.
			if (canCloseTcp) {
				//Sending cannot continue, close the TCP connection.
				writeContext.repeatQueueProcessingOut = false;
				
				closeTCPOnly();
				if (logger.isDebugEnabled()) {
					logger.debug("%s. In writeLogic(...), also closed TCP [outbound, inbound] done: [%b, %b]", 
							 super.getConnectionIdStr(), sslEngine.isOutboundDone(), sslEngine.isInboundDone());
				}
			}
		} while (writeContext.repeatQueueProcessingOut);
	}
	
	/**
	 * Only logs when the session packet size exceeds the buffer capacity. Nothing in this class
	 * reallocates the buffers after construction.
	 */
	private void bufferSizeMismatchForWrap(SSLSession session) {
		if (session.getPacketBufferSize() > outboundRawDataBuffer.capacity()) {
			logger.debug("Max TLS packet size exceds current outbound raw buffer size [MAX, CURRENT] = [%d, %d]", session.getPacketBufferSize(), outboundRawDataBuffer.capacity());
		}
	}
	
	/**
	 * Only logs, for both inbound buffers, when the session sizes exceed their capacities. The
	 * buffers keep their constructor sizes.
	 */
	private void bufferSizeMismatchForUnwrap(SSLSession session) {
		if (session.getPacketBufferSize() > inboundRawDataBuffer.capacity()) {
			logger.debug("Max TLS packet size exceds current inbound raw buffer size [MAX, CURRENT] = [%d, %d]", session.getPacketBufferSize(), inboundRawDataBuffer.capacity());
		}
		
		if (session.getApplicationBufferSize() > inboundDataBuffer.capacity()) {
			logger.debug("Max APP packet size exceds current inbound buffer size [MAX, CURRENT] = [%d, %d]", session.getApplicationBufferSize(), inboundDataBuffer.capacity());
		}
	}
	
	/**
	 * An application close drops queued data and queues a NORMAL close element, so outbound closes
	 * when writeLogic reaches it. A read-triggered close also queues an element, but closes
	 * outbound immediately. Both record in closeState that a close arrived, so write() stops
	 * accepting data.
	 */
	private void specialWriteSituationHandling(SpecialWriteSituation specialSituation) {
		if (specialSituation == SpecialWriteSituation.APPLICATION_TRIGGERED_CLOSE) {
			writeQueue.clear();
			writeQueue.add(new CloseWriteQueueElement(TCPTaskLevel.NORMAL));
			closeState.receivedNotTimeoutTriggeredClose();
		} else if (specialSituation == SpecialWriteSituation.READ_TRIGGERED_CLOSE) {
			writeQueue.clear();
			writeQueue.add(new CloseWriteQueueElement(TCPTaskLevel.INTERNAL));
			logger.debug("%s closeOutbound() in specialWriteSituationHandling = %s", getConnectionIdStr(), specialSituation.name());
			sslEngine.closeOutbound();
			closeState.receivedNotTimeoutTriggeredClose();
		}
		
		if (logger.isDebugEnabled()) {
			if (specialSituation != SpecialWriteSituation.NONE) {
				logger.debug("%s. Received: %s!", super.getConnectionIdStr(), specialSituation);
			}
		}
	}
	
	/**
	 * Entry point for sends, close requests and selector write events, all handled under
	 * writeLock. Exceptions are logged, not rethrown.
	 */
	@Override
	protected void write(byte[] dataArray, int dataLengthInBytes, boolean isTriggeredBySelectorWriteEvent, SpecialWriteSituation specialSituation) {		
		try {
			writeLock.lock();

			// If outbound is done and the channel is closed, the call is dropped. If it is not
			// closed, processing continues so remaining output can still be flushed.
			if (sslEngine.isOutboundDone()) {
				if (logger.isDebugEnabled()) {
					logger.debug("%s. Write call but Outbound is done!", super.getConnectionIdStr());
				}
				if (isClosed()) {
					return;
				}
			}

			if (logger.isDebugEnabled()) {
				if (writeQueue.size() > 1) {
					logger.debug("%s. WriteQueueSize = %d.", super.getConnectionIdStr(), writeQueue.size());
				}
				
				if (channelNotReadyToWrite) {
					logger.debug("%s. channelNotReadyToWrite = true, isTriggeredBySelectorWriteEvent = %b", super.getConnectionIdStr(), isTriggeredBySelectorWriteEvent);
				}
			}
			
			// A timeout close overrides everything: it drops queued data, closes outbound and runs
			// writeLogic at once.
			if (specialSituation == SpecialWriteSituation.TIMEOUT_TRIGGERED_CLOSE) {
				if (logger.isDebugEnabled()) {
					logger.debug("%s. closeOutbound(), received: %s!", super.getConnectionIdStr(), specialSituation);
				}
				writeQueue.clear();
				writeQueue.add(new CloseWriteQueueElement(TCPTaskLevel.INTERNAL));
				sslEngine.closeOutbound();
				
				closeState.receivedTimeoutClose();
				writeLogic(true, false, 0);
			} else if (!closeState.alreadyReceivedNotTimeoutTriggeredClose()) {
				// When the socket can take data, or the selector has just reported that it can,
				// the data or close request is queued and writeLogic runs. Otherwise the request
				// is only queued, and OP_WRITE later drives the send.
				if (!channelNotReadyToWrite || isTriggeredBySelectorWriteEvent) {
					if (dataArray != null) {
						if (writeQueue.size() < QUEUE_LIMIT) {
							writeQueue.add(new TCPDefaultWriteQueueElement(dataArray, dataLengthInBytes));
						}
					} else {
						specialWriteSituationHandling(specialSituation);
					}
					writeLogic(true, false, 0);
				} else {
					if (specialSituation == SpecialWriteSituation.NONE) {
						if (writeQueue.size() < QUEUE_LIMIT) {
							writeQueue.add(new TCPDefaultWriteQueueElement(dataArray, dataLengthInBytes));
						}
					} else {
						specialWriteSituationHandling(specialSituation);
						if (logger.isDebugEnabled()) {
							logger.debug("%s. Cannot do write logic for some reason!", super.getConnectionIdStr());
						}						
					}
				}
			} else if (isTriggeredBySelectorWriteEvent) {
				writeLogic(true, false, 0);
			}
		} catch (Exception e) {
			logger.logException(e);
		} finally {
			writeLock.unlock();
		}
	}
	 
	/**
	 * If outbound is still open, it submits the matching close task. If outbound is already done,
	 * only a timeout close is submitted, so a timeout can still finish a close that is already
	 * under way.
	 */
	private void initiateCloseAndSendNotify(boolean timeoutClose) {
		if (!sslEngine.isOutboundDone()) {
			InternalCloseTask ict = (timeoutClose) ? InternalCloseTask.createTimeoutTriggeredCloseTask(this) :
											  InternalCloseTask.createAppTriggeredCloseTask(this);
			source.getCore().submit(ict);
			if (logger.isDebugEnabled()) {
				logger.debug("%s. Submiting internal task %s!", super.getConnectionIdStr(), ict);
			}
		} else if (timeoutClose) {
			InternalCloseTask ict = InternalCloseTask.createTimeoutTriggeredCloseTask(this);
			source.getCore().submit(ict);
			if (logger.isDebugEnabled()) {
				logger.debug("%s. Submiting internal task %s!", super.getConnectionIdStr(), ict);	
			}				
		}
	}
	
	/**
	 * Proceeds when closeState accepts a local initiation. Otherwise a timeout close goes ahead
	 * only if closeState agrees to trigger the timeout.
	 */
	public void initiateCloseTLSLogic(boolean timeoutClose) {
		if (closeState.initiateByLocal()) {
			initiateCloseAndSendNotify(timeoutClose);
		} else if (timeoutClose && closeState.triggerTimeout()) {
			initiateCloseAndSendNotify(true);
		}
	}
	
	@Override
	public ByteBuffer getInboundDataBuffer() {
		return inboundDataBuffer;
	}

	/**
	 * Entry point for TriggerWrapTask, which read-side handshake processing submits. It wraps
	 * without taking queue elements, so it sends handshake records and any plaintext already
	 * staged.
	 */
	public void triggerSSLEngineWrap() {
		try {
			writeLock.lock();
			writeLogic(false, false, 0);
		} finally {
			writeLock.unlock();
		}
	}
	
	@Override
	void internalShutdownOperation() {
		// Takes the timeout path of the close logic.
		initiateCloseTLSLogic(true);
	}

	@Override
	public void shutdownOperation() {
		// Takes the application-close path of the close logic.
		initiateCloseTLSLogic(false);
	}
	
	@Override
	public void closeTLSIgnoreTcp(boolean doNotWriteToChannel) {
		// Runs immediateTLSClose without taking writeLock.
		immediateTLSClose(doNotWriteToChannel);
	}

	@Override
	public void closeTCPOnly() {
		super.closeTCPOnly();
	}
		
	/**
	 * Writes pending encrypted bytes without wrapping and without changing OP_WRITE. It returns
	 * NOT_AVAILABLE only if completeFlush is never reached.
	 */
	@Override
	public FlushResult flush() {
		FlushResult result = FlushResult.NOT_AVAILABLE;
		
		try {
			writeLock.lock();
			result = completeFlush(false);
		} finally {
			writeLock.unlock();
		}
		
		return result;
	}

	/**
	 * Retry entry used with the current delay. It does not take queue elements, and passing true
	 * lets the overflow branch reschedule with a larger delay or drop the bytes.
	 */
	public void wrapFlush(long currentDelayInSeconds) {
		try {
			writeLock.lock();
			writeLogic(false, true, currentDelayInSeconds);
		} finally {
			writeLock.unlock();
		}
	}
	
	/**
	 * Reads the starting delay from the core configuration. Nothing in this class calls it.
	 */
	public long flushTaskInitialDelayInSeconds() {
		return source.getCore().getConfig().getFlushTaskInitialDelayInSeconds();
	}
	
	/**
	 * Upper bound checked in writeLogic before another WrapFlushTask is scheduled.
	 */
	public long flushTaskDelayLimitInSeconds() {
		return source.getCore().getConfig().getFlushTaskDelayLimitInSeconds();
	}
	
	public long partialFlushDelayAdditionInSeconds() {
		return PARTIAL_FLUSH_DELAY_ADDITION;
	}

	public long nothingFlushedDelayAdditionInSeconds() {
		return NOTHING_FLUSHED_DELAY_ADDITION;
	}
	
	@Override
	public boolean isTLSUsed() {
		return true;
	}

}
