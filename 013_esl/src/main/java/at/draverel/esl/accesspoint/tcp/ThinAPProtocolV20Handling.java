/*
 * Decodes the byte stream of one TCP source as ThinAP v2.0, first as CRLF-delimited text packets
 * and, after switchToBinary, as binary packets framed by a 4-byte little-endian length.
 * readAndDecode picks the input path: it either reads the channel into inputBuffer or drains the
 * channel's inbound data buffer. Both paths feed the same text parser and the same binary framing
 * state. Complete text packets go to the TextPacketHandling and binary packets, decoded with the
 * current features, go to the BinaryPacketHandling. Both handlers must be set before data arrives.
 * Valid packets refresh a timestamp that hasProtocolTimedOut compares against a mode-dependent
 * limit.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.IOLogicEndpoint;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;
import at.draverel.toolkit.tcp.thinap.ThinAPPacket;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;
import at.draverel.toolkit.tcp.thinap.text.Feature;
import at.draverel.toolkit.tcp.thinap.text.RawTextPacket;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.util.Set;

/**
 * Handling logic for the ThinAP v2.0 protocol, for both text and binary packets.
 * The protocol starts in text mode and can be switched to binary.
 */
public class ThinAPProtocolV20Handling {

    /**
     * Framing mode; it starts as TEXT and only switchToBinary changes it, to BINARY, with no way
     * back.
     */
    enum ProtocolType {
        TEXT,
        BINARY
    }

    /**
     * Line position inside a text packet: the first line is the message kind, the second the
     * message type, and later lines are headers until an empty line ends the packet.
     */
    enum TextProtocolPhase {
        FIRST_LINE,
        MESSAGE_TYPE,
        HEADER
    }

    /**
     * Used only by readAndDecodeDirectly; the inadequate case makes it discard all further
     * buffered data and submit a close.
     */
    enum LengthBasedPacketHandling {
        DEFAULT_HANDLING,
        INADEQUATELY_SIZED_PACKET_HANDLING
    }

    private static ESLLogger logger = ESLLogger.getLogger(ThinAPProtocolV20Handling.class);

    private static final long VALID_TEXT_PACKET_TIMEOUT_IN_MS = 5 * 1000;
    private static final long VALID_BINARY_PACKET_TIMEOUT_IN_MS = 5 * 1000;
    /**
     * Longer window in binary mode until the first SYNC (access point side) or REPLY (other side)
     * has arrived.
     */
    private static final long INITIAL_BINARY_PACKET_TIMEOUT_IN_MS = 10 * 1000;

    /**
     * The length value counts payload bytes only, since after getInt it is compared with the bytes
     * still left after the prefix.
     */
    private static final int PACKET_LENGTH_FIELD_SIZE = 4;

    /**
     * Raw byte accumulator, little-endian for the length prefix; its capacity is also the largest
     * accepted binary packet length.
     */
    private ByteBuffer inputBuffer;
    /**
     * volatile, so a switch made by one thread is seen by hasProtocolTimedOut callers on others.
     */
    private volatile ProtocolType type;
    private TextProtocolPhase currentPhase;
    /**
     * Decoded text not yet consumed, such as an incomplete line, kept between reads.
     */
    private StringBuilder textBuffer;

    /**
     * Packet being assembled; it can span several lines and reads and is replaced after each empty
     * line.
     */
    private RawTextPacket currentTextPacket;

    // from here on - binary specific stuff

    private int unprocessedBytes = 0;
    /**
     * Bytes needed for the next step: 4 while the length is pending, otherwise the payload length
     * just read.
     */
    private int bytesToProcessInBulk = PACKET_LENGTH_FIELD_SIZE;
    /**
     * False means the length prefix was already consumed and only its payload is awaited.
     */
    private boolean readLength = true;
    private LengthBasedPacketHandling binaryPacketHandlingBehaviour;
    
    private BinaryPacketHandling binaryPacketHandling;
    private TextPacketHandling textPacketHandling;
    /**
     * Passed to ThinAPPacket.decode; null until setFeatures is called.
     */
    private Set<Feature> features;
    /**
     * Chooses which binary packet type counts as proof of life in handlePacketContents.
     */
    private final ProtocolSide protocolSide;

