/*
 * Callback that is told when a TCP channel has disconnected.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.tcp.TCPCommunicationChannel;

public interface TCPEventReceiver {

    public void channelDisconnectNotice(TCPCommunicationChannel channel);

}
