/*
 * Base for ThinAP packets carrying a type and a feature set. decode reads the leading type byte,
 * builds the matching subclass and lets it read its own data. It then compares the bytes consumed
 * with the expected packet size and skips forward over any unread remainder.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPPacket;
import at.draverel.toolkit.tcp.thinap.text.Feature;

import java.nio.ByteBuffer;
import java.util.Set;

public abstract class ThinAPPacket extends TCPPacket {
	private static ESLLogger logger = ESLLogger.getLogger(ThinAPPacket.class);
	
	private ThinAPPacketIdentifier type;
	
	protected final Set<Feature> features;

	protected ThinAPPacket(ThinAPPacketIdentifier type, Set<Feature> features) {
		this.type = type;
		this.features = features;
	}

	public ThinAPPacketIdentifier getType() {
        return this.type;
    }

	public boolean isValid() {
        return false;
    }

    public void setTextHeader(String key, String value) {

    }

    @Override
    public void fillWithDataFrom(ByteBuffer inputBuffer) {
    }

    public static ThinAPPacket decode(ByteBuffer inputBuffer, int bytesForPacket, Set<Feature> features) {
    	ThinAPPacket packet = null;
    	int positionBeforeProcessing = inputBuffer.position();
    	// Only 3, 4 and 5 map to known types; every other byte becomes UNKNOWN and goes to the
    	// default branch.
    	ThinAPPacketIdentifier type = ThinAPPacketIdentifier.from(inputBuffer.get());

    	switch(type) {
    	case REPLY:
    		packet = new ThinAPReplyPacket(features);
    		packet.fillWithDataFrom(inputBuffer);
            break;
    	case SYNC:
    		packet = new ThinAPSyncPacket(features);
    		packet.fillWithDataFrom(inputBuffer);
            break;
    	case UPDATE:
    		packet = new ThinAPUpdatePacket(features);
    		packet.fillWithDataFrom(inputBuffer);
            break;
    	default:
    		packet = new ThinAPUnknownBinaryPacket(features);
    		((ThinAPUnknownBinaryPacket)packet).consume(inputBuffer, bytesForPacket - 1);
    		logger.info("Got unrecognized packet.");
    		break;
    	}
    	
    	// Example: bytesForPacket 10 with six bytes read gives a diff of 4, and the position moves
    	// ahead 4; a negative diff is only logged.
    	int diff = bytesForPacket - (inputBuffer.position() - positionBeforeProcessing);
    	if (diff != 0) {
    		logger.error("Did not handle all packet data for = %s, diff = %d", packet.type.name(), diff);
    		if (diff > 0) {
    			inputBuffer.position(inputBuffer.position() + diff);
    		}
    	}

        return packet;
    }
}