    /*
     * For timeouts.
     */
    private volatile long lastValidPacketTime;
    /**
     * Selects between the 10 s initial and the 5 s regular binary timeout.
     */
    private volatile boolean receivedInitialBinaryPacket;

    public ThinAPProtocolV20Handling(int inputBufferSize, ProtocolSide side) {
        type = ProtocolType.TEXT;
        textBuffer = new StringBuilder(2048);

        inputBuffer = ByteBuffer.allocate(inputBufferSize);
        inputBuffer.order(ByteOrder.LITTLE_ENDIAN);

        currentPhase = TextProtocolPhase.FIRST_LINE;
        binaryPacketHandlingBehaviour = LengthBasedPacketHandling.DEFAULT_HANDLING;
        protocolSide = side;
        // The timer starts at construction, so a peer that sends no valid text packet times out
        // after 5 s.
        lastValidPacketTime = System.currentTimeMillis();
        receivedInitialBinaryPacket = false;

        // handleTextContents needs a non-null currentTextPacket from the start.
        resetTextPacketContext();
    }

    public ThinAPProtocolV20Handling(int inputBufferSize, CommunicationChannelType channelType, ProtocolSide side) {
        type = ProtocolType.TEXT;
        textBuffer = new StringBuilder(2048);

        inputBuffer = ByteBuffer.allocate(inputBufferSize);
        inputBuffer.order(ByteOrder.LITTLE_ENDIAN);

        currentPhase = TextProtocolPhase.FIRST_LINE;
        binaryPacketHandlingBehaviour = LengthBasedPacketHandling.DEFAULT_HANDLING;
        protocolSide = side;
        lastValidPacketTime = System.currentTimeMillis();
        receivedInitialBinaryPacket = false;

        resetTextPacketContext();
    }

    public void setBinaryPacketHandling(BinaryPacketHandling binaryPacketHandling) {
        this.binaryPacketHandling = binaryPacketHandling;
    }

    public void setTextPacketHandling(TextPacketHandling textPacketHandling) {
        this.textPacketHandling = textPacketHandling;
    }

    /**
     * Only the mode changes here; the read paths reset the framing state once they see BINARY
     * after handleTextContents returns. When a text handler calls this while a packet is being
     * delivered, parsing stops after that packet.
     */
    public void switchToBinary() {
        type = ProtocolType.BINARY;
    }

    /**
     * Restarts the timeout window, for example after the introduction packet has been sent.
     */
    public void updateLastValidPacketTime() {
        this.lastValidPacketTime = System.currentTimeMillis();
    }

