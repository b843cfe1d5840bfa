/*
 * Reacts to text packets on an access point's control channel to run its handshake. An
 * introduction response is checked against this access point's id and protocol version and
 * answered with a configuration update request, the first configuration response decides whether
 * the connection stays open, and info packets from the current channel are answered with an alive
 * ping and stored. The configuration update, daemon info holder and channel status wrapper are
 * injected through package-private setters after construction and are dereferenced without checks
 * in accept, so they must be set before packets arrive.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.esl.accesspoint.AccessPointRuntimeConfiguration;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.accesspoint.ThinAPConfiguration;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.ThinAPPacketIdentifier;
import at.draverel.toolkit.tcp.thinap.text.AlivePingPacket;
import at.draverel.toolkit.tcp.thinap.text.ConfigResponseCode;
import at.draverel.toolkit.tcp.thinap.text.ConfigUpdateRequestPacket;
import at.draverel.toolkit.tcp.thinap.text.ConfigUpdateResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.ExtendedInfoPacket;
import at.draverel.toolkit.tcp.thinap.text.InfoPacket;
import at.draverel.toolkit.tcp.thinap.text.IntroductionResponseCode;
import at.draverel.toolkit.tcp.thinap.text.IntroductionResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacket;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

/**
 * Handles events that come from the control channel, and is the {@link PacketDestinationStrategy} implementation for
 * the control channel.
 * Makes sure, that ThinAPs have correct parameters.
 */
public class ControlChannelHandler implements PacketDestinationStrategy {

    private static final ESLLogger logger = ESLLogger.getLogger(ControlChannelHandler.class);

    private final AccessPointSystemAttributes systemAttributes;
    private final AccessPointConfigurationManager configurationManager;
    private final AccessPointRuntimeConfiguration apRuntimeConfiguration;

    private TCPConfigurationUpdate configUpdate;
    private final InfoPacketHolder infoPacketHolder;
    private ChannelStatusWrapper channelStatusWrapper;

    private CommunicationDaemonInfoHolder daemonInfoHolder;

    /**
     * Becomes true at the first successful configuration response and stays true until
     * resetInternalLogic; while it is false, a failed response closes the connection.
     */
    private AtomicBoolean initialSuccessfulConfigUpdateResponse;


    public ControlChannelHandler(AccessPointConfigurationManager configurationManager, AccessPointSystemAttributes systemAttributes,
                                 AccessPointRuntimeConfiguration apRuntimeConfiguration, InfoPacketHolder infoPacketHolder) {

        this.configurationManager = configurationManager;
        this.systemAttributes = systemAttributes;
        this.apRuntimeConfiguration = apRuntimeConfiguration;
        this.infoPacketHolder = infoPacketHolder;

        initialSuccessfulConfigUpdateResponse = new AtomicBoolean(false);
    }

    /**
     * Returns the handler to its initial state, so the next configuration failure closes the
     * connection again.
     */
    void resetInternalLogic() {
        initialSuccessfulConfigUpdateResponse.set(false);
    }

    void setConfigurationUpdate(TCPConfigurationUpdate configUpdate) {
        this.configUpdate = configUpdate;
    }

    void setDaemonInfoHolder(CommunicationDaemonInfoHolder daemonInfoHolder) {
        this.daemonInfoHolder = daemonInfoHolder;
    }

    void setChannelStatusWrapper(ChannelStatusWrapper statusWrapper) {
        this.channelStatusWrapper = statusWrapper;
    }

