/*
 * Holds one status wrapper and one daemon info holder per access point and exposes them through
 * two provider interfaces. Package code writes to them through the getters, while other callers
 * only read. The slot handler creates one for each successful introduction and stores the software
 * version and device type in it.
 */
package at.draverel.esl.accesspoint.controller.tcp.server;

import at.draverel.Pair;
import at.draverel.esl.accesspoint.ChannelStatus;
import at.draverel.esl.accesspoint.ChannelStatusProvider;
import at.draverel.esl.accesspoint.DaemonInfoProvider;
import at.draverel.esl.accesspoint.tcp.ChannelStatusWrapper;
import at.draverel.esl.accesspoint.tcp.CommunicationDaemonInfoHolder;

public class APCProviderHolder implements DaemonInfoProvider, ChannelStatusProvider {

    private final ChannelStatusWrapper channelStatusWrapper;
    private final CommunicationDaemonInfoHolder daemonInfoHolder;


    public APCProviderHolder( ){
        this.channelStatusWrapper = new ChannelStatusWrapper();
        this.daemonInfoHolder =  new CommunicationDaemonInfoHolder();
    }

    /**
     * Package level getter.
     *
     * @return {@link #channelStatusWrapper}
     */
    ChannelStatusWrapper getChannelStatusWrapper() {
        return channelStatusWrapper;
    }

    /**
     * Package level getter.
     *
     * @return {@link #daemonInfoHolder}
     */
    CommunicationDaemonInfoHolder getDaemonInfoHolder() {
        return daemonInfoHolder;
    }

    @Override
    public ChannelStatus getControlChannelStatus() {
        // This holder does not supply a control channel status; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSlotChannelRemoteEndpoint() {
        String endpoint = channelStatusWrapper.getSlotChannelRemoteEndpoint();
        // A null endpoint is returned as an empty string, so callers never receive null from this
        // method.
        return endpoint == null ? "" : endpoint;
    }

    @Override
    public Pair<String, String> getVersionAndDeviceType() {
        return daemonInfoHolder.getData();
    }
}