    /**
     * Reads until read returns 0 (nothing more available or buffer full) or an error occurs.
     * Returns false on end of stream, an out-of-range length or any exception.
     */
    private boolean innerReadAndDecode(TCPSource source) {
        ReadableByteChannel channel = source.getChannel().getReadableChannel();

        boolean noError = true;
        try {

            int bytesRead;

            do{
                bytesRead = channel.read(inputBuffer);
                if(logger.isDebugEnabled()){
                    logger.debug("Read %d bytes (common), protocolType = %s.", bytesRead, type.name());
                }

                if (bytesRead >= 0) {
                    if (type == ProtocolType.TEXT) {
                        // In text mode every buffered byte moves into textBuffer, so after
                        // compact() the byte buffer is empty, unless a switch to binary keeps
                        // the bytes that follow the switching packet.
                        inputBuffer.flip();

                        // Copies all buffered bytes, including ones that may belong to binary data
                        // after a switch.
                        byte[] temp = new byte[inputBuffer.remaining()];
                        inputBuffer.get(temp);
                        textBuffer.append(new String(temp, "US-ASCII"));

                        handleTextContents(source);
                        if (type == ProtocolType.BINARY) {
                            // US-ASCII gives one char per byte, so the unparsed text is the tail
                            // of the bytes just read.
                            inputBuffer.position(inputBuffer.limit() - textBuffer.length());
                        }
                        // For a switch, only the bytes after the switching packet stay, moved to
                        // the start. Example: 100 bytes read, packet ends at byte 60, so 40 bytes
                        // remain and position becomes 40.
                        inputBuffer.compact();

                        // support doing the switch half way through the readAndDecode method
                        if (type == ProtocolType.BINARY) {
                            // After compact the position equals the leftover byte count, which the
                            // binary branch tracks as unconsumed.
                            unprocessedBytes = inputBuffer.position();
                            // These characters now live as bytes in inputBuffer; keeping them
                            // would parse them twice.
                            textBuffer.setLength(0);
                            bytesToProcessInBulk = PACKET_LENGTH_FIELD_SIZE;
                            readLength = true;
                        }
                    } else {
                        // unprocessedBytes must equal the bytes left after flip, which the loop
                        // below relies on instead of remaining().
                        unprocessedBytes += bytesRead;

                        inputBuffer.flip(); // position = 0, limit = position of last read byte + 1
                        // Example: 4-byte length 10 plus 6 payload bytes gives 10 ≥ 4, so the
                        // length is read, leaving 6 < 10. readLength turns false and compact keeps
                        // the 6 bytes. Once 10 bytes are buffered, the payload is handled without
                        // rereading a length.
                        while (unprocessedBytes >= bytesToProcessInBulk) {
                            if (readLength) {
                                unprocessedBytes -= bytesToProcessInBulk;
                                bytesToProcessInBulk = inputBuffer.getInt();

                                // A length of zero or below, or one larger than the buffer, could
                                // never be completed, so the stream is abandoned.
                                if (bytesToProcessInBulk <= 0 || bytesToProcessInBulk > inputBuffer.capacity()) {
                                    logger.warn("Received inadequately-sized packet, packet length was = %d. Will close connection!", bytesToProcessInBulk);

                                    // skip the remaining buffered data
                                    inputBuffer.position(inputBuffer.limit());
                                    unprocessedBytes = 0;
                                    bytesToProcessInBulk = PACKET_LENGTH_FIELD_SIZE;
                                    readLength = true;
                                    noError = false;
                                    break;
                                }
                            }
                            
                            if (unprocessedBytes >= bytesToProcessInBulk) {
                                unprocessedBytes -= bytesToProcessInBulk;

                                logger.debug("handlingPacket ====");
                                // The counters assume decode advances the buffer position by
                                // exactly bytesInPacket.
                                handlePacketContents(source, inputBuffer, bytesToProcessInBulk);

                                bytesToProcessInBulk = PACKET_LENGTH_FIELD_SIZE;   
                                readLength = true;
                            } else {
                                readLength = false;
                            }
                        }
                        // Unconsumed bytes move to the front so the next read appends after them.
                        inputBuffer.compact(); // position is at the end of unprocessed data
                    }
                }else{
                    // -1 means the peer ended the stream.
                    noError = false;
                }
            }while(bytesRead > 0 && noError);


        } catch (NonReadableChannelException nrce) {
            logger.error("Channel was not opened for reading. Programming error.");
            noError = false;
        } catch (AsynchronousCloseException ace) {
            logger.info("Connection was closed by another thread.");
            noError = false;
        } catch (ClosedChannelException cce) {
            logger.info("Trying to operate on a closed channel.");
            noError = false;
        } catch (IOException ioe) {
            logger.error("Got I/O exception when reading from channel. Details: %s", ioe.getMessage());
            logger.logExceptionIfDebugEnabled(ioe);
            noError = false;
        } catch (Exception exc) {
            // Also catches runtime failures raised by the packet handlers or decoding called
            // inside the loop.
            logger.error("Got exception when reading from channel. Details: %s", exc.getMessage());
            logger.logExceptionIfDebugEnabled(exc);
            noError = false;
        } 

        return noError;
    }

    /**
     * Method that initiates a new read operation on the channel, and parses the byte stream according
     * to the ThinAP protocol.
     *
     * @return true if nothing went wrong; always true when reading from the inbound data buffer
     */
    public boolean readAndDecode(TCPSource source) {
        // In BUFFER mode the bytes already sit in the channel's inbound data buffer, so no channel
        // read is done.
        if (source.getChannel().getIOEndpoint() == IOLogicEndpoint.BUFFER) {
            readAndDecodeDirectly(source);
            return true;
        }

        return innerReadAndDecode(source);

    }

