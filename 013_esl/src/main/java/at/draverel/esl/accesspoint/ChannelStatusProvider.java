/*
 * Reports the control channel's connection state and the slot channel's remote endpoint as text.
 */
package at.draverel.esl.accesspoint;

public interface ChannelStatusProvider {
    ChannelStatus getControlChannelStatus();
    String getSlotChannelRemoteEndpoint();
}
