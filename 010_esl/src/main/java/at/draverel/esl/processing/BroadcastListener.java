/*
 * Runs a UDP receive loop on its own thread. Each datagram from an access point becomes a string,
 * which is passed with the sender's IP address to a BroadcastProcessor. The socket is bound in the
 * constructor, so the port is taken before start is called. A failure on one packet is logged and
 * the loop goes on. The loop ends only when shutdown sets the flag and closes the socket, which
 * breaks the blocking receive. Subclasses can replace receiveMessage and reach the socket and
 * processor through the protected getters.
 */
package at.draverel.esl.processing;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Thread Class for listening on messages from ESL Access Points. These messages are
 * not responses to requests.
 *
 */
public class BroadcastListener extends Thread implements Shutdownable {

    static ESLLogger logger = ESLLogger.getLogger( BroadcastListener.class );
    /**
     * Receive buffer size in bytes; DatagramPacket cuts a longer datagram to this length.
     */
    private static final int PACKET_SIZE = 5000;
    private final BroadcastProcessor processor;
    private final DatagramSocket socket;
    private final BroadcastMessageReader reader;
    /**
     * Volatile because shutdown runs on another thread and the loop must see the change.
     */
    private volatile boolean shutdownRequested = false;

    public BroadcastListener(final BroadcastProcessor processor, final int port, final String bindAddress) throws InitializationException {
        this.processor = processor;
        reader = new BroadcastMessageReader();
        try {
            // A null bind address listens on all local interfaces.
            socket = new DatagramSocket( port, bindAddress != null ? InetAddress.getByName( bindAddress ) : InetAddress.getByName( "0.0.0.0" ) );
        } catch (SocketException exc) {
            throw new InitializationException( exc );
        } catch (UnknownHostException exc) {
            throw new InitializationException( exc );
        }
    }

    public void run() {
        final byte[] recvBuf = new byte[PACKET_SIZE];
        // One buffer and one packet are reused for every receive, so each message must be fully
        // read before the next iteration.
        final DatagramPacket recvPacket = new DatagramPacket( recvBuf, recvBuf.length );

        while (!shutdownRequested) {
            try {
                final String message = receiveMessage( recvPacket );
                processor.processBroadcast( message, recvPacket.getAddress().getHostAddress() );
            } catch (InterruptedException ignore) {
                /** shutdown requested
                 */
            } catch (IOException exc) {
                logger.warn( "Failed to read access point broadcast packet" );
                logger.logExceptionIfDebugEnabled( exc );
            } catch (Exception exc) {
                logger.error( "Unknown exception during processing of access point broadcast packet" );
                logger.logException( exc );
            }
        }
    }

    /**
     * Shutdown the listener. The executing thread will then be stopped.
     */
    public void shutdown() {
        logger.info( "Shutdown BroadcastListener thread" );
        shutdownRequested = true;
        socket.close();
    }

    protected String receiveMessage(final DatagramPacket recvPacket) throws IOException, InterruptedException, ClassNotFoundException {
        final byte[] data = receiveFromSocket( recvPacket );
        return reader.readMessageString( data );
    }

    private byte[] receiveFromSocket(final DatagramPacket recvPacket) throws IOException, InterruptedException {
        try {
            socket.receive( recvPacket );
            // Copy only the received bytes, the packet buffer is larger than the message
            return Arrays.copyOfRange( recvPacket.getData(), recvPacket.getOffset(), recvPacket.getLength() );
        } catch (final SocketException exc) {
            if (!shutdownRequested) {
                throw exc;
            }
            // A socket exception caused by shutdown closing the socket is reported as
            // InterruptedException, which run swallows, so shutdown logs no warning. Any other
            // socket error is rethrown and logged as a read failure.
            throw new InterruptedException();
        }
    }

    protected DatagramSocket getSocket() {
        return socket;
    }

    protected BroadcastProcessor getProcessor() {
        return processor;
    }
}
