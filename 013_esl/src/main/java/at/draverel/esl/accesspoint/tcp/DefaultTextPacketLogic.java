/*
 * Turns a raw ThinAP text packet into a typed packet and forwards it. handle splits the
 * message-type line and picks a concrete packet class from the fixed channel type, the message
 * kind and the type name. It then fills the packet's headers through setHeaders and passes it on
 * only if the packet reports itself valid. The channel type is fixed at construction, while the
 * destination strategy is supplied later through set. That strategy must be set before any packet
 * builds and validates, because handle calls it without a null check.
 */
package at.draverel.esl.accesspoint.tcp;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.CommunicationChannelType;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.text.ConfigUpdateResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.ConfigurationResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.ExtendedInfoPacket;
import at.draverel.toolkit.tcp.thinap.text.InfoPacket;
import at.draverel.toolkit.tcp.thinap.text.IntroductionResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.RawTextPacket;
import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacket;
import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacketKind;

public class DefaultTextPacketLogic
{
    private static ESLLogger logger = ESLLogger.getLogger(DefaultTextPacketLogic.class);

    /**
     * Selects which table of message kinds and type names is accepted; only SLOT and
     * CONFIG_CONTROL have tables, so any other accepted type makes handle build nothing.
     */
    private final CommunicationChannelType channelType;
    private PacketDestinationStrategy destinationStrategy;

    public DefaultTextPacketLogic(final CommunicationChannelType channelType)
    {
        // UNKNOWN is refused outright, with the channel type's own text as the exception message.
        if (channelType == CommunicationChannelType.UNKNOWN)
        {
            throw new IllegalArgumentException(channelType.getText());
        }

        this.channelType = channelType;
    }

    public void set(PacketDestinationStrategy destinationStrategy)
    {
        this.destinationStrategy = destinationStrategy;
    }

    /**
     * Returns true only when a packet was built, passed isValid and was forwarded. A malformed
     * type line, an unsupported kind/type pair or invalid headers all return false after logging.
     */
    public boolean handle(final TCPSource source, RawTextPacket textPacket)
    {
        boolean gotValidPacket = false;
        ThinAPTextPacketKind kind = ThinAPTextPacketKind.from(textPacket.getMessageKind());
        // Splits on ": " including the space. "Message-Type: Info" gives two parts;
        // "Message-Type:Info" gives one, and a value that itself contains ": " gives three, so
        // both are rejected below.
        String[] pair = textPacket.getMessageType().split(": ");

        // The key is trimmed but compared case-sensitively, so "message-type: Info" falls into the
        // final else branch.
        if (pair.length == 2 && "Message-Type".equals(pair[0].trim()))
        {
            ThinAPTextPacket o = null;
            final String type = pair[1].trim();
            if (channelType == CommunicationChannelType.SLOT)
            {
                // On the slot channel only RESPONSE kinds are built, and only for Introduction and
                // Configuration; every other kind just logs.
                switch (kind) {
                    case RESPONSE:
                        if (type.equals("Introduction"))
                        {
                            o = new IntroductionResponsePacket();
                        } else if (type.equals("Configuration"))
                        {
                            o = new ConfigurationResponsePacket();
                        } else
                        {
                            logger.info("Got an unknown text message response, on the slot channel!");
                        }
                        break;
                    default:
                        logger.info("Got text message that was not a response, on the slot channel!");
                }
            } else if (channelType == CommunicationChannelType.CONFIG_CONTROL)
            {
                // On the control channel, responses cover Introduction and Config-Update, and
                // one-way messages cover Info and Extended-Info. Requests are never built.
                switch (kind) {
                    case RESPONSE:
                        if (type.equals("Introduction"))
                        {
                            o = new IntroductionResponsePacket();
                        } else if (type.equals("Config-Update"))
                        {
                            o = new ConfigUpdateResponsePacket();
                        } else
                        {
                            logger.info("Got an unknown text message response, on the control channel!");
                        }
                        break;
                    case REQUEST:
                        logger.info("Got an unknown text message request, on the control channel!");
                        break;
                    case ONE_WAY:
                        if (type.equals("Info"))
                        {
                            o = new InfoPacket();
                        } else if (type.equals("Extended-Info"))
                        {
                            o = new ExtendedInfoPacket();
                        } else
                        {
                            logger.info("Got an unknown one way message!");
                        }
                        break;
                    default:
                        logger.info("Got text message that was not a response, on the control channel!");
                }
            }

            if (o != null)
            {
                // Headers are applied before isValid, so validity can depend on header values and
                // on a recorded header failure.
                setHeaders(textPacket, o);
                if (o.isValid())
                {
                    gotValidPacket = true;
                    // The source is attached only to valid packets, so the receiver can reply or
                    // close through packet.getSource().
                    o.setSource(source);
                    destinationStrategy.accept((TCPPacket) o);
                } else
                {
                    logger.debug("Packet %s is not valid", o.getType());
                }
            } else
            {
                logger.info("Got unsupported message - kind: %s, type: %s.", kind.getText(), type);
            }
        } else
        {
            logger.info("Could not handle following message-type line: %s. Ignoring everything afterwards.",
                        textPacket.getMessageType());
        }
        return gotValidPacket;
    }

    /**
     * Splits each header line on ": " and hands the trimmed key and value to the packet;
     * "Response-Code: 0" works, a line without that separator does not. Static, so the only state
     * it touches is endPacket.
     */
    public static void setHeaders(RawTextPacket textPacket, ThinAPTextPacket endPacket)
    {
        for (final String headerLine : textPacket.getHeaderLines())
        {
            // After the first failure is recorded on the packet, including one from an earlier
            // call, the remaining lines are skipped, so only the first bad line is logged.
            if (!endPacket.anyHeaderLineFailed())
            {
                String[] pair = headerLine.split(": ");
                if (pair.length == 2)
                {
                    endPacket.setTextHeader(pair[0].trim(), pair[1].trim());
                } else
                {
                    endPacket.headerLineFailed();
                    logger.warn("Could not parse following header line: %s.", headerLine);
                }
            }
        }
    }
}
