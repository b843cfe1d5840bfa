package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.thinap.text.Feature;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Set;

public class ThinAPReplyPacket extends ThinAPPacket {
    
    static ESLLogger logger = ESLLogger.getLogger(ThinAPReplyPacket.class);
	 private static final int REPLY_PACKET_EMPTY_FLAG_LENGTH = 6;
	 private boolean restartSlotSet;
    private int restartSlotId;
    private int firstSlotId;
    private int slotReplyLength;

    private byte[][] replyData;
	 private int replyIdx = 0;
	 
	 protected ThinAPReplyPacket(Set<Feature> features) {
        super(ThinAPPacketIdentifier.REPLY, features);
    }

    protected ThinAPReplyPacket(int numReplies) {
		  super(ThinAPPacketIdentifier.REPLY, Collections.<Feature>emptySet());
		  this.replyData = new byte[numReplies][];
	 }

    @Override
    public void fillWithDataFrom(ByteBuffer inputBuffer) {

        this.firstSlotId = inputBuffer.getShort();
        short slotReplyCount = getUnsignedByte(inputBuffer);
        this.restartSlotSet = getUnsignedByte(inputBuffer) == 1;
        this.restartSlotId = inputBuffer.getShort();
        this.slotReplyLength = getUnsignedShort(inputBuffer);
		  
		  boolean emptySyncOptimizationEnabled = features.contains(Feature.EMPTY_SYNC_OPTIMIZATION);
		  int requestMask = 0;
		  boolean requestMaskSet = false;
		  
		  if (emptySyncOptimizationEnabled) {
				requestMaskSet = (this.slotReplyLength & 0x1) == 1;
				
				if (requestMaskSet) {
					requestMask = getUnsignedShort(inputBuffer);
				}
				this.slotReplyLength = this.slotReplyLength >> REPLY_PACKET_EMPTY_FLAG_LENGTH;
		  }

        this.replyData = new byte[slotReplyCount][this.slotReplyLength];

        for (int idx = 0; idx < slotReplyCount; idx++) {

				boolean readReply;
				
				if (emptySyncOptimizationEnabled && requestMaskSet) {
					readReply = (requestMask & (1L << idx)) != 0;
				} else {
					readReply = true;
				}
				if (readReply) {
					byte[] tempArray = this.replyData[idx];
					inputBuffer.get(tempArray);
				}
        }
    }


    public int getFirstSlotId() {
        return firstSlotId;
    }

    public boolean isRestartSlotSet() {
        return restartSlotSet;
    }

    public int getRestartSlotId() {
        return restartSlotId;
    }

    public int getSlotReplyCount() {
        return replyData.length;
    }

    public int getSlotReplyLength() {
        return slotReplyLength;
    }

    public byte[] getReplyDataById(int slotId) {
        return this.replyData[slotId - this.firstSlotId];
    }

    /**
     * Use with care if you don't know the internal structure of this class. <br>
     * NOTE : Empty replies for slots where no reply is present are optimized depending on feature configuration (for instance, see
     * {@link Feature#EMPTY_SYNC_OPTIMIZATION}.
     *
     * @param idx index of the reply data which has to be retrieved. Should be set in the range from 0 to less than the number of replies
     * @return data of the reply at the given index. It will always have a length of the amount of data per reply
     */
    public byte[] getReplyDataByIdx(int idx) {
        return this.replyData[idx];
    }
	 
	 public static ThinAPReplyPacket createEmptyWith(int numReplies) {
		  return new ThinAPReplyPacket(numReplies);
	 }

    public void setFirstSlotId(int firstSlotId) {
        this.firstSlotId = firstSlotId;
    }

    public void setSlotReplyLength(int slotReplyLength) {
        this.slotReplyLength = slotReplyLength;
    }

    public void addReplyData(byte[] data) {
        if (this.replyIdx < this.replyData.length) {
            this.replyData[this.replyIdx++] = data;
        }
    }

    public byte[] toBytes() {
    
	    int packetLength = this.slotReplyLength * this.replyData.length + REPLY_PACKET_EMPTY_FLAG_LENGTH;  // + Reply Packet header
	    
	    ByteBuffer buffer = ByteBuffer.allocate(packetLength + 4); // + length header
	    buffer.order(ByteOrder.LITTLE_ENDIAN);
	    
	    buffer.putInt(packetLength);
	    buffer.put(getType().header());
	    buffer.putShort((short) this.firstSlotId);
	    buffer.put((byte) this.replyData.length);
	    buffer.putShort((short) this.slotReplyLength);
	    
	    for (int idx = 0; idx < this.replyData.length; idx++) {
		    buffer.put(replyData[idx], 0, replyData[idx].length);
	    }
	    byte[] temp = buffer.array();
	    if(logger.isDebugEnabled()) {
	        logger.debug("Replay Packet: length = %d, array.length = %d",packetLength,temp.length);
	    }
	    return temp;
    }
}