    @Override
    public void accept(TCPPacket packet) {

        TCPSource source = packet.getSource();

        // Every packet is cast to a text packet and then to the concrete type named by its
        // identifier, so a packet of another class fails with ClassCastException.
        ThinAPTextPacket textPacket = (ThinAPTextPacket) packet;
        if (textPacket.getType() == ThinAPPacketIdentifier.INFO) {

            InfoPacket infoPacket = (InfoPacket) textPacket;
            // The status wrapper accepts only packets from the channel it currently tracks; for
            // those it marks the control channel connected and records the controller address, and
            // only then is a ping sent and the packet stored.
            if (channelStatusWrapper.acceptMessage(source.getChannel(), infoPacket.getControllerAddress())) {

                logger.info("Got: %s. Answering with ALIVE-PING.", textPacket.getType().name());
                source.submit(AlivePingPacket.ALIVE_PING_INSTANCE, AlivePingPacket.ALIVE_PING_INSTANCE.length);

                infoPacketHolder.setInfoPacket(infoPacket);
            }
        } else if (textPacket.getType() == ThinAPPacketIdentifier.EXTENDED_INFO) {

            ExtendedInfoPacket extendedInfoPacket = (ExtendedInfoPacket) textPacket;
            if (channelStatusWrapper.acceptMessage(source.getChannel(), extendedInfoPacket.getControllerAddress())) {

                logger.info("Got: %s. Answering with ALIVE-PING.", textPacket.getType().name());
                source.submit(AlivePingPacket.ALIVE_PING_INSTANCE, AlivePingPacket.ALIVE_PING_INSTANCE.length);

                infoPacketHolder.setExtendedInfoPacket(extendedInfoPacket);
            }
        } else if (textPacket.getType() == ThinAPPacketIdentifier.CONFIG_UPDATE_RESPONSE) {

            ConfigUpdateResponsePacket response = (ConfigUpdateResponsePacket) textPacket;
            if (response.getResponseCode() == ConfigResponseCode.SUCCESS) {
                logger.info("Got: %s. Update successful.", textPacket.getType().name());

                // compareAndSet only flips false to true, so repeated successes change nothing.
                initialSuccessfulConfigUpdateResponse.compareAndSet(false, true);
            } else {

                logger.error("Got: %s. Update failed. Parse errors: %s. Update errors: %s.", textPacket.getType().name(),
                        StringUtils.join(response.getParseErrorFields(), ", "),
                        StringUtils.join(response.getUpdateErrorFields(), ", ")
                );

                // Once any update has succeeded, later failures are only logged; before that, for
                // example when the first response after a reset is a failure, the connection is
                // closed.
                if (!initialSuccessfulConfigUpdateResponse.get()) {
                    logger.error("Initial configuration update request was not successful, closing connection.");
                    source.submitClose();
                }
            }
        } else if (textPacket.getType() == ThinAPPacketIdentifier.INTRODUCTION_RESPONSE) {

            IntroductionResponsePacket response = (IntroductionResponsePacket) textPacket;
            if (response.getResponseCode() == IntroductionResponseCode.SUCCESS) {

                // Firmware and daemon versions are recorded as soon as the response code is
                // SUCCESS, before the id and protocol checks, so they are set even when those
                // checks fail and the channel is closed.
                apRuntimeConfiguration.setFirmwareVersion(response.getFwVersion());
                daemonInfoHolder.setData(response.getSwVersion(), response.getDeviceType());

                // Both values must match: with this access point's id 7, a response carrying id 7
                // and protocol version 2 gets the configuration request, while id 8 or version 1
                // leads to the channel being closed.
                if (systemAttributes.getId() == response.getAccessPointId().intValue() && 2 == response.getProtocolVersion().byteValue()) {

                    WirelessConfiguration wiConfig = configurationManager.getWirelessConfiguration();
                    ThinAPConfiguration thinConfig = configurationManager.getThinAPConfiguration();

                    // The request carries the configured channel (-1 when none is set), the radio
                    // output power level by name, and the address and port from the ThinAP
                    // configuration.
                    byte[] packetData = ConfigUpdateRequestPacket.create(
                            ChannelUtils.channelToString(wiConfig.getChannel()),
                            wiConfig.getRadioOutputPowerLevel().name(),
                            thinConfig.getApcAddress(),
                            thinConfig.getApcPort());

                    source.submit(packetData, packetData.length);
                    // The wireless and ThinAP configurations just sent are remembered in the
                    // configuration update object after the request is submitted.
                    configUpdate.setLastSentConfiguration(wiConfig, thinConfig);

                    logger.info("Got: %s, responding with: %s.", textPacket.getType().name(), ThinAPPacketIdentifier.CONFIG_UPDATE_REQUEST.name());
                } else {

                    logger.error("Got: %s. Could not establish connection with SCD, closing channel. [AP-ID, PROTOCOL_VERSION] - expected: [%d, %d], got: [%d, %d].", textPacket.getType().name(),
                            systemAttributes.getId(), (byte) 2, response.getAccessPointId(), response.getProtocolVersion().byteValue());

                    source.submitClose();
                }
            } else {

                logger.error("Got: %s. With following response code - %s, closing channel.", textPacket.getType().name(), response.getResponseCode().getText());
                source.submitClose();
            }
        } else {
            // Unknown identifiers are logged and otherwise ignored; the connection stays open.
            logger.error("Got: %s, which is unhandled in logic.", textPacket.getType().name());
        }
    }

    public int getApId() {
        return systemAttributes.getId();
    }
}
