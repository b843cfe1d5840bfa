package at.draverel.toolkit.tcp;

import at.draverel.toolkit.tcp.scheduling.ConnectionId;
import at.draverel.toolkit.tcp.tasks.FlushTask;

import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.Selector;

/**
 * TCPCore.register sets the source and identifier of every such channel and hands it to the read
 * and write schedulers.
 */
public interface TCPCommunicationChannel extends TCPChannel {

    public IOLogicEndpoint getIOEndpoint();

    public void setProtocolStrategy(TCPEventStrategy protocolState);

    public TCPEventStrategy getProtocolStrategy();

    public void setSource(TCPCore tcpCore);

    public TCPSource getSource();

    public ReadableByteChannel getReadableChannel();

    public void doAfterWasAccepted(TCPCore tcpCore, Selector selector);

    public void doAfterSuccesfullyConnected(TCPCore tcpCore);

    public void doAfterConnectAttemptFailed(TCPCore tcpCore);

    public void establishConnection(String host, int port, TCPCore tcpCore);

    public ConnectionEstablished finishConnecting(Selector selector);

    public ConnectionEstablished connect(Selector selector);

    public void read();

    public void write();

    /**
     * specialCase selects whether this write also closes the channel, and for which reason.
     */
    public void write(byte[] data, int length, SpecialWriteSituation specialCase);

    public long getLastActivityTime();

    public boolean isClosed();

    public boolean canConnect();

    public boolean isConnected();

    public boolean isConnectionPending();

    public void checkForConnectionTimeoutAndHandle(long epochTime);

    public ConnectionId getIdentifier();

    /**
     * The id comes from IdManager in TCPCore.register. TCPCore.deregister still reads it, so it
     * has to stay set until then.
     */
    public void setIdentifier(ConnectionId id);

    public int getApId();

    public void setConnectionTimeout(long connectionTimeout);

    /**
     * Should provide access to the {@link ByteBuffer} in which any data of a
     * received TCP connection should be written into.
     *
     * @return The {@link ByteBuffer} of the implementing class
     */
    public ByteBuffer getInboundDataBuffer();

    /**
     * Explicitly flushes the outbound queue of this channel.
     *
     * @return The {@link FlushResult} of the flush attempt
     */
    public FlushResult flush();

    public void submitFlushTask(FlushTask flushTask);

    /**
     * A {@link TCPCommunicationChannel} which is based on the plain TCPCore
     * logic shall return false. A channel which operates secure should return
     * true.
     *
     * @return true or false
     */
    public boolean isTLSUsed();

}
