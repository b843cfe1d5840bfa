/*
 * Thread that receives UDP datagrams on a port bound to all local interfaces, reads each one as a
 * Java-serialized String and passes it, with the sender's address, to a BroadcastProcessor. run
 * loops until shutdown sets the volatile flag and closes the socket. Closing the socket unblocks
 * the pending receive, and the resulting SocketException becomes an InterruptedException that run
 * ignores before it checks the flag again. Subclasses can replace receiveMessage to decode packets
 * another way, reading from getSocket.
 */
package at.draverel.esl.processing;

import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.StreamUtils;
import at.draverel.toolkit.log.ESLLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class BroadcastListener extends Thread implements Shutdownable {

	static ESLLogger logger = ESLLogger.getLogger(BroadcastListener.class);

	/**
	 * Receive buffer size in bytes; the socket truncates a longer datagram to this length.
	 */
	private static final int PACKET_SIZE = 5000;

	private final BroadcastProcessor processor;

	private final DatagramSocket socket;

	private volatile boolean shutdownRequested;

	/**
	 * Binds the socket at once, so a port that is in use or an address that cannot be resolved
	 * makes construction fail with InitializationException rather than failing when the thread
	 * starts.
	 */
	public BroadcastListener(final BroadcastProcessor processor, final int port)
			throws InitializationException {
		shutdownRequested = false;
		this.processor = processor;
		try {
			socket = new DatagramSocket(port, InetAddress.getByName("0.0.0.0"));
		} catch (SocketException exc) {
			throw new InitializationException(exc);
		} catch (UnknownHostException exc) {
			throw new InitializationException(exc);
		}
	}

	@Override
	public void run() {
		// One buffer and one packet are reused for every datagram.
		byte[] recvBuf = new byte[PACKET_SIZE];
		DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
		while (!shutdownRequested) {
			// A failure is logged and the loop goes on. IOException covers rejected classes and
			// socket errors, and the broad catch also covers anything thrown by the processor.
			try {
				String message = receiveMessage(recvPacket);
				processor.processBroadcast(message, recvPacket.getAddress()
						.getHostAddress());
			} catch (InterruptedException ignore) {
			} catch (IOException exc) {
				logger.warn("Failed to read access point broadcast packet");
				logger.logExceptionIfDebugEnabled(exc);
			} catch (Exception exc) {
				logger.error("Unknown exception during processing of access point broadcast packet");
				logger.logException(exc);
			}
		}
	}

	@Override
	public void shutdown() {
		logger.info("Shutdown BroadcastListener thread");
		shutdownRequested = true;
		socket.close();
	}

	protected String receiveMessage(DatagramPacket recvPacket)
			throws IOException, InterruptedException, ClassNotFoundException {
		ObjectInputStream objectInputStream = receiveFromSocket(recvPacket);
		try {
			return (String) objectInputStream.readObject();
		} finally {
			StreamUtils.close(objectInputStream);
		}
	}

	private ObjectInputStream receiveFromSocket(DatagramPacket recvPacket)
			throws IOException, InterruptedException {
		try {
			socket.receive(recvPacket);
			return new ObjectInputStream(new BufferedInputStream(
					new ByteArrayInputStream(recvPacket.getData()))) {
				// Packets carry plain strings only, which need no class lookup;
				// any other class from the network is rejected
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException(desc.getName(),
							"Unexpected class in broadcast packet");
				}
			};
		} catch (SocketException exc) {
			// Because shutdown closes the socket, receive throws; only in that case is the
			// exception reported as an interruption instead of an error.
			if (!shutdownRequested) {
				throw exc;
			}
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
