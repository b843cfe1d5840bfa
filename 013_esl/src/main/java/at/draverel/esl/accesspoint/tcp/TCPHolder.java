/*
 * Bundles a slot channel's communication channel with the status wrapper and daemon info holder it
 * wires into a SlotChannelHandler, so status and version queries read what that handler records.
 * Construction replaces any wrapper or holder previously set on the handler.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.Pair;
import at.draverel.esl.accesspoint.ChannelStatus;
import at.draverel.esl.accesspoint.ChannelStatusProvider;
import at.draverel.esl.accesspoint.DaemonInfoProvider;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;

public class TCPHolder implements ChannelStatusProvider, DaemonInfoProvider, Shutdownable
{
    private final TCPCommunicationChannel commChannel;
    private ChannelStatusWrapper channelStatusWrapper;
    private CommunicationDaemonInfoHolder daemonInfoHolder;

    public TCPHolder(SlotChannelHandler handler, TCPCommunicationChannel commChannel)
    {
        this.commChannel = commChannel;
        channelStatusWrapper = new ChannelStatusWrapper();
        daemonInfoHolder = new CommunicationDaemonInfoHolder();
        handler.setChannelStatusWrapper(channelStatusWrapper);
        handler.setDaemonInfoHolder(daemonInfoHolder);
    }

    public TCPCommunicationChannel getChannel()
    {
        return commChannel;
    }

    @Override
    public Pair<String, String> getVersionAndDeviceType()
    {
        return daemonInfoHolder.getData();
    }

    @Override
    public ChannelStatus getControlChannelStatus()
    {
        // This holder has no control channel status; the call always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSlotChannelRemoteEndpoint()
    {
        String endpoint = channelStatusWrapper.getSlotChannelRemoteEndpoint();
        return endpoint == null ? "" : endpoint;
    }

    /**
     * Both holders are marked disconnected before the channel operation is shut down, so queries
     * stop reporting the old connection.
     */
    public void shutdown()
    {
        channelStatusWrapper.disconnectHappened();
        daemonInfoHolder.disconnectHappened();
        commChannel.shutdownOperation();
    }
}
