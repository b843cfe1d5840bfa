/*
 * Runs a thread that receives UDP datagrams on the given port. It turns each one into a string
 * with BroadcastMessageReader and hands that string to the processor, together with the sender's
 * IP address. The socket is opened in the constructor, so a bad port or bind address fails there
 * as InitializationException, not later in run. Shutdown sets the volatile flag and closes the
 * socket, which unblocks the pending receive so the loop can see the flag and stop.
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

public class BroadcastListener extends Thread implements Shutdownable {

    static ESLLogger logger = ESLLogger.getLogger(BroadcastListener.class);

    /**
     * Receive buffer size in bytes; as with any DatagramSocket, a longer datagram is cut to this
     * length.
     */
    private final static int PACKET_SIZE = 5000;

    private final BroadcastProcessor processor;
    private final DatagramSocket socket;
    private final BroadcastMessageReader reader;
    private volatile boolean shutdownRequested = false;

    public BroadcastListener(BroadcastProcessor processor, int port, String bindAddress) throws InitializationException {
        this.processor = processor;

        this.reader = new BroadcastMessageReader();
        try {
            // A null bindAddress binds to the wildcard address, so the socket listens on every
            // local interface.
            this.socket =
                    new DatagramSocket(port, bindAddress != null ?
                            InetAddress.getByName(bindAddress) :
                            InetAddress.getByName("0.0.0.0"));
        } catch (SocketException exc) {
            throw new InitializationException(exc);
        } catch (UnknownHostException exc) {
            throw new InitializationException(exc);
        }
    }

    public void run() {
        // One buffer and one packet serve every datagram, so receiveFromSocket must copy the bytes
        // out before the next receive overwrites them.
        byte[] recvBuf = new byte[PACKET_SIZE];
        DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);

        while (!shutdownRequested) {
            try {
                // A failure on one datagram is only logged and the loop goes on to the next, so a
                // bad packet does not end the thread.
                String message = receiveMessage(recvPacket);
                processor.processBroadcast(message, recvPacket.getAddress().getHostAddress());
            } catch (InterruptedException ignored) {
            } catch (IOException exc) {
                logger.warn("Failed to read access point broadcast packet");
                logger.logExceptionIfDebugEnabled(exc);
            } catch (Exception exc) {
                logger.error("Unknown exception during processing of access point broadcast packet");
                logger.logException(exc);
            }
        }
    }

    public void shutdown() {
        logger.info("Shutdown BroadcastListener thread");
        shutdownRequested = true;
        socket.close();
    }

    protected String receiveMessage(DatagramPacket recvPacket) throws IOException, InterruptedException, ClassNotFoundException {
        byte[] data = receiveFromSocket(recvPacket);
        return reader.readMessageString(data);
    }

    private byte[] receiveFromSocket(DatagramPacket recvPacket) throws IOException, InterruptedException {
        try {
            socket.receive(recvPacket);
            // The packet was built with offset 0, so copying up to getLength keeps exactly this
            // datagram's bytes.
            byte[] data = Arrays.copyOfRange(recvPacket.getData(), recvPacket.getOffset(), recvPacket.getLength());
            return data;
        } catch (SocketException exc) {
            // After shutdown, a SocketException is the expected result of closing the socket, so
            // it is turned into an InterruptedException, which run ignores quietly.
            if (!shutdownRequested)
                throw exc;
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
