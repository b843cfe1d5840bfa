/*
 * Wraps one communication channel together with the core that owns it, giving strategy code a
 * single handle for reading connection details and queuing work. Address lookups read straight
 * from the channel. Every submit method hands a task to the core instead of acting on the channel
 * itself, so writes and closes run wherever the core executes its tasks.
 */
package at.draverel.toolkit.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.tasks.InternalTask;
import at.draverel.toolkit.tcp.tasks.WriteTask;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class TCPSource {

    private static final ESLLogger logger = ESLLogger.getLogger(TCPSource.class);

    private final TCPCore core;
    private final TCPCommunicationChannel channel;

    public TCPSource(TCPCore core, TCPCommunicationChannel channel) {
        this.core = core;
        this.channel = channel;
    }

    public TCPCore getCore() {
        return this.core;
    }

    public TCPCommunicationChannel getChannel() {
        return this.channel;
    }

    public int getLocalPort() {
        // Stays null when the readable channel is neither a socket nor a server socket, or when
        // the socket reports no local address; the method then returns -1.
        InetSocketAddress address = null;
        if (this.channel.getReadableChannel() instanceof SocketChannel) {
            address = (InetSocketAddress) ((SocketChannel) this.channel.getReadableChannel()).socket()
                    .getLocalSocketAddress();
        } else if (this.channel.getReadableChannel() instanceof ServerSocketChannel) {
            address = (InetSocketAddress) ((ServerSocketChannel) this.channel.getReadableChannel()).socket()
                    .getLocalSocketAddress();
        } else {
            logger.error("Was unable to retrieve local port, channel type not valid.");
        }
        return address != null ? address.getPort() : -1;
    }

    public InetSocketAddress getRemoteAddress() {
        SocketAddress remoteAddress = this.channel.getRemoteAddress();
        // Any address that is not an InetSocketAddress, including a null from the channel, becomes
        // null here.
        return remoteAddress != null && remoteAddress instanceof InetSocketAddress ? (InetSocketAddress) remoteAddress : null;
    }

    public String getRemoteAddressStr() {
        InetSocketAddress temp = this.getRemoteAddress();
        // Falls back to "N/A" when there is no remote address or it holds no resolved InetAddress.
        String address = (temp != null && temp.getAddress() != null) ? temp.getAddress().getHostAddress() : "N/A";
        return address;
    }

    public void submit(byte[] dataArray, int dataLengthInBytes) {
        // The data is not written here; it is wrapped together with this channel into a WriteTask
        // and handed to the core.
        this.core.submit(new WriteTask(this.channel, dataArray, dataLengthInBytes));
    }

    public void submit(InternalTask task) {
        this.core.submit(task);
    }
	
	/**
	 * Use this method when dealing with an application level protocol that involves the closure of channels.
	 */
    public void submitClose() {
        // TLS channels start their own close logic instead of having a plain CloseTask queued on
        // the core.
        if (this.channel instanceof TLSCommunicationChannel) {
            TLSCommunicationChannel tempChannel = (TLSCommunicationChannel) this.channel;
            tempChannel.initiateCloseTLSLogic(false);
        } else {
            this.core.submit(new CloseTask(this.channel));
        }
    }

}
