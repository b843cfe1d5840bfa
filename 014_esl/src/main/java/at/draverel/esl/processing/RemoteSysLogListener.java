/*
 * Variant of BroadcastListener that treats each datagram as plain text, by default on UDP port
 * 514, the usual syslog port. receiveMessage decodes only the received bytes with the platform
 * default charset, splits them into lines and joins them again with the system line separator. For
 * example "a\r\nb\n" becomes "a", separator, "b", with no trailing separator.
 */
package at.draverel.esl.processing;

import at.draverel.toolkit.InitializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class RemoteSysLogListener extends BroadcastListener {

	private static final int DEFAULT_SYSLOG_PORT = 514;
	
	public RemoteSysLogListener(final BroadcastProcessor processor)
			throws InitializationException {
		this(processor, DEFAULT_SYSLOG_PORT);
	}

	public RemoteSysLogListener(final BroadcastProcessor processor,
			final int port) throws InitializationException {
		super(processor, port);
	}

	@Override
	protected String receiveMessage(DatagramPacket recvPacket)
			throws IOException, InterruptedException, ClassNotFoundException {
		// Receives on the socket directly, so a SocketException caused by closing the socket at
		// shutdown reaches run as an IOException and is logged as a read failure before the loop
		// ends.
		getSocket().receive(recvPacket);
		List<String> readLines = IOUtils.readLines(new ByteArrayInputStream(
				recvPacket.getData(), 0, recvPacket.getLength()));
		StringBuilder builder = new StringBuilder();
		for (int ix = 0; ix < readLines.size(); ix++) {
			builder.append(readLines.get(ix));
			if (ix != readLines.size() - 1) {
				builder.append(System.getProperty("line.separator"));
			}
		}
		return builder.toString();
	}

}
