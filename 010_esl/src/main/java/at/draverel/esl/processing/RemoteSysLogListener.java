/*
 * Reuses the broadcast receive loop for syslog-style datagrams, but decodes each packet as lines
 * of text instead of going through BroadcastMessageReader.
 */
package at.draverel.esl.processing;

import at.draverel.toolkit.InitializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Thread Class for listening on messages from some external Devices.
 * These messages are not responses to requests.
 *
 */
public class RemoteSysLogListener extends BroadcastListener {

    /**
     * Standard syslog UDP port, used when no port is given; the socket always binds to all
     * interfaces.
     */
    private static final int DEFAULT_SYSLOG_PORT = 514;

    public RemoteSysLogListener(final BroadcastProcessor processor) throws InitializationException {
        this( processor, DEFAULT_SYSLOG_PORT);
    }

    public RemoteSysLogListener(final BroadcastProcessor processor, final int port) throws InitializationException {
        super( processor, port, null );
    }

    protected String receiveMessage(final DatagramPacket recvPacket) throws IOException, InterruptedException, ClassNotFoundException {
        getSocket().receive( recvPacket );

        // Only the received length is read, and it is decoded with the platform default charset.
        final List<String> readLines = IOUtils.readLines( new ByteArrayInputStream( recvPacket.getData(), 0, recvPacket.getLength()) );
        final StringBuilder builder = new StringBuilder();
        // Lines are joined again with the system line separator and no trailing one, so "a\r\nb\n"
        // becomes "a", separator, "b".
        for (int index = 0; index < readLines.size(); index++) {
            builder.append( readLines.get(index) );
            if( index != readLines.size() - 1 ) {
                builder.append( System.getProperty("line.separator") );
            }
        }
        return builder.toString();
    }
}
