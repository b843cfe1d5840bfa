/*
 * Decodes a sync packet body into per-slot sync payloads, per-slot join flags and addressed data
 * blocks. fillWithDataFrom must run before the getters, since it creates the arrays, and the
 * features given at construction decide whether masks are read. The getters index by position from
 * zero, not by slot id.
 */
package at.draverel.toolkit.tcp.thinap;

import at.draverel.toolkit.tcp.thinap.text.Feature;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Set;

public class ThinAPSyncPacket extends ThinAPPacket {
	 /**
	  * Drops the flag bits from the length under empty-sync optimization: a raw 1601 has bit 0
	  * set, so a mask follows, and 1601 >> 6 gives 25 bytes per sync.
	  */
	 private static final int SYNC_PACKET_EMPTY_FLAG_LENGTH = 6;
	 
    private boolean commRestartReply;
    private short slotCount;
    private int firstSlotId;
    private byte[][] syncs;
    private DataBlock[] syncDatas;
    private boolean[] joinAllowedFlag;

    protected ThinAPSyncPacket(Set<Feature> features) {
        super(ThinAPPacketIdentifier.SYNC, features);
    }

    @Override
    public void fillWithDataFrom(ByteBuffer inputBuffer) {
        this.commRestartReply = getUnsignedByte(inputBuffer) == 1;
        this.firstSlotId = getUnsignedShort(inputBuffer);
        this.slotCount = getUnsignedByte(inputBuffer);
		  
        int syncLengthInBytes = getUnsignedShort(inputBuffer);
		  
	    boolean emptySyncOptimizationEnabled = features.contains(Feature.EMPTY_SYNC_OPTIMIZATION);
        boolean joinAllowedFlagSet = features.contains(Feature.JOIN_ALLOWED_FLAG);
		  boolean syncMaskSet = false;
		  int syncSendMask = 0;
		  int emptySyncJoinMask = 0;
	    
	    if (emptySyncOptimizationEnabled) {
		    syncMaskSet = (syncLengthInBytes & 0x1) == 1;
		    if (syncMaskSet) {
			    syncSendMask = getUnsignedShort(inputBuffer);
                if (joinAllowedFlagSet) {
                    emptySyncJoinMask = getUnsignedShort(inputBuffer);
                }
		    }
		    syncLengthInBytes = syncLengthInBytes >> SYNC_PACKET_EMPTY_FLAG_LENGTH;
	    }
        // Entries stay null for slots skipped by the send mask, so callers of getSync must handle
        // null.
        this.syncs = new byte[this.slotCount][];
        this.joinAllowedFlag = new boolean[this.slotCount];
        for (int idx = 0; idx < this.slotCount; idx++) {
	        byte[] syncData = null;
	        boolean readSync;
	        
	        if (emptySyncOptimizationEnabled && syncMaskSet) {
		         // Bit idx selects slot idx: with three slots and mask 0b101, slots 0 and 2 are
		         // read and slot 1 keeps a null sync.
		         readSync = (syncSendMask & (1L << idx)) != 0;
	        } else {
		        readSync = true;
	        }
	        
	        if (readSync) {
		        syncData = new byte[syncLengthInBytes];
		        inputBuffer.get(syncData);
	        } else if (joinAllowedFlagSet) {
            // Join flags are taken only for skipped slots; slots that sent data keep false.
            this.joinAllowedFlag[idx] = (emptySyncJoinMask & (1L << idx)) != 0;
        }
            this.syncs[idx] = syncData;
        }

        this.syncDatas = new DataBlock[getUnsignedByte(inputBuffer)];

        for (int idx = 0; idx < this.syncDatas.length; idx++) {
            short slotOffset = getUnsignedByte(inputBuffer);

            int dataLength = inputBuffer.getInt();
            // The length is checked before allocating, so a bad value cannot exceed what the
            // buffer still holds.
            if (dataLength < 0 || dataLength > inputBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            byte[] data = new byte[dataLength];
            inputBuffer.get(data);

            // Offsets are relative: first slot 100 with offset 3 gives slot 103.
            this.syncDatas[idx] = new DataBlock(this.firstSlotId + slotOffset, data);
        }
    }

    public boolean isCommRestartReply() {
        return commRestartReply;
    }

    public short getSlotCount() {
        return slotCount;
    }

    public int getFirstSlotId() {
        return firstSlotId;
    }

    public byte[] getSync(int idx) {
        return this.syncs[idx];
    }

    public DataBlock[] getDataBlocks() {
        return this.syncDatas;
    }

    public boolean isJoinAllowed(int idx) {
        return joinAllowedFlag[idx];
    }
}
