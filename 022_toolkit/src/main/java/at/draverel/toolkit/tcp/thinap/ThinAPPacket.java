/*
 * Base class for ThinAP packets, with a static decoder that reads one packet from a shared buffer.
 * decode reads a type byte and picks a subclass, which consumes its own body through
 * fillWithDataFrom. It then checks the bytes used against the declared packet length so the buffer
 * ends at the next packet boundary.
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

	protected ThinAPPacket(final ThinAPPacketIdentifier type, final Set<Feature> features) {
		this.type = type;
		this.features = features;
	}

	public ThinAPPacketIdentifier getType() {
		return type;
	}

	public boolean isValid() {
		return false;
	}

	public void setTextHeader(final String key, final String value) {
	}

	@Override
	public void fillWithDataFrom(final ByteBuffer inputBuffer) {
	}

	public static ThinAPPacket decode(final ByteBuffer inputBuffer, final int bytesForPacket, final Set<Feature> features) {
		ThinAPPacket packet = null;
		int positionBeforeProcessing = inputBuffer.position();
		// The type byte is read here and counts toward bytesForPacket, so subclasses only see the
		// body.
		ThinAPPacketIdentifier type = ThinAPPacketIdentifier.from(inputBuffer.get());
		switch (type) {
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
				// Unknown types consume the whole body blindly: bytesForPacket minus the one type
				// byte already read.
				packet = new ThinAPUnknownBinaryPacket(features);
				((ThinAPUnknownBinaryPacket) packet).consume(inputBuffer, bytesForPacket - 1);
				logger.info("Got unrecognized packet.");
				break;
		}
		// diff is the declared length minus the bytes read. For example, with bytesForPacket 10
		// and 7 bytes read, diff is 3 and the position skips 3 bytes forward. A negative diff,
		// meaning over-reading, is only logged.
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
