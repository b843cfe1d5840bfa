/*
 * Runs the controller side of the slot channel handshake for incoming text packets. An
 * introduction request with protocol version 2 borrows the named access point from the multiplex
 * container, stores its firmware, software version, device type, window size and radio channel,
 * and links the connection id to it. It then answers success and sends a configuration request. A
 * later configuration response, found through that connection id, marks the slot channel
 * connected, sets the feature set, switches the connection's strategy to binary and restarts the
 * transmitter.
 */
package at.draverel.esl.accesspoint.controller.tcp.server;

import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.TCPAccessPoint;
import at.draverel.esl.accesspoint.tcp.DefaultBinaryPacketHandling;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.toolkit.borrow.BorrowResult;
import at.draverel.toolkit.borrow.BorrowStatus;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;
import at.draverel.toolkit.tcp.thinap.text.ConfigResponseCode;
import at.draverel.toolkit.tcp.thinap.text.ConfigurationRequestPacket;
import at.draverel.toolkit.tcp.thinap.text.ConfigurationResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.OutboundIntroductionRequestPacket;
import at.draverel.toolkit.tcp.thinap.text.OutboundIntroductionResponseCode;
import at.draverel.toolkit.tcp.thinap.text.OutboundIntroductionResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacket;

public class APCSlotChannelHandler implements PacketDestinationStrategy {

    private static ESLLogger logger = ESLLogger.getLogger(APCSlotChannelHandler.class);
    private final APCTcpMultiplexContainer multiplexContainer;
    private final DefaultBinaryPacketHandling binaryPacketHandling;

    public APCSlotChannelHandler(APCTcpMultiplexContainer newMultiplexContainer, DefaultBinaryPacketHandling newBinaryPacketHandling){
        this.multiplexContainer = newMultiplexContainer;
        this.binaryPacketHandling = newBinaryPacketHandling;
    }


    @Override
    public int getApId() {
        // This handler is not bound to one access point, so it reports -1, the same value the
        // event strategy returns.
        return -1;
    }

