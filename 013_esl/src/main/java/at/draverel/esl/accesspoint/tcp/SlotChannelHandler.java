/*
 * Receives typed text packets from the slot channel and drives its handshake. A successful
 * introduction response that matches this access point's id and protocol version 2 updates the
 * firmware, daemon info, window size and radio channel, then sends a configuration request. A
 * successful configuration response marks the slot channel connected and applies the feature set
 * to the transmitter and the protocol strategy. It then switches the strategy to binary and
 * restarts the transmitter at the reported initial slot. Introduction failures close the source,
 * while a failed configuration is only logged.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;
import at.draverel.toolkit.tcp.thinap.text.ConfigResponseCode;
import at.draverel.toolkit.tcp.thinap.text.ConfigurationRequestPacket;
import at.draverel.toolkit.tcp.thinap.text.ConfigurationResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.IntroductionResponseCode;
import at.draverel.toolkit.tcp.thinap.text.IntroductionResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacket;

public class SlotChannelHandler implements PacketDestinationStrategy
{
    private static final ESLLogger logger = ESLLogger.getLogger(SlotChannelHandler.class);

    /**
     * Compared with the access point id in each introduction response; a mismatch closes the
     * connection.
     */
    private final int apId;
    private final TCPWirelessTransmitter thinAPTransmitter;
    private final AccessPointSettingsReceiver settingsReceiver;
    /**
     * The wrapper and the daemon info holder may stay null; both are checked before use.
     */
    private ChannelStatusWrapper channelStatusWrapper;
    private CommunicationDaemonInfoHolder daemonInfoHolder;

    public SlotChannelHandler(final int apId, AccessPointSettingsReceiver updateReceiver,
                              TCPWirelessTransmitter thinAPTransmitter)
    {
        this.apId = apId;
        settingsReceiver = updateReceiver;
        this.thinAPTransmitter = thinAPTransmitter;
    }

    public void setChannelStatusWrapper(ChannelStatusWrapper statusWrapper)
    {
        channelStatusWrapper = statusWrapper;
    }

    public void setDaemonInfoHolder(final CommunicationDaemonInfoHolder daemonInfoHolder)
    {
        this.daemonInfoHolder = daemonInfoHolder;
    }

    @Override
    public void accept(TCPPacket packet)
    {
        TCPSource source = packet.getSource();
        ThinAPTextPacket textPacket = (ThinAPTextPacket) packet;
        // The packet type is tested first and the packet cast afterwards, so the cast relies on
        // the packet class matching its reported type.
        if (textPacket.getType() == ThinAPPacketIdentifier.CONFIGURATION_RESPONSE)
        {
            ConfigurationResponsePacket response = (ConfigurationResponsePacket) textPacket;
            if (response.getResponseCode() == ConfigResponseCode.SUCCESS)
            {
                if (channelStatusWrapper != null)
                {
                    channelStatusWrapper.slotChannelConnected();
                }
                thinAPTransmitter.setFeatureSet(response.getFeatureSet());
                // The cast assumes the channel runs a ThinAPProtocolV20Strategy. The features are
                // set on it before switchToBinary and before the transmitter restarts.
                ThinAPProtocolV20Strategy strategy =
                        (ThinAPProtocolV20Strategy) source.getChannel().getProtocolStrategy();
                strategy.setFeatures(response.getFeatureSet());
                strategy.switchToBinary();
                thinAPTransmitter.reinitializeAndRestart(new SlotId(response.getInitialSlot()));
                logger.info("Got: %s. Configuration successful.", textPacket.getType()
                        .name());
            } else
            {
                // A failed configuration leaves the channel open; nothing is sent and nothing is
                // closed.
                logger.error("Got: %s. Configuration failed.", textPacket.getType()
                        .name());
            }
        } else if (textPacket.getType() == ThinAPPacketIdentifier.INTRODUCTION_RESPONSE)
        {
            IntroductionResponsePacket response = (IntroductionResponsePacket) textPacket;
            if (response.getResponseCode() == IntroductionResponseCode.SUCCESS)
            {
                // Only protocol version 2 is supported
                if (apId == response.getAccessPointId().intValue() &&
                    2 == response.getProtocolVersion().byteValue())
                {

                    // Firmware, daemon info and window size are updated before the channel check.
                    // If the channel later proves invalid, these updates remain even though the
                    // source is closed.
                    settingsReceiver.updateFirmaware(response.getFwVersion());

                    if (daemonInfoHolder != null)
                    {
                        daemonInfoHolder.setData(response.getSwVersion(), response.getDeviceType());
                    }

                    settingsReceiver.updateMaxAllowedWindowSize(response.getMaxWindowSize());
                    try
                    {
                        // A negative channel id is passed on as null, for example -1. The catch
                        // below treats an ArrayIndexOutOfBoundsException from this lookup as an
                        // invalid channel.
                        WirelessChannel channel = response.getEslChannel().shortValue() < 0 ? null : WirelessChannel.getFromId(response
                                                                                                                           .getEslChannel().shortValue());
                        settingsReceiver.updateChannel(channel);
                        // The configuration request goes out only after the channel has been
                        // accepted; its response returns to this method through the first branch.
                        byte[] packetData = ConfigurationRequestPacket.create();
                        source.submit(packetData, packetData.length);
                        logger.info("Got: %s, responding with: %s.", textPacket.getType()
                                .name(), ThinAPPacketIdentifier.CONFIGURATION_REQUEST.name());
                    } catch (ArrayIndexOutOfBoundsException e)
                    {
                        logger.error("Got invalid channel in %s message!", ThinAPPacketIdentifier.INTRODUCTION_RESPONSE.name());
                        source.submitClose();
                    }
                } else
                {
                    logger.error("Got: %s. Could not establish connection with SCD, closing channel. " +
                                 "[AP-ID, PROTOCOL_VERSION] - expected: [%d, %d], got: [%d, %d].",
                                 textPacket.getType()
                                         .name(), apId, (byte) 2, response.getAccessPointId(),
                                 response.getProtocolVersion().byteValue());
                    source.submitClose();
                }
            } else
            {
                logger.error("Got: %s. With following response code - %s, closing channel.", textPacket.getType()
                        .name(), response.getResponseCode()
                                     .getText());
                // Any non-success introduction code closes the source.
                source.submitClose();
            }
        } else
        {
            // Other packet types are only logged; no reply is sent and the channel stays open.
            logger.error("Got: %s, which is unhandled in logic.", textPacket.getType()
                    .name());
        }
    }

    public int getApId()
    {
        return apId;
    }
}
