/*
 * Gates control-channel messages to the most recently announced channel: newConnection records it,
 * and acceptMessage marks the control channel connected only for messages from that channel.
 * disconnectHappened resets all state, so messages from the old channel are rejected until the
 * next newConnection.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.ChannelStatus;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;

/**
 * Holds the current connection state of the control channel, in addition to the remote endpoint of the slot data channel.
 */
public class ChannelStatusWrapper  {

    private volatile ChannelStatus controlChannelStatus;
    private volatile String slotChannelRemoteEndpoint;

    /**
     * Not volatile, unlike the two status fields, and compared by reference rather than with
     * equals.
     */
    private TCPCommunicationChannel currentChannel;

    public ChannelStatusWrapper() {
        controlChannelStatus = ChannelStatus.NOT_CONNECTED;
        slotChannelRemoteEndpoint = null;

        currentChannel = null;
    }

    public void newConnection(TCPCommunicationChannel channel) {
        currentChannel = channel;
    }

    public boolean acceptMessage(TCPCommunicationChannel channel, String slotChannelRemoteEndpoint) {

        boolean retValue = false;

        // Reference comparison: a message from any channel other than the one last passed to
        // newConnection leaves the state unchanged and returns false.
        if (currentChannel == channel) {

            controlChannelStatus = ChannelStatus.CONNECTED;
            this.slotChannelRemoteEndpoint = slotChannelRemoteEndpoint;

            retValue = true;
        }

        return retValue;
    }

    public void slotChannelConnected() {
        // Already a connection to a slot channel has been made.
        slotChannelRemoteEndpoint = "PRESENT";
    }

    public void disconnectHappened() {
        slotChannelRemoteEndpoint = null;
        controlChannelStatus = ChannelStatus.NOT_CONNECTED;
        currentChannel = null;
    }

    public ChannelStatus getControlChannelStatus() {
        return controlChannelStatus;
    }

    public String getSlotChannelRemoteEndpoint() {
        return slotChannelRemoteEndpoint;
    }
}
