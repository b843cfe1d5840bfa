package at.draverel.esl.accesspoint.tcp;

import at.draverel.Pair;
import at.draverel.esl.accesspoint.ChannelStatus;
import at.draverel.esl.accesspoint.ChannelStatusProvider;
import at.draverel.esl.accesspoint.DaemonInfoProvider;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPConnectionParameters;
import at.draverel.toolkit.tcp.TCPCore;
import at.draverel.toolkit.tcp.TCPEventStrategy;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;

import java.io.IOException;
import java.net.UnknownHostException;

public class TCPControlChannelTask extends BaseTCPChannelTask implements ChannelStatusProvider, DaemonInfoProvider
{
    private final int apId;
    private final ControlChannelHandler controlChannelHandler;
    private final TCPConfigurationUpdate configurationUpdateLogic = new TCPConfigurationUpdate();
    private final AccessPointConfigurationManager configurationManager;
    private ChannelStatusWrapper channelStatusWrapper;
    private CommunicationDaemonInfoHolder daemonInfoHolder;

    public TCPControlChannelTask(final int apId, TCPCoreConfig tcpConfig, TCPCore tcpCore, int remotePort,
                                 ControlChannelHandler controlChannelHandler,
                                 AccessPointConfigurationManager configurationManager)
            throws UnknownHostException, IOException
    {
        // The remote host is always loopback; only the port comes from the caller.
        super(tcpConfig, tcpCore, remotePort, "127.0.0.1");

        this.controlChannelHandler = controlChannelHandler;
        // Task and handler work on one last-sent record, so a configuration recorded through the
        // handler is the baseline this task compares against.
        this.controlChannelHandler.setConfigurationUpdate(configurationUpdateLogic);
        channelStatusWrapper = new ChannelStatusWrapper();
        daemonInfoHolder = new CommunicationDaemonInfoHolder();
        this.controlChannelHandler.setChannelStatusWrapper(channelStatusWrapper);
        this.controlChannelHandler.setDaemonInfoHolder(daemonInfoHolder);
        this.configurationManager = configurationManager;
        this.apId = apId;
    }

    @Override
    protected void doIfConnected()
    {
        // Reads the current configuration from the manager on each call. An update goes to the
        // current channel's source only when it differs from the recorded one.
        configurationUpdateLogic.sendConfigurationUpdateIfNecessary(configurationManager.getWirelessConfiguration(),
                                                                    configurationManager.getThinAPConfiguration(), super.communicationChannel.getSource());
    }

    @Override
    protected void setConnectionStateToOffline()
    {
        channelStatusWrapper.disconnectHappened();
        daemonInfoHolder.disconnectHappened();
    }

    @Override
    protected TCPEventStrategy createEventStrategy()
    {
        // Text packets decoded by this strategy go to the handler; the strategy is set up for the
        // control channel, on the controller side, with the configured input buffer size.
        ThinAPProtocolV20Strategy protocolStrategy =
                new ThinAPProtocolV20Strategy(tcpConfig
                                                      .getInputBufferSize(),
                                              CommunicationChannelType.CONFIG_CONTROL,
                                              apId,
                                              ProtocolSide.ACCESS_POINT_CONTROLLER);
        protocolStrategy.setTextPacketDestinationStrategy(controlChannelHandler);
        return protocolStrategy;
    }

    @Override
    public ChannelStatus getControlChannelStatus()
    {
        return channelStatusWrapper.getControlChannelStatus();
    }

    @Override
    public String getSlotChannelRemoteEndpoint()
    {
        String endpoint = channelStatusWrapper.getSlotChannelRemoteEndpoint();
        // A missing endpoint is reported as an empty string rather than null.
        return endpoint == null ? "" : endpoint;
    }

    @Override
    protected void initiatingConnectionWith(final TCPCommunicationChannel newChannel)
    {
        channelStatusWrapper.newConnection(newChannel);
        // The wrapper learns of the new channel before the handler's internal state is reset for
        // the new handshake.
        controlChannelHandler.resetInternalLogic();
    }

    @Override
    public Pair<String, String> getVersionAndDeviceType()
    {
        return daemonInfoHolder.getData();
    }

    @Override
    protected TCPCommunicationChannel createTCPCommunicationChannel()
    {
        // Uses plain TCP connection parameters.
        return super.tcpCore.createTCPCommunicationChannel(tcpConfig, TCPConnectionParameters.BASIC_TCP);
    }
}