    /**
     * The inbound buffer is expected in write mode, with position equal to the bytes stored; it is
     * flipped, drained and compacted back.
     */
    private void readAndDecodeDirectly(TCPSource source) {
        try {

            ByteBuffer inboundBuffer = source.getChannel().getInboundDataBuffer();

            int bytesToProcess = inboundBuffer.position();
            if (bytesToProcess >= 0) {

                // Flip the buffer so that we can read its contents
                inboundBuffer.flip();

                if (type == ProtocolType.TEXT) {

                    byte[] temp = new byte[inboundBuffer.remaining()];
                    inboundBuffer.get(temp);
                    textBuffer.append(new String(temp, "US-ASCII"));

                    handleTextContents(source);
                    if (type == ProtocolType.BINARY) {
                        // Keeps the bytes after the switching packet, as innerReadAndDecode does.
                        inboundBuffer.position(inboundBuffer.limit() - textBuffer.length());
                    }
                    inboundBuffer.compact();

                    // support doing the switch half way through the readAndDecode method
                    if (type == ProtocolType.BINARY) {
                        textBuffer.setLength(0);
                        bytesToProcessInBulk = PACKET_LENGTH_FIELD_SIZE;
                        readLength = true;
                        // The kept bytes are framed as binary right away.
                        readAndDecodeDirectly(source);
                    }

                } else {
                    // The binary path copies the inbound bytes into inputBuffer in chunks that fit
                    // its free space, frames what it can, and repeats until the inbound buffer is
                    // empty.
                    do {
                        if (inputBuffer.remaining() >= inboundBuffer.remaining()) {
                            inputBuffer.put(inboundBuffer);
                        } else {

                            // Copies only as many bytes as inputBuffer can still take; the rest
                            // waits for the next pass.
                            byte[] destArray = new byte[inputBuffer.remaining()];
                            inboundBuffer.get(destArray);

                            inputBuffer.put(destArray);
                        }

                        inputBuffer.flip();
                        logger.debug("Unprocessed bytes: %d!", inputBuffer.remaining());

                        // This path counts buffered bytes with remaining() rather than
                        // unprocessedBytes.
                        if (inputBuffer.remaining() >= bytesToProcessInBulk) {
                            do {
                                if (readLength) {
                                    bytesToProcessInBulk = inputBuffer.getInt();

                                    // The verdict is stored in a field, so it persists into later
                                    // chunks and calls.
                                    if (bytesToProcessInBulk > 0 && inputBuffer.capacity() >= bytesToProcessInBulk) {
                                        binaryPacketHandlingBehaviour = LengthBasedPacketHandling.DEFAULT_HANDLING;
                                    } else {
                                        binaryPacketHandlingBehaviour = LengthBasedPacketHandling.INADEQUATELY_SIZED_PACKET_HANDLING;
                                    }
                                }

                                if (binaryPacketHandlingBehaviour == LengthBasedPacketHandling.DEFAULT_HANDLING) {
                                    if (inputBuffer.remaining() >= bytesToProcessInBulk) {
                                        logger.debug("handlingPacket ====");
                                        handlePacketContents(source, inputBuffer, bytesToProcessInBulk);

                                        bytesToProcessInBulk = PACKET_LENGTH_FIELD_SIZE;
                                        readLength = true;

                                    } else {
                                        readLength = false;
                                    }
                                } else {
                                    if (readLength) {
                                        logger.warn("Received inadequately-sized packet, packet length was = %d. Will close connection!", bytesToProcessInBulk);
                                    }

                                    // skip the remaining buffered data, which ends the inner loop
                                    inputBuffer.position(inputBuffer.limit());

                                    // With readLength false and the inadequate verdict kept, every
                                    // later byte is skipped without reading a new length or
                                    // repeating the warning.
                                    bytesToProcessInBulk = 1;
                                    readLength = false;
                                }
                            } while (inputBuffer.remaining() >= bytesToProcessInBulk);
                        }

                        logger.debug("InputBuffer before clear/compact: %s!", inputBuffer.toString());

                        if (binaryPacketHandlingBehaviour == LengthBasedPacketHandling.INADEQUATELY_SIZED_PACKET_HANDLING) {
                            // Discarded data is dropped completely instead of being kept by
                            // compact.
                            inputBuffer.clear();
                        } else {
                            inputBuffer.compact();
                        }

                    } while (inboundBuffer.remaining() > 0);

                    logger.debug("InboundBuffer before compact: %s!", inboundBuffer.toString());

                    // The inbound buffer is fully drained here, so compact leaves it empty in
                    // write mode.
                    inboundBuffer.compact();

                    if (binaryPacketHandlingBehaviour == LengthBasedPacketHandling.INADEQUATELY_SIZED_PACKET_HANDLING) {
                        // The close is submitted only after all inbound data has been consumed.
                        source.submitClose();
                    }

                }
            }

        } catch (UnsupportedEncodingException uee) {
            logger.error("Could not find encoding. Details: %s", uee.getMessage());
        }
    }

