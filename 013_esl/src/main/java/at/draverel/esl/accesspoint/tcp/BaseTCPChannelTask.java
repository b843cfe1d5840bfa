/*
 * Drives one TCP channel to a remote endpoint through repeated calls to run: each call either
 * tears down a closed channel, lets a connected one do its work, or creates, registers and
 * connects a new one. Subclasses supply the channel, its event strategy and the hooks for the
 * offline, connecting and connected states.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;
import at.draverel.toolkit.tcp.TCPCore;
import at.draverel.toolkit.tcp.TCPEventStrategy;
import at.draverel.toolkit.tcp.extern.TCPCoreConfig;

import java.io.IOException;

/**
 * Basic implementation of {@link ESLProcessingTask}.
 */
public abstract class BaseTCPChannelTask implements ESLProcessingTask {

    private static final ESLLogger logger = ESLLogger.getLogger(BaseTCPChannelTask.class);

    protected final TCPCoreConfig tcpConfig;
    protected final TCPCore tcpCore;

    protected volatile String remoteAddress;
    protected final int remotePort;

    protected TCPCommunicationChannel communicationChannel;

    public BaseTCPChannelTask(TCPCoreConfig tcpConfig, TCPCore tcpCore, int remotePort, String remoteAddress) throws IOException {

        this.tcpConfig = tcpConfig;
        this.tcpCore = tcpCore;
        this.remotePort = remotePort;
        this.remoteAddress = remoteAddress;

        this.communicationChannel = null;
    }

    protected abstract TCPEventStrategy createEventStrategy();

    protected abstract void setConnectionStateToOffline();

    protected abstract void initiatingConnectionWith(TCPCommunicationChannel channel);

    protected abstract void doIfConnected();

    protected abstract TCPCommunicationChannel createTCPCommunicationChannel();


    public void run() throws Exception {

        // The volatile address is read once, so the create-and-connect path uses one value even if
        // another thread changes it meanwhile; setting the field to null makes the next call shut
        // down the open channel.
        final String address = remoteAddress;

        if (communicationChannel != null) {
            if (communicationChannel.isClosed() || remoteAddress == null) {
                communicationChannel.shutdownOperation();
                communicationChannel = null;

                setConnectionStateToOffline();
            } else if (communicationChannel.isConnected()) {
                doIfConnected();
            }
        } else if (address != null) {

            // If the subclass returns a null channel, the field stays null and the next call
            // simply tries again.
            communicationChannel = createTCPCommunicationChannel();
            if (communicationChannel != null) {

                TCPEventStrategy tcpEventStrategy = createEventStrategy();

                if (communicationChannel.creationSuccessful()) {

                    // The channel is registered with the core and given its strategy before the
                    // connection attempt, and the subclass hook sees the channel before
                    // establishConnection is called.
                    tcpCore.register(communicationChannel);
                    communicationChannel.setProtocolStrategy(tcpEventStrategy);

                    initiatingConnectionWith(communicationChannel);

                    communicationChannel.establishConnection(address, remotePort, tcpCore);
                    logger.info("Initiated the connection to: [%s - %d]", new Object[]{address, remotePort});
                } else {
                    communicationChannel.shutdownOperation();
                    communicationChannel = null;

                    setConnectionStateToOffline();
                }
            }
        }
    }
}