    @Override
    public void accept(TCPPacket packet) {
        TCPSource source = packet.getSource();
        // The cast holds because APCTextPacketLogic only forwards introduction requests and
        // configuration responses built as ThinAP text packets.
        ThinAPTextPacket textPacket = (ThinAPTextPacket) packet;
        if (textPacket.getType() == ThinAPPacketIdentifier.OUTBOUND_INTRODUCTION_REQUEST) {
            OutboundIntroductionRequestPacket request = (OutboundIntroductionRequestPacket) textPacket;

            // Only protocol version 2 goes further; any other version is logged and the connection
            // is closed without a response packet.
            if (((byte)request.getProtocolVersion()) == 2) {
                // A successful borrow marks the access point unavailable. A second introduction
                // for the same id therefore gets BORROWED until a disconnect gives the access
                // point back.
                BorrowResult<TCPAccessPoint> result = multiplexContainer.borrow(request.getAccessPointId());
                if (result.getStatus() == BorrowStatus.SUCCESS) {
                    try {
                        // A negative channel id means no channel and becomes null. The catch below
                        // treats an ArrayIndexOutOfBoundsException from this block as an invalid
                        // channel.
                        WirelessChannel channel = request.getEslChannel() < 0 ? null: WirelessChannel.getFromId(
                                (short) request.getEslChannel());
                        result.getBorrowed().updateFirmaware(request.getFwVersion());

                        // attach a fresh provider holder to the borrowed AP
                        APCProviderHolder newProvider = new APCProviderHolder();
                        result.getBorrowed().setProviderHolder(newProvider);
                        // These two values become what getVersionAndDeviceType returns for this
                        // access point.
                        newProvider.getDaemonInfoHolder().setData(request.getSwVersion(), request.getDeviceType());

                        // change max rcv size (ask the daemon (AP) what is the max. size it can handle!)
                        result.getBorrowed().updateMaxAllowedWindowSize(request.getMaxWindowSize());
                        result.getBorrowed().updateChannel(channel);

                        // The link is made only after a successful borrow; configuration responses
                        // and disconnect handling both find the access point by this connection
                        // id.
                        multiplexContainer.mapToOneAnother(source.getChannel().getIdentifier().getId(), result.getBorrowed());
                        // The binary handler shared with this connection's strategy now delivers
                        // binary packets to the access point's reply receiver.
                        binaryPacketHandling.setPacketDestinationStrategy(result.getBorrowed().getReplyReceiver());

                        byte[] response = OutboundIntroductionResponsePacket.create(
                                OutboundIntroductionResponseCode.SUCCESS);
                        // The success reply is submitted before the configuration request, so the
                        // access point receives them in that order.
                        source.submit(response, response.length);

                        byte[] packetData = ConfigurationRequestPacket.create();
                        source.submit(packetData, packetData.length);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // An invalid channel is logged with the packet type, and the connection is
                        // closed without a response code.
                        logger.error("Got invalid channel in %s message!", textPacket.getType().name());
                        source.submitClose();
                    }
                } else {
                    // BORROWED means another connection still holds this access point, so the peer
                    // is told to retry later. Any other status, including the default result for
                    // an unknown id, is answered as not registered.
                    if (result.getStatus() == BorrowStatus.BORROWED) {
                        byte[] response = OutboundIntroductionResponsePacket.create(
                                OutboundIntroductionResponseCode.ERROR_RETRY_LATER);
                        logger.info("Got: %s. Could not accept connection by SCD, closing channel. " +
                                        "Still an active connection to [AP_ID] - [%d]", textPacket.getType().name(),
                                request.getAccessPointId());
                        source.submit(response, response.length);
                    } else {
                        byte[] response = OutboundIntroductionResponsePacket.create(
                                OutboundIntroductionResponseCode.ERROR_AP_NOT_REGISTERED);
                        logger.error("Got: %s. Could not accept connection by SCD, closing channel. " +
                                "[AP_ID] - [%d] is not registered!", textPacket.getType().name(),
                                request.getAccessPointId());
                        source.submit(response, response.length);
                    }
                }
            }  else {
                logger.error("Got: %s. Could not accept connection by SCD, closing channel. " +
                        "[PROTOCOL_VERSION] - expected: [%d], got: [%d].",
                        textPacket.getType().name(), (byte)2, request.getProtocolVersion());
                source.submitClose();
            }
        } else if (textPacket.getType() == ThinAPPacketIdentifier.CONFIGURATION_RESPONSE) {
            // The access point is found through the connection id mapped during the introduction;
            // a connection without a successful introduction has no entry.
            TCPAccessPoint tempAp = multiplexContainer.get(source.getChannel().getIdentifier().getId());
            if (tempAp != null) {

                ConfigurationResponsePacket response = (ConfigurationResponsePacket) textPacket;

                // Only a SUCCESS code changes state. On any other code the failure is logged and
                // the connection stays open and unchanged.
                if (response.getResponseCode() == ConfigResponseCode.SUCCESS) {
                    tempAp.getProviderHolder().getChannelStatusWrapper().slotChannelConnected();
                    tempAp.getWirelessTransmitter().setFeatureSet(response.getFeatureSet());
                    // The cast relies on the connection's strategy being the APCTcpEventStrategy
                    // built by APCProtocolStrategyFactory. The features are set before the switch
                    // to binary.
                    APCTcpEventStrategy strategy = (APCTcpEventStrategy) source.getChannel().getProtocolStrategy();
                    // switches the whole view on this AP into binary mode
                    strategy.setFeatures(response.getFeatureSet());
                    strategy.switchToBinary();
                    // restarts the transmitter from the initial slot reported by the AP
                    tempAp.getWirelessTransmitter().reinitializeAndRestart(new SlotId(response.getInitialSlot()));

                    logger.info("Got: %s. Configuration successful.", textPacket.getType().name());
                } else {
                    logger.error("Got: %s. Configuration failed.", textPacket.getType().name());
                }
            } else {
                // if we do not have a logical AP for this slot channel, just close the con
                source.submitClose();
            }
        } else {
            // Other packet types are only logged, and the connection is left open.
            logger.error("Got: %s, which is unhandled in logic.", textPacket.getType().name());
        }
    }
}