    private void resetTextPacketContext() {
        currentPhase = TextProtocolPhase.FIRST_LINE;
        currentTextPacket = new RawTextPacket();
    }

    /**
     * Walks CRLF-terminated lines from the start of textBuffer. Example: "K\r\nT\r\nH:1\r\n\r\nX"
     * gives kind K, type T, header H:1, then the empty line delivers the packet. The incomplete
     * "X" stays in textBuffer.
     */
    private void handleTextContents(TCPSource source) {
        int currentPosition = 0;

        while (true) {
            int newLinePos = textBuffer.indexOf("\r\n", currentPosition);

            if (newLinePos == -1) {
                break;
            } else if (newLinePos == currentPosition) {
                // Packets that fail couldBeValid are logged and dropped, but the context still
                // resets.
                if (currentTextPacket.couldBeValid()) {

                    // Only a packet the handler accepts refreshes the timeout.
                    if (textPacketHandling.handleTextPacket(source, currentTextPacket)) {
                        lastValidPacketTime = System.currentTimeMillis();
                    }
                } else {
                    logger.error("Received invalid packet: %s.", currentTextPacket.toString());
                }

                resetTextPacketContext();

                currentPosition = newLinePos + 2;
                // Stops after the switching packet so its trailing text stays in textBuffer for
                // the caller to reframe as binary.
                if (type == ProtocolType.BINARY) {
                    break;
                }
                continue;
            }

            String line = textBuffer.substring(currentPosition, newLinePos);
            if (currentPhase == TextProtocolPhase.FIRST_LINE) {
                currentTextPacket.setMessageKind(line);
                currentPhase = TextProtocolPhase.MESSAGE_TYPE;

                currentPosition = newLinePos + 2;
                continue;
            } else if (currentPhase == TextProtocolPhase.MESSAGE_TYPE) {
                currentTextPacket.setMessageType(line);
                currentPhase = TextProtocolPhase.HEADER;

                currentPosition = newLinePos + 2;
                continue;
            } else {
                currentTextPacket.addHeaderLine(line);

                currentPosition = newLinePos + 2;
            }
        }

        // Removes only consumed lines; an unterminated line is kept for the next read.
        textBuffer.delete(0, currentPosition);
    }

    private void handlePacketContents(TCPSource source, ByteBuffer inboundBuffer, int bytesInPacket) {
        ThinAPPacket packet = ThinAPPacket.decode(inboundBuffer, bytesInPacket, features);

        binaryPacketHandling.handlePacket(source, packet);

        // Only SYNC on the access point side, or REPLY on the other side, refreshes the timer;
        // other binary packets do not.
        if (protocolSide == ProtocolSide.ACCESS_POINT) {
            if (packet.getType() == ThinAPPacketIdentifier.SYNC) {
                lastValidPacketTime = System.currentTimeMillis();
                receivedInitialBinaryPacket = true;
            }
        } else {
            if (packet.getType() == ThinAPPacketIdentifier.REPLY) {
                lastValidPacketTime = System.currentTimeMillis();
                receivedInitialBinaryPacket = true;
            }
        }
    }

    public void setFeatures(Set<Feature> features) {
        this.features = features;
    }

    /**
     * Example: binary mode with no initial packet yet, last valid at 1000 and current time 11000
     * gives a difference of 10000 ≥ 10000, so it reports a timeout because the limit is inclusive.
     */
    public boolean hasProtocolTimedOut(long currentTime) {
        boolean timeoutReached = false;

        long timeout;

        if (type == ProtocolType.BINARY) {
            timeout = receivedInitialBinaryPacket ? VALID_BINARY_PACKET_TIMEOUT_IN_MS : INITIAL_BINARY_PACKET_TIMEOUT_IN_MS;
        } else {
            timeout = VALID_TEXT_PACKET_TIMEOUT_IN_MS;
        }

        timeoutReached = (currentTime - lastValidPacketTime) >= timeout;

        return timeoutReached;
    }
}
