/*
 * Turns a raw text packet into a typed ThinAP packet and passes valid ones to the destination
 * strategy, which must be given through set before any packet arrives. The message type line must
 * read as "Message-Type: <type>". A request of type Introduction or a response of type
 * Configuration is built, its headers are filled from the raw packet, and it is passed on only if
 * it reports itself valid. The returned boolean tells the caller whether a valid packet was
 * delivered.
 */
package at.draverel.esl.accesspoint.controller.tcp.server;

import at.draverel.esl.accesspoint.tcp.DefaultTextPacketLogic;
import at.draverel.esl.accesspoint.tcp.TextPacketHandling;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.TCPSource;
import at.draverel.toolkit.tcp.thinap.PacketDestinationStrategy;
import at.draverel.toolkit.tcp.thinap.text.ConfigurationResponsePacket;
import at.draverel.toolkit.tcp.thinap.text.OutboundIntroductionRequestPacket;
import at.draverel.toolkit.tcp.thinap.text.RawTextPacket;
import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacket;
import at.draverel.toolkit.tcp.thinap.text.ThinAPTextPacketKind;

public class APCTextPacketLogic implements TextPacketHandling {

    private static ESLLogger logger = ESLLogger.getLogger(APCTextPacketLogic.class);

    private PacketDestinationStrategy destinationStrategy;

    public void set(PacketDestinationStrategy destinationStrategy){
        this.destinationStrategy = destinationStrategy;
    }

    private boolean handle(TCPSource source, RawTextPacket textPacket){
        boolean gotValidPacket = false;
        ThinAPTextPacketKind kind = ThinAPTextPacketKind.from(textPacket.getMessageKind());
        // Splitting on colon plus space turns "Message-Type: Introduction" into two parts. A line
        // without that separator, or with a second one, gives a different count and is rejected.
        String[] pair = textPacket.getMessageType().split(": ");
        if(pair.length == 2 && "Message-Type".equals(pair[0].trim())){
            Object thinAPPacket = null;
            String type = pair[1].trim();
            // Any kind other than request or response is logged here. An unmatched type leaves the
            // packet null and is reported as unsupported below.
            switch(kind){
                case REQUEST:
                    if(type.equals("Introduction")) {
                        thinAPPacket = new OutboundIntroductionRequestPacket();
                    }
                    break;
                case RESPONSE:
                    if(type.equals("Configuration")){
                        thinAPPacket = new ConfigurationResponsePacket();
                    }
                    break;
                default:
                    logger.info("Got text message that was not a request, on the slot channel!");
                    break;
            }
            if(thinAPPacket != null){
                // Headers are copied from the raw packet first, so the validity check sees the
                // filled packet.
                DefaultTextPacketLogic.setHeaders(textPacket, (ThinAPTextPacket) thinAPPacket);
                if(((ThinAPTextPacket) thinAPPacket).isValid()) {
                    gotValidPacket = true;
                    ((ThinAPTextPacket) thinAPPacket).setSource(source);
                    this.destinationStrategy.accept((TCPPacket) thinAPPacket);
                }else{
                    logger.debug("Packet %s is not valid", ((ThinAPTextPacket) thinAPPacket).getType());
                }
            }else {
                logger.info("Got unsupported message - kind: %s, type: %s.", kind.getText(), type);
            }
        }else{
            logger.info("Could not handle following message-type line: %s. Ignoring everything afterwards.",
                    textPacket.getMessageType());
        }
        return gotValidPacket;
    }

    @Override
    public boolean handleTextPacket(TCPSource source, RawTextPacket packet) {
        return handle(source, packet);
    }
}
