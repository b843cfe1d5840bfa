/*
 * Runs TLS over a non-blocking TCP socket with an SSLEngine, turning raw socket bytes into
 * decrypted application data and queued application data into encrypted records. read() fills
 * inboundRawDataBuffer from the channel and unwraps it into inboundDataBuffer, passing OK results
 * to protocolStrategy; processHandshakeForRead decides whether to keep unwrapping. write() and the
 * wrap triggers feed writeLogic, which moves writeQueue elements into outboundDataBuffer, wraps
 * them into outboundRawDataBuffer and writes them out through completeFlush.
 * processHandshakeForWrite decides whether to wrap again. Reading runs under readLock and every
 * write path under writeLock. Closing is coordinated through TLSCloseState, the gotIoError and
 * canCloseTcp flags, and InternalCloseTask, FlushTask and WrapFlushTask submitted to the core.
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

public class TLSCommunicationChannel extends DefaultTCPCommunicationChannel {

    private static ESLLogger logger = ESLLogger.getLogger(TLSCommunicationChannel.class);

    /**
     * write() adds a data element only while writeQueue holds fewer than 10 elements; once it
     * holds 10 or more, the data of that call is not queued.
     */
    private static final int QUEUE_LIMIT = 10;
    /**
     * Seconds added to the WrapFlushTask delay when the last flush wrote part of the pending
     * records; returned by partialFlushDelayAdditionInSeconds().
     */
    private static final long PARTIAL_FLUSH_DELAY_ADDITION = 1;
    /**
     * Seconds added to the WrapFlushTask delay when the last flush wrote nothing; the larger step
     * backs off faster on a stalled socket.
     */
    private static final long NOTHING_FLUSHED_DELAY_ADDITION = 2;


    /**
     * Engine set to client or server mode in the constructor; every wrap and unwrap of this
     * channel goes through it.
     */
    private SSLEngine sslEngine;

    /**
     * Encrypted bytes read from the socket, kept in write mode between calls; compact() after each
     * unwrap keeps an incomplete record at the front so the next channel.read appends to it.
     */
    private ByteBuffer inboundRawDataBuffer;
    /**
     * Destination of unwrap, sized to the session's application buffer size; little-endian order
     * applies to multi-byte gets and puts done on it; handed out by getInboundDataBuffer().
     */
    private ByteBuffer inboundDataBuffer;

    /**
     * Records produced by wrap that still wait for the socket, kept in write mode; a position
     * above 0 means unsent bytes remain.
     */
    private ByteBuffer outboundRawDataBuffer;

    /**
     * Tracks who started the close (local, remote, timeout, exception), whether reads are
     * disabled, and decides on the timeout and retry steps used by read, writeLogic and
     * initiateCloseTLSLogic.
     */
    private final TLSCloseState closeState;

    // triggered by flush
    private boolean gotIoError;
    // triggered by wrap
    private boolean canCloseTcp;


    /**
     * Creates the superclass with the BUFFER endpoint, sets the engine's mode from tlsMode, and
     * allocates the four TLS buffers from the engine session's packet and application sizes. The
     * superclass field outboundDataBuffer is replaced here.
     */
    public TLSCommunicationChannel(TCPCoreConfig config, TCPTLSMode tlsMode, SSLEngine newSslEngine) {
        super(config, IOLogicEndpoint.BUFFER, false);
        this.sslEngine = newSslEngine;

        // Only server mode uses the config to decide whether a client certificate is required;
        // client mode leaves the engine's auth settings alone.
        sslEngine.setUseClientMode(tlsMode == TCPTLSMode.AS_CLIENT);
        if (!sslEngine.getUseClientMode()) {
            sslEngine.setNeedClientAuth(config.isClientVerificationRequired());
        }

        // Sizes come from the session available before the handshake; the buffers are not resized
        // later, and the underflow and overflow branches in read only log a differing size.
        inboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        logger.info("InboundDataBufferSize = %d!", inboundDataBuffer.capacity());
        inboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        inboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
        logger.info("InboundRawDataBufferSize = %d!", inboundRawDataBuffer.capacity());

        outboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        outboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        outboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());

        // The close state gets a reference back to this channel before any read or write can run.
        this.closeState = new TLSCloseState(this);

        // Both flags start false; once set true, no code here sets them back.
        gotIoError = false;
        canCloseTcp = false;
    }

    /**
     * Same engine and buffer setup as the other constructor, but the superclass wraps the given,
     * already existing SocketChannel.
     */
    public TLSCommunicationChannel(TCPCoreConfig config, TCPTLSMode tlsMode, SSLEngine newSslEngine,
                                   SocketChannel providedChannel) {
        super(config, providedChannel, IOLogicEndpoint.BUFFER, false);
        this.sslEngine = newSslEngine;
        sslEngine.setUseClientMode(tlsMode == TCPTLSMode.AS_CLIENT);
        if (!sslEngine.getUseClientMode()) {
            sslEngine.setNeedClientAuth(config.isClientVerificationRequired());
        }

        inboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        logger.info("InboundDataBufferSize = %d!", inboundDataBuffer.capacity());
        inboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        inboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());
        logger.info("InboundRawDataBufferSize = %d!", inboundRawDataBuffer.capacity());

        outboundDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getApplicationBufferSize());
        outboundDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        outboundRawDataBuffer = ByteBuffer.allocate(sslEngine.getSession().getPacketBufferSize());

        this.closeState = new TLSCloseState(this);

        gotIoError = false;
        canCloseTcp = false;
    }

    /**
     * Runs the engine's delegated tasks one after another on the calling thread until
     * getDelegatedTask returns null, so the engine can go on with the handshake right after this
     * call.
     */
    private void executeDelegatedTasks() {
        Runnable task;
        while ((task = sslEngine.getDelegatedTask()) != null) {
            task.run();
        }
    }


    /**
     * Formats the message only when debug logging is on, with the connection id and the handshake
     * status name as its two arguments.
     */
    private void simpleLogEntry(String message, String connIdStr, SSLEngineResult.HandshakeStatus hs) {
        if (logger.isDebugEnabled()) {
            logger.debug(message, connIdStr, hs.name());
        }
    }


    /**
     * Tells read's inner unwrap loop whether to unwrap again on the same raw buffer. Example: 100
     * raw bytes, and unwrap returns OK with NEED_UNWRAP after consuming 60; then 100 > 60 gives
     * true and the remaining 40 are unwrapped. If all 100 were consumed, it returns false and the
     * outer loop reads the socket again.
     */
    private boolean processHandshakeForRead(SSLEngineResult result, int bytesInRawDataBuffer) {

        boolean continueProcessing = false;

        if (logger.isDebugEnabled()) {
            logger.debug("%s ProcessHandshake: OP_TYPE = READ, OP_Status = %s, HS_Status = %s!",
                    super.getConnectionIdStr(), result.getStatus().name(),
                    result.getHandshakeStatus().name());
        }

        SSLEngineResult.HandshakeStatus hs = result.getHandshakeStatus();

        switch (hs) {
            // After the delegated tasks finish the engine can take more input, so unwrapping goes
            // on whatever the status was.
            case NEED_TASK:
                executeDelegatedTasks();
                continueProcessing = true;
                break;
            case NEED_UNWRAP:

                // CLOSED, BUFFER_UNDERFLOW and BUFFER_OVERFLOW only log and return false, so the
                // outer loop either reads more socket data or ends.
                if (result.getStatus() == SSLEngineResult.Status.OK) {
                    if (bytesInRawDataBuffer > result.bytesConsumed()) {
                        continueProcessing = true;
                    }
                } else if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                    simpleLogEntry("%s %s got CLOSED on READ! No action taken!",
                            super.getConnectionIdStr(), hs);
                } else if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    simpleLogEntry("%s %s got buffer underflow! No need to do anything!",
                            super.getConnectionIdStr(), hs);
                } else {
                    simpleLogEntry("%s %s got buffer overflow, should never happen!",
                            super.getConnectionIdStr(), hs);
                }

                break;
            // The engine wants to send handshake data; wrapping is handed to a TriggerWrapTask on
            // source rather than done on the read path, and the unwrap loop stops.
            case NEED_WRAP:
                // needs to wrap
                source.submit(new TriggerWrapTask(this));

                break;
            // The handshake just completed; unwrapping continues because application data may
            // already follow in the raw buffer, and a wrap trigger is also submitted.
            case FINISHED:

                continueProcessing = true;

                source.submit(new TriggerWrapTask(this));

                break;
            // Normal application data: the loop repeats only on OK with unconsumed bytes left;
            // other statuses end it.
            case NOT_HANDSHAKING:
                if (result.getStatus() == SSLEngineResult.Status.OK) {
                    if (bytesInRawDataBuffer > result.bytesConsumed()) {
                        // more data
                        continueProcessing = true;
                    }
                }
                break;
            default:
                break;
        }

        return continueProcessing;
    }


    /**
     * Called from read() while readLock is already held; it hands decoding of the newly unwrapped
     * data to protocolStrategy. Any exception from decoding is logged here and does not end the
     * read.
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
    }


    /**
     * Returns at once when closeState has disabled reading. The outer loop reads the socket until
     * read() returns 0 or -1, and the inner loop unwraps while processHandshakeForRead asks for
     * it. After the lock is released, an exception or a failed read submits a read-triggered
     * InternalCloseTask; a good read stamps lastActivityTime and re-adds OP_READ.
     */
    @Override
    public void read() {

        if (closeState.isReadDisabled()) {
            return;
        }

        // Becomes true after the first unwrap call of any status, and is forced back to false on
        // end of stream.
        boolean readSuccesful = false;
        boolean exception = false;

        try {

            readLock.lock();

            int bytesRead = -1;

            do {


                // An early return here still unlocks in finally but skips everything after the
                // try, so no close task is submitted and OP_READ is not re-added.
                if (sslEngine.isInboundDone()) {
                    return;
                }


                // READ LOOP

                // read all there is

                // process with unwrap
                bytesRead = channel.read(inboundRawDataBuffer);


                // After flip the position is 0, so the limit equals the number of buffered raw
                // bytes; it is kept for comparison with bytesConsumed in processHandshakeForRead.
                int bytesInRawDataBuffer;
                SSLEngineResult result;


                do {

                    // Switches the buffer from write mode (after channel.read or the previous
                    // compact) to read mode for unwrap.
                    inboundRawDataBuffer.flip();

                    bytesInRawDataBuffer = inboundRawDataBuffer.limit();

                    // process with unwrap after flip

                    result = sslEngine.unwrap(inboundRawDataBuffer, inboundDataBuffer);


                    if (logger.isDebugEnabled()) {
                        if (result.bytesConsumed() > 0 || result.bytesProduced() > 0) {
                            logger.debug("%s Unwrap - Consumed = %d, Produced = %d!",
                                    getConnectionIdStr(), result.bytesConsumed(), result.bytesProduced());
                        }
                    }


                    // Moves the unconsumed bytes to the front and returns to write mode. Example:
                    // 100 bytes with 60 consumed leaves 40 bytes at positions 0 to 39 and position
                    // 40.
                    inboundRawDataBuffer.compact();


                    readSuccesful = true;

                    switch (result.getStatus()) {
                        // An incomplete record: only logged; processHandshakeForRead then returns
                        // false, and the outer loop reads more socket data if the last read got
                        // any.
                        case BUFFER_UNDERFLOW:


                            if (logger.isDebugEnabled()) {
                                if (inboundRawDataBuffer.capacity() != sslEngine.getSession().getPacketBufferSize()) {
                                    logger.debug("New requested packet Buffer Size = %d, old Size = %d!",
                                            sslEngine.getSession().getPacketBufferSize(),
                                            inboundRawDataBuffer.capacity());
                                } else {
                                    logger.debug("Buffer underflow!");
                                }
                            }


                            break;
                        // No room in inboundDataBuffer: only logged, no buffer is reallocated
                        // here.
                        case BUFFER_OVERFLOW:

                            if (logger.isDebugEnabled()) {
                                if (inboundDataBuffer.capacity() != sslEngine.getSession().getApplicationBufferSize()) {
                                    logger.debug("New requested app Buffer Size = %d, old Size = %d!",
                                            sslEngine.getSession().getApplicationBufferSize(),
                                            inboundDataBuffer.capacity());
                                } else {
                                    logger.debug("Buffer overflow!");
                                }
                            }


                            break;
                        // The engine's inbound side reports closed. initiateByRemote() marks a
                        // first, remote-started close; a close already started locally is
                        // expected; any other case is logged as a repeated remote close.
                        case CLOSED:

                            logger.debug("%s Got CLOSED in Read: Initiated by = %s!",
                                    super.getConnectionIdStr(), closeState.getInitiatorStr());

                            if (closeState.initiateByRemote()) {
                                logger.debug("%s SSLEngine isInboundDone: assumed==true, actual==%b!",
                                        super.getConnectionIdStr(), sslEngine.isInboundDone());
                            } else if (closeState.wasInitiatedByLocal()) {
                                logger.debug("%s Got optional CLOSED!", super.getConnectionIdStr());
                            } else {
                                logger.debug(
                                        "%s Got CLOSED by remote a second time!, Something is very wrong!",
                                        super.getConnectionIdStr());
                            }


                            break;
                        // Decrypted bytes were produced, so decoding runs at once, before the next
                        // unwrap writes into inboundDataBuffer again.
                        case OK:
                            readOnOk();
                            break;
                        default:
                            break;
                    }

                } while (processHandshakeForRead(result, bytesInRawDataBuffer));


            } while (bytesRead > 0);


            // End of stream: the engine is told that no more inbound data will come, and the read
            // counts as failed, so a read-triggered close task follows even though unwraps ran.
            if (bytesRead == -1) {
                if (!sslEngine.isInboundDone()) {
                    sslEngine.closeInbound();

                    if (logger.isInfoEnabled()) {
                        logger.info("%s Called closeInbound!", super.getConnectionIdStr());
                    }
                } else {
                    if (logger.isInfoEnabled()) {
                        logger.info("%s End of stream inbound is done!", super.getConnectionIdStr());
                    }
                }
                readSuccesful = false;
            }



        } catch (SSLException ssle) {

            // A TLS error: the close is recorded as caused by an SSL exception and reading is
            // disabled, so later read() calls return at once.
            logger.error("%s Got SSLException in read! Channel will be closed!", super.getConnectionIdStr());
            logger.logException(ssle);

            closeState.initiatedBySSLException();
            closeState.disableRead();

            exception = true;

        } catch (IOException ioe) {

            // Socket errors are logged at info level and handled like the other exceptions:
            // initiator recorded, reads disabled, close task submitted.
            logger.info("%s Got IOException in read!", super.getConnectionIdStr());
            logger.logException(ioe);

            closeState.initiatedByIOException();
            closeState.disableRead();

            exception = true;

        } catch (Exception e) {

            logger.error("%s Got other Exception in read!", super.getConnectionIdStr());

            logger.logException(e);


            closeState.initiatedByOtherException();
            closeState.disableRead();

            exception = true;

        } finally {
            readLock.unlock();
        }


        // Runs after readLock is released, so the close task is only queued here and does not run
        // under the read lock.
        if (exception) {

            if (logger.isDebugEnabled()) {
                logger.debug("%s Inbound closed: %b!", super.getConnectionIdStr(), sslEngine.isInboundDone());
            }


            source.submit(InternalCloseTask.createReadTriggeredCloseTask(this));

        } else if (!readSuccesful) {

            if (logger.isDebugEnabled()) {
                logger.debug("%s Submitting read triggerd close task because read was not successful!",
                        super.getConnectionIdStr());
            }

            source.submit(InternalCloseTask.createReadTriggeredCloseTask(this));

        } else {

            // Only a read with at least one unwrap and no end of stream reaches here; an error
            // while re-adding OP_READ is logged and not passed on.
            lastActivityTime = System.currentTimeMillis();

            if (logger.isDebugEnabled()) {
                if (protocolStrategy != null) {
                    logger.debug("%s Done read for AP-ID = %d!",
                            super.getConnectionIdStr(), protocolStrategy.getApId());
                }
            }

            // try adding the interestOp
            try {
                addInterestOp(SelectionKey.OP_READ);
            } catch (Exception e) {
                logger.logException(e);
            }

        }


    }


    /**
     * Immediately wraps the TLS close.
     *
     * @param doNotWriteToChannel specifies whether to remove the generated TLS data from the outbound buffer or not
     */
    private void immediateTLSClose(final boolean doNotWriteToChannel) {

        // Closes the engine's outbound side and wraps until processHandshakeForWrite stops,
        // producing the TLS close records. Any flush that is not complete is replaced by clearing
        // outboundRawDataBuffer and treating it as FULL_FLUSH, so the loop never waits for the
        // socket. With doNotWriteToChannel true, completeFlush discards the records instead of
        // sending them.
        ProcessForWriteContext writeContext = new ProcessForWriteContext();

        sslEngine.closeOutbound();


        do {

            writeContext.repeatWrapIn = false;

            writeContext.enResultIn = wrap();
            // Both wrap attempts threw, so there is nothing to flush and the loop ends.
            if (writeContext.enResultIn == null) {
                break;
            }

            // Reset for each pass so processHandshakeForWrite sees NOT_AVAILABLE when no flush
            // happened.
            writeContext.fResultIn = FlushResult.NOT_AVAILABLE;


            switch (writeContext.enResultIn.getStatus()) {
                case OK:
                    // something was wrapped and we do a flush
                    writeContext.fResultIn = completeFlush(false, doNotWriteToChannel);
                    // Bytes the socket did not take are dropped, so the next wrap starts from an
                    // empty raw buffer.
                    if (writeContext.fResultIn != FlushResult.FULL_FLUSH) {
                        outboundRawDataBuffer.clear();
                        writeContext.fResultIn = FlushResult.FULL_FLUSH;
                    }

                    writeContext.repeatWrapIn = false;

                    break;
                // Pending bytes are flushed once, and the result is forced to FULL_FLUSH whatever
                // completeFlush returned.
                case BUFFER_UNDERFLOW:

                    // complete flush, then wrap again (fullwrap)
                    if (outboundRawDataBuffer.position() > 0) {
                        // flush
                        writeContext.fResultIn = completeFlush(false, doNotWriteToChannel);
                        writeContext.fResultIn = FlushResult.FULL_FLUSH;
                    }
                    break;
                // The raw buffer was too small for the record; after a flush any remainder is
                // dropped so the next wrap has room.
                case BUFFER_OVERFLOW:
                    // try flushing
                    writeContext.fResultIn = completeFlush(false, doNotWriteToChannel);

                    if (writeContext.fResultIn != FlushResult.FULL_FLUSH) {
                        outboundRawDataBuffer.clear();
                        writeContext.fResultIn = FlushResult.FULL_FLUSH;
                    }

                    break;
                // The close record is final; it is flushed once without checking the result.
                // processHandshakeForWrite returns false for CLOSED under NEED_UNWRAP, NEED_WRAP
                // and NOT_HANDSHAKING, ending the loop.
                case CLOSED:

                    if (logger.isDebugEnabled()) {
                        logger.debug(
                                "%s Got CLOSED in immediateTLSClose(), initiated by %s! " +
                                        "[outbound, inbound] done: [%b, %b]",
                                super.getConnectionIdStr(),
                                closeState.getInitiatorStr(),
                                sslEngine.isOutboundDone(),
                                sslEngine.isInboundDone());
                    }

                    completeFlush(false, doNotWriteToChannel);

                    break;
            }

        } while (processHandshakeForWrite(writeContext));


        if (logger.isDebugEnabled()) {
            logger.debug("%s immediateTLSClose(), SSLEngine state; [outbound, inbound] done: [%b, %b]",
                    super.getConnectionIdStr(), sslEngine.isOutboundDone(),
                    sslEngine.isInboundDone());
        }

    }


    /**
     * Writes outboundRawDataBuffer to the channel and sorts the outcome by how far the position
     * moved. Example: 300 bytes pending and the socket takes 120, so compact leaves 180; 300 !=
     * 180 gives PARTIAL_FLUSH. If it takes 0, 300 == 300 gives NOTHING_FLUSHED. With doOps true,
     * OP_WRITE interest follows the outcome; channelNotReadyToWrite is updated in every case
     * except NotYetConnectedException.
     */
    private FlushResult completeFlush(boolean doOps, final boolean doNotWriteToChannel) {

        FlushResult retValue;
        // Stays EXCEPTION only when the write throws NotYetConnectedException or an IOException
        // before the outcome is sorted.
        retValue = FlushResult.EXCEPTION;

        try {

            int positionBefore = 0;

            if (doNotWriteToChannel) {

                // Discarding mode: after clear() the position is 0, so the result is always
                // FULL_FLUSH.
                outboundRawDataBuffer.clear(); // forget that

                positionBefore = outboundRawDataBuffer.position();

            } else {

                positionBefore = outboundRawDataBuffer.position();

                // Read mode for channel.write; the compact below moves unsent bytes to the front
                // and restores write mode.
                outboundRawDataBuffer.flip();

                // write to channel
                channel.write(outboundRawDataBuffer);

                outboundRawDataBuffer.compact();
            }


            // Everything sent: the channel counts as writable again and, with doOps, OP_WRITE
            // interest is dropped so the selector stops reporting writability.
            if (outboundRawDataBuffer.position() == 0) {
                //everything flushed

                channelNotReadyToWrite = false;
                retValue = FlushResult.FULL_FLUSH;

                if (doOps) {
                    removeInterestOp(SelectionKey.OP_WRITE);
                }

            } else if (positionBefore != outboundRawDataBuffer.position()) {

                // Some bytes stay: the channel is marked not ready and, with doOps, OP_WRITE is
                // registered so the selector reports when the socket can take more.
                channelNotReadyToWrite = true;
                retValue = FlushResult.PARTIAL_FLUSH;

                if (doOps) {
                    addInterestOp(SelectionKey.OP_WRITE);
                }

            } else {
                // nothing flushed
                channelNotReadyToWrite = true;
                retValue = FlushResult.NOTHING_FLUSHED;

                if (doOps) {
                    addInterestOp(SelectionKey.OP_WRITE);
                }
            }
        } catch (NotYetConnectedException nyce) {
            logger.error(
                    "%s Tried to write to a channel that has not yet been connected.",
                    super.getConnectionIdStr());
        } catch (IOException ioe) {
            // After a socket error, the not-ready flag and OP_WRITE are cleared; the caller gets
            // EXCEPTION and stops sending.
            channelNotReadyToWrite = false;

            if (doOps) {
                removeInterestOp(SelectionKey.OP_WRITE);
            }

            logger.logException(ioe);
        }

        if (logger.isDebugEnabled()) {
            // Logged only for results that report a full channel or an exception; FULL_FLUSH is
            // not logged here.
            if (retValue.isChannelFull() || retValue == FlushResult.EXCEPTION) {
                logger.debug("%s Complete flush result: %s!", super.getConnectionIdStr(),
                        retValue.name());
            }
        }

        return retValue;
    }


    /**
     * Flushes to the channel for real; doOps chooses whether OP_WRITE interest is changed.
     */
    private FlushResult completeFlush(boolean doOps) {
        return completeFlush(doOps, false);
    }


    /**
     * Decides whether the wrap loop runs again, starting from repeatWrapIn, which both callers set
     * to false before each wrap. As a side effect it may set repeatQueueProcessingOut for
     * writeLogic's outer loop. It reads the wrap result, the flush result and whether the queue
     * was fully drained.
     */
    private boolean processHandshakeForWrite(ProcessForWriteContext writeContext) {

        boolean repeatWrapResult = writeContext.repeatWrapIn;

        if (logger.isDebugEnabled()) {
            logger.debug("%s " + writeContext.toString(), super.getConnectionIdStr());
        }


        switch (writeContext.enResultIn.getHandshakeStatus()) {
            // The tasks run, but repeatWrapResult stays as the caller left it (false), so this
            // wrap loop ends.
            case NEED_TASK:
                // delegated tasks are run synchronously
                executeDelegatedTasks();
                break;
            // The engine needs peer data; both loops stop, and the handshake continues on the read
            // path.
            case NEED_UNWRAP:
                // do unwrap!

                writeContext.repeatQueueProcessingOut = false;
                break;
            // OK and underflow wrap again at once; overflow wraps again only after a full flush.
            // Example: overflow and a partial flush return false, so the output waits for OP_WRITE
            // or a WrapFlushTask.
            case NEED_WRAP:

                switch (writeContext.enResultIn.getStatus()) {
                    case OK:
                        repeatWrapResult = true;
                        break;
                    case BUFFER_UNDERFLOW:
                        repeatWrapResult = true;
                        break;
                    case BUFFER_OVERFLOW:
                        // repeat only if the flush was complete
                        repeatWrapResult = writeContext.fResultIn == FlushResult.FULL_FLUSH ? true : repeatWrapResult;
                        break;
                    default:
                        break;
                }

                break;
            // Unwrapped plaintext left in outboundDataBuffer (position above 0 after compact)
            // needs another wrap, and queue data that did not fit needs another outer pass.
            case FINISHED:

                // maybe something still in the buffer
                if (outboundDataBuffer.position() > 0) {
                    repeatWrapResult = true;
                }

                if (!writeContext.writeQueueCompletelyEmptyOfUserDataIn) {
                    // will rather be returned by the query loop
                    writeContext.repeatQueueProcessingOut = true;
                }


                break;
            // OK or overflow wraps again only after a full flush. Example: after OK and a full
            // flush, the next wrap of an empty buffer produces 0 bytes, so no flush runs,
            // fResultIn stays NOT_AVAILABLE and the loop ends.
            case NOT_HANDSHAKING:

                if (writeContext.enResultIn.getStatus() == SSLEngineResult.Status.OK ||
                        writeContext.enResultIn.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {


                    // repeat only if the flush was complete
                    repeatWrapResult = writeContext.fResultIn == FlushResult.FULL_FLUSH ? true : repeatWrapResult;


                } else if (writeContext.enResultIn.getStatus() ==
                        SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                    // do nothing, but continueProcessing

                    if (!writeContext.writeQueueCompletelyEmptyOfUserDataIn) {
                        // will rather be returned by the query loop
                        writeContext.repeatQueueProcessingOut = true;
                    }

                } else {
                    if (logger.isInfoEnabled()) {
                        logger.info("%s Got %s with HS = %s!",
                                super.getConnectionIdStr(), writeContext.enResultIn.getStatus().name(),
                                writeContext.enResultIn.getHandshakeStatus().name());
                    }
                }

                break;
            default:
                break;
        }

        return repeatWrapResult;

    }


    /**
     * Flips outboundDataBuffer to read mode and wraps it into outboundRawDataBuffer; the caller
     * must compact the buffer afterwards to get back to write mode, which wrap() does in finally.
     * An empty buffer is allowed and lets the engine emit handshake or close records.
     */
    private SSLEngineResult innerWrap() throws SSLException {

        SSLEngineResult result = null;

        if (logger.isInfoEnabled()) {
            logger.info("%s HandshakeStatus before wrap: %s!",
                    super.getConnectionIdStr(), sslEngine.getHandshakeStatus().name());
        }

        outboundDataBuffer.flip();

        // either wrap 0 or whatever is in there
        result = sslEngine.wrap(outboundDataBuffer, outboundRawDataBuffer);


        if (logger.isDebugEnabled()) {
            if (result.bytesConsumed() > 0 || result.bytesProduced() > 0) {
                logger.debug("%s Wrap - Consumed = %d, Produced = %d!",
                        super.getConnectionIdStr(), result.bytesConsumed(), result.bytesProduced());
            }
        }

        return result;
    }


    /**
     * Up to two wrap attempts. If the first throws SSLException, the outbound side is closed and
     * the wrap is tried again, so the engine can still produce its closing records. Returns null
     * when both attempts throw; both callers treat null as the end of wrapping.
     */
    private SSLEngineResult wrap() {


        SSLEngineResult result = null;

        try {

            result = innerWrap();

        } catch (SSLException ssle) {
            logger.logException(ssle);
        } finally {

            // Runs even when wrap threw, returning the buffer to write mode with the unconsumed
            // plaintext at the front.
            outboundDataBuffer.compact();
        }

        // second attempt
        if (result == null) {

            try {

                sslEngine.closeOutbound();

                result = innerWrap();

            } catch (SSLException ssle) {
                logger.logException(ssle);
            } finally {
                outboundDataBuffer.compact();
            }
        }

        return result;
    }


    /**
     * Core send loop, called only with writeLock held. checkQueue moves writeQueue elements into
     * outboundDataBuffer before wrapping. wrapFlushTask and delayInSeconds are set when called
     * from wrapFlush and control whether a retry is rescheduled with a longer delay. The outer
     * loop repeats while repeatQueueProcessingOut is set, and ends early once canCloseTcp closes
     * the socket.
     */
    private void writeLogic(boolean checkQueue, boolean wrapFlushTask, final long delayInSeconds) {

        ProcessForWriteContext writeContext = new ProcessForWriteContext();
        writeContext.repeatQueueProcessingOut = false;


        do {

            // The queue counts as drained until an element does not fit into outboundDataBuffer.
            writeContext.writeQueueCompletelyEmptyOfUserDataIn = true;


            // With outbound done the queue is skipped; if TCP may not be closed yet, the wrap loop
            // still runs to flush the remaining close records.
            if (sslEngine.isOutboundDone()) {
                if (canCloseTcp) {
                    return;
                }
            } else if (checkQueue) {
                while (!writeQueue.isEmpty()) {

                    TCPWriteQueueElement element = writeQueue.peek();

                    // A close element stops the transfer. A NORMAL-level close closes the engine's
                    // outbound side here; INTERNAL elements come from paths that have already
                    // called closeOutbound or decided not to.
                    if (element.isClose()) {
                        // a close element carries no data
                        element = writeQueue.remove();

                        if (element.getTaskLevel() == TCPTaskLevel.NORMAL) {
                            sslEngine.closeOutbound();
                        }

                        break;
                    } else {
                        // transferTo returning false leaves the element at the head for the next
                        // outer pass; the flag then keeps the OK branch from flushing until the
                        // queue is drained.
                        if (!element.transferTo(outboundDataBuffer)) {
                            writeContext.writeQueueCompletelyEmptyOfUserDataIn = false;
                            break;
                        } else {
                            // everything was transferred
                            writeQueue.remove();
                        }
                    }

                }
            }


            writeContext.repeatQueueProcessingOut = false;


            do {

                writeContext.repeatWrapIn = false;

                writeContext.enResultIn = wrap();
                // Both wrap attempts failed, so TCP is closed at the end of this pass.
                if (writeContext.enResultIn == null) {
                    // treated as a fatal error for the wrap
                    canCloseTcp = true;
                    break;
                }

                writeContext.fResultIn = FlushResult.NOT_AVAILABLE;


                switch (writeContext.enResultIn.getStatus()) {
                    case OK:

                        if (writeContext.writeQueueCompletelyEmptyOfUserDataIn) {

                            // With a working socket, only passes that produced bytes are flushed.
                            // A flush exception drops the pending bytes, sets gotIoError and
                            // closes the engine's outbound side, so later wraps only produce close
                            // records.
                            if (!gotIoError) {

                                if (writeContext.enResultIn.bytesProduced() > 0) {
                                    writeContext.fResultIn = completeFlush(true);
                                    if (writeContext.fResultIn == FlushResult.EXCEPTION) {
                                        // failed!
                                        // no more wrap in the future!
                                        outboundRawDataBuffer.clear(); // ignore data
                                        gotIoError = true;
                                        writeContext.fResultIn = FlushResult.FULL_FLUSH;
                                        sslEngine.closeOutbound();
                                    }
                                }

                            } else {
                                // discard all output
                                outboundRawDataBuffer.clear();
                                writeContext.fResultIn = FlushResult.FULL_FLUSH;
                            }


                        } else {
                            // Wrapped bytes stay in outboundRawDataBuffer; the outer loop
                            // transfers the next chunk of the queue first, and overflow flushes
                            // when the raw buffer fills.
                            writeContext.repeatQueueProcessingOut = true;
                        }


                        break;
                    case BUFFER_UNDERFLOW:

                        // Pending bytes are flushed; a result that is neither FULL_FLUSH nor a
                        // full channel is handled as a socket error, and sending stops.
                        if (!gotIoError) {
                            if (outboundRawDataBuffer.position() > 0) {
                                // flush
                                if (logger.isDebugEnabled()) {
                                    logger.debug(
                                            "%s Doing flush in buffer underflow situation (if buffer not empty).",
                                            super.getConnectionIdStr());
                                }
                                writeContext.fResultIn = completeFlush(true);

                                if (writeContext.fResultIn != FlushResult.FULL_FLUSH &&
                                        !writeContext.fResultIn.isChannelFull()) {
                                    closeState.initiatedByIOException();
                                    // failed!
                                    // no more wrap in the future!
                                    outboundRawDataBuffer.clear(); // ignore data
                                    gotIoError = true;
                                    writeContext.fResultIn = FlushResult.FULL_FLUSH;
                                    sslEngine.closeOutbound();
                                }
                            }
                        }


                        break;
                    case BUFFER_OVERFLOW:


                        // The raw buffer has no room for the next record, so a flush is tried
                        // first. On a full channel, closeState.doTimeoutCloseLogic picks the step:
                        // after a timeout a WrapFlushTask is submitted. On a retry from wrapFlush,
                        // the delay grows. Example: delay 3 with a limit of 10 becomes 4 after a
                        // partial flush or 5 after nothing was flushed. At or above the limit, the
                        // pending bytes are dropped.
                        if (!gotIoError) {

                            // try flushing
                            writeContext.fResultIn = completeFlush(true);

                            if (writeContext.fResultIn == FlushResult.EXCEPTION) {
                                // failed!
                                // no more wrap in the future!

                                outboundRawDataBuffer.clear(); // ignore data
                                gotIoError = true;
                                writeContext.fResultIn = FlushResult.FULL_FLUSH;
                                sslEngine.closeOutbound();
                                closeState.initiatedByIOException();

                            } else if (writeContext.fResultIn.isChannelFull()) {

                                // The TLSCloseState answer is checked only for the two listed
                                // values; for any other value no retry task is submitted.
                                final TLSCloseState.TimeoutCloseState temp = closeState.doTimeoutCloseLogic();

                                if (temp == TLSCloseState.TimeoutCloseState.TIMEOUT_RECEIVED) {
                                    source.getCore().submit(new WrapFlushTask(this));
                                } else if (temp ==
                                        TLSCloseState.TimeoutCloseState.FLUSH_TASK_TRIGGERED) {

                                    if (wrapFlushTask) {
                                        if (delayInSeconds < flushTaskDelayLimitInSeconds()) {
                                            long newDelayInSeconds = delayInSeconds;

                                            newDelayInSeconds += writeContext.fResultIn == FlushResult.PARTIAL_FLUSH ?
                                                    partialFlushDelayAdditionInSeconds() :
                                                    nothingFlushedDelayAdditionInSeconds();
                                            source.getCore().submit(new WrapFlushTask(this, newDelayInSeconds));
                                        } else {
                                            // delay limit reached, give up on the pending data
                                            outboundRawDataBuffer.clear(); // ignore data
                                            writeContext.fResultIn = FlushResult.FULL_FLUSH;
                                        }
                                    }
                                }

                            }

                        } else {
                            // discard all output
                            outboundRawDataBuffer.clear();
                            writeContext.fResultIn = FlushResult.FULL_FLUSH;
                        }

                        break;
                    case CLOSED:

                        if (logger.isDebugEnabled()) {
                            logger.error("%s Got CLOSED at wrap, initiated by %s! " +
                                            "[outbound, inbound] done: [%b, %b]",
                                    super.getConnectionIdStr(),
                                    closeState.getInitiatorStr(),
                                    sslEngine.isOutboundDone(),
                                    sslEngine.isInboundDone());
                        }


                        // The final close records are flushed. A full flush allows TCP to close; a
                        // full channel gets a FlushTask to finish the send; any other result
                        // counts as a socket error and TCP is closed anyway.
                        if (!gotIoError) {


                            writeContext.fResultIn = completeFlush(true);

                            if (writeContext.fResultIn == FlushResult.FULL_FLUSH) {

                                canCloseTcp = true;

                            } else if (writeContext.fResultIn.isChannelFull()) {

                                final TLSCloseState.TimeoutCloseState temp = closeState.doTimeoutCloseLogic();

                                if (temp == TLSCloseState.TimeoutCloseState.TIMEOUT_RECEIVED) {
                                    source.getCore().submit(new FlushTask(this));
                                } else if (temp ==
                                        TLSCloseState.TimeoutCloseState.FLUSH_TASK_TRIGGERED) {

                                    if (wrapFlushTask) {
                                        source.getCore().submit(new FlushTask(this));
                                    }
                                }


                            } else {
                                closeState.initiatedByIOException();
                                gotIoError = true;

                                canCloseTcp = true;

                            }

                        } else {

                            // no flush
                            canCloseTcp = true;

                        }


                        break;
                    default:
                        break;
                }

            } while (processHandshakeForWrite(writeContext));


            // always close TCP when TLS is done
            if (canCloseTcp) {

                // Closing TCP ends the outer loop, even if queue data is left.
                writeContext.repeatQueueProcessingOut = false;

                closeTCPOnly();


                if (logger.isDebugEnabled()) {
                    logger.debug(
                            "%s In writeLogic(...), also closed TCP [outbound, inbound] done: [%b, %b]",
                            super.getConnectionIdStr(), sslEngine.isOutboundDone(),
                            sslEngine.isInboundDone());
                }
            }


        } while (writeContext.repeatQueueProcessingOut);

    }


    /**
     * Turns a close request into a queue change. An application close clears the queue and adds a
     * NORMAL close element, so closeOutbound runs once writeLogic reaches it. A read-triggered
     * close adds an INTERNAL element and closes outbound now unless the engine's inbound side is
     * done. Both mark the first non-timeout close in closeState, after which write() runs
     * writeLogic only on selector write events.
     */
    private void specialWriteSituationHandling(SpecialWriteSituation specialSituation) {

        // counts as FIRST received close!
        if (specialSituation == SpecialWriteSituation.APPLICATION_TRIGGERED_CLOSE) {

            writeQueue.clear();

            writeQueue.add(
                    new CloseWriteQueueElement(TCPTaskLevel.NORMAL)); // execute normal case

            closeState.receivedNotTimeoutTriggeredClose();
        } else if (specialSituation == SpecialWriteSituation.READ_TRIGGERED_CLOSE) {

            writeQueue.clear(); // clear all and put close on top!. A few writes could be skipped but thats no problem


            writeQueue.add(
                    new CloseWriteQueueElement(TCPTaskLevel.INTERNAL));

            // close this one first before wrap
            if (!sslEngine.isInboundDone()) {
                sslEngine.closeOutbound();
            }

            closeState.receivedNotTimeoutTriggeredClose();
        }


        if (logger.isDebugEnabled()) {

            if (specialSituation != SpecialWriteSituation.NONE) {
                logger.debug("%s Received: %s!", super.getConnectionIdStr(), specialSituation);
            }

        }
    }


    /**
     * Runs under writeLock and ignores the call once the engine's outbound side is done. A timeout
     * close always runs writeLogic. Before any close request, data or a close is queued, and
     * writeLogic runs unless the channel is waiting for OP_WRITE and this call is not a selector
     * event. After a close request, only selector write events run writeLogic. Exceptions are
     * logged and not passed on.
     */
    @Override
    protected void write(final byte[] dataArray, final int dataLengthInBytes,
                         final boolean isTriggeredBySelectorWriteEvent,
                         final SpecialWriteSituation specialSituation) {

        try {

            writeLock.lock();

            if (sslEngine.isOutboundDone()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("%s Write call but Outbound is done!", super.getConnectionIdStr());
                }
                return;
            }


            if (logger.isDebugEnabled()) {
                if (writeQueue.size() > 1) {
                    logger.debug("%s WriteQueueSize = %d.",
                            super.getConnectionIdStr(), writeQueue.size());

                }
                if (channelNotReadyToWrite) {
                    logger.debug("%s channelNotReadyToWrite = true, isTriggeredBySelectorWriteEvent = %b",
                            super.getConnectionIdStr(), isTriggeredBySelectorWriteEvent);
                }
            }


            // A timeout close replaces the whole queue, closes the outbound side at once and runs
            // writeLogic whatever the channel's readiness.
            if (specialSituation == SpecialWriteSituation.TIMEOUT_TRIGGERED_CLOSE) {

                if (logger.isDebugEnabled()) {
                    logger.debug("%s Received: %s!", super.getConnectionIdStr(), specialSituation);
                }


                writeQueue.clear();
                // counts as SECOND received close (from local instance)
                writeQueue.add(
                        new CloseWriteQueueElement(TCPTaskLevel.INTERNAL));
                sslEngine.closeOutbound();
                closeState.receivedTimeoutClose();

                writeLogic(true, false, 0);

            } else if (!closeState.alreadyReceivedNotTimeoutTriggeredClose()) {


                // no write for TLS if it not the selector write event
                if (channelNotReadyToWrite && !isTriggeredBySelectorWriteEvent) {

                    // While the channel waits for OP_WRITE, plain data is only queued; the
                    // selector write event later drains it through writeLogic.
                    if (specialSituation == SpecialWriteSituation.NONE) {

                        if (writeQueue.size() < QUEUE_LIMIT) {
                            writeQueue.add(
                                    new TCPDefaultWriteQueueElement(dataArray,
                                            dataLengthInBytes)); // push attempt (only data without close)
                        }

                    } else {

                        specialWriteSituationHandling(specialSituation);

                        if (logger.isDebugEnabled()) {
                            logger.debug("%s Cannot do write logic for some reason!",
                                    super.getConnectionIdStr());
                        }

                    }

                } else {


                    // A non-null array is data; null stands for a close request. With NONE, a null
                    // array only triggers writeLogic.
                    if (dataArray != null) {

                        if (writeQueue.size() < QUEUE_LIMIT) {
                            writeQueue.add(
                                    new TCPDefaultWriteQueueElement(dataArray, dataLengthInBytes));
                        }
                    } else {

                        // SITUATION FOR CLOSE
                        specialWriteSituationHandling(specialSituation);

                    }


                    writeLogic(true, false, 0);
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
     * Submits an InternalCloseTask to the core: the timeout or application variant while the
     * engine's outbound side is open; once it is done, only a timeout task, and an application
     * close submits nothing.
     */
    private void initiateCloseAndSendNotify(final boolean timeoutClose) {


        if (!sslEngine.isOutboundDone()) {

            InternalCloseTask ict;

            if (timeoutClose) {

                ict = InternalCloseTask.createTimeoutTriggeredCloseTask(this);
                source.getCore().submit(ict);

            } else {

                ict = InternalCloseTask.createAppTriggeredCloseTask(this);
                source.getCore().submit(ict);

            }

            if (logger.isDebugEnabled()) {
                logger.debug("%s Submiting internal task %s!",
                        super.getConnectionIdStr(), ict);
            }

        } else {

            // outbound already done, only a timeout close task is submitted

            if (timeoutClose) {

                InternalCloseTask ict = InternalCloseTask.createTimeoutTriggeredCloseTask(this);
                source.getCore().submit(ict);

                if (logger.isDebugEnabled()) {
                    logger.debug("%s Submiting internal task %s!",
                            super.getConnectionIdStr(), ict);
                }

            }

        }

    }


    /**
     * The first local close always submits a task. Later calls submit one only for a timeout, and
     * only when closeState.triggerTimeout() allows it, so a repeated application close does
     * nothing.
     */
    public void initiateCloseTLSLogic(final boolean timeoutClose) {

        if (closeState.initiateByLocal()) {

            initiateCloseAndSendNotify(timeoutClose);

        } else if (timeoutClose) {
            if (closeState.triggerTimeout()) {

                initiateCloseAndSendNotify(true);
            }
        }

    }


    /**
     * The buffer that unwrap fills; its contents change on each read pass.
     */
    @Override
    public ByteBuffer getInboundDataBuffer() {
        return inboundDataBuffer;
    }

    /**
     * Runs the wrap loop without draining writeQueue, under writeLock, so pending handshake or
     * close records get produced and flushed.
     */
    public void triggerSSLEngineWrap() {
        try {
            writeLock.lock();

            writeLogic(false, false, 0);

        } finally {
            writeLock.unlock();
        }
    }


    /**
     * The internal shutdown goes through the timeout close path.
     */
    @Override
    void internalShutdownOperation() {
        initiateCloseTLSLogic(true);
    }

    /**
     * The public shutdown goes through the application close path.
     */
    @Override
    public void shutdownOperation() {
        initiateCloseTLSLogic(false);
    }


    /**
     * Produces the TLS close records without closing the TCP socket; with doNotWriteToChannel
     * true, the records are discarded instead of sent.
     */
    @Override
    public void closeTLSIgnoreTcp(final boolean doNotWriteToChannel) {
        immediateTLSClose(doNotWriteToChannel);
    }


    @Override
    public void closeTCPOnly() {
        super.closeTCPOnly();
    }

    /**
     * Flushes the pending records under writeLock without changing OP_WRITE interest.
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
     * Entry point for delayed retries: runs the wrap loop with retry scheduling on, and
     * currentDelayInSeconds is the delay the next reschedule grows from.
     */
    public void wrapFlush(final long currentDelayInSeconds) {
        try {
            writeLock.lock();

            writeLogic(false, true, currentDelayInSeconds);

        } finally {
            writeLock.unlock();
        }
    }


    /**
     * Read from the core's configuration on each call, like the delay limit below.
     */
    public long flushTaskInitialDelayInSeconds() {
        return source.getCore().getConfig().getFlushTaskInitialDelayInSeconds();
    }

    public long flushTaskDelayLimitInSeconds() {
        return source.getCore().getConfig().getFlushTaskDelayLimitInSeconds();
    }

    public long partialFlushDelayAdditionInSeconds() {
        return PARTIAL_FLUSH_DELAY_ADDITION;
    }

    public long nothingFlushedDelayAdditionInSeconds() {
        return NOTHING_FLUSHED_DELAY_ADDITION;
    }


    /**
     * Always true for this channel, unlike the plain TCP base.
     */
    @Override
    public boolean isTLSUsed() {
        return true;
    }

}
