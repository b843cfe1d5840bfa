package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.FillSyncQueueCommandCreator;
import at.draverel.esl.accesspoint.PipelineProcessingCommand;
import at.draverel.esl.accesspoint.PipelineProcessingQueue;
import at.draverel.esl.accesspoint.ReinitializePipelineCommand;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.command.CommittedDataCommand;
import at.draverel.esl.accesspoint.command.SyncPacket;
import at.draverel.esl.wireless.Address;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Pipeline for the transmission of sync packets.
 * Each sync packet is kept in a pipeline place chosen by its slot id;
 * packets replaced before they were forwarded are collected and can be
 * fetched with {@link #getAndRemoveNotForwarded()}.<p>
 * The class also collects the replies of a pipeline round, tracks
 * committed data commands and the label blocked by a data transfer,
 * and holds the queue of {@link PipelineProcessingCommand}s.
 */
public class SlotPipeline
{

    /**
     * Offset of the reply slot used when checking whether the replies
     * of a pipeline round are complete.
     */
    public static final int REPLY_DISPLACEMENT = 2;

    /**
     * Four places per pipeline slot, so slot ids map to different places unless they differ by a
     * multiple of 4 * size. E.g. size 8 gives 32 places, and ids 3 and 35 share place 3.
     */
    private static final int SYNC_QUEUE_MULTIPLIER = 4;

    private final int size;
    private final PipelinePlace[] syncQueue;
    private final Map<UUID, CommittedDataCommand<?>> dataCommands = new HashMap<>();
    private Address blockedLabelAddress = null;
    private int blockedSlots = 0;
    private ArrayList<SyncPacket> notForwardedSyncPackets;

    /**
     * Queued {@link PipelineProcessingCommand}s.
     */
    private final PipelineProcessingQueue pipelineQueue;
    private ReplyQueueEntry[] replies;


    public SlotPipeline( int size )
    {
        this.size = size;
        // Places are created once here and reused; clear() and removeSync() empty them rather than
        // replacing them.
        syncQueue = new PipelinePlace[ size * SYNC_QUEUE_MULTIPLIER ];
        for ( int idx = 0; idx < syncQueue.length; idx++ )
        {
            syncQueue[ idx ] = new PipelinePlace();
        }
        replies = new ReplyQueueEntry[ size ];
        pipelineQueue = new PipelineProcessingQueue();
        notForwardedSyncPackets = new ArrayList<>( size * 2 );
    }

    /**
     * Gets the size of the pipeline.
     *
     * @return Number of slots within the pipeline
     */
    public int getSize()
    {
        return size;
    }

    /**
     * Adds a given {@link SyncPacket} to the pipeline place of its slot.
     * A packet replaced there is kept as not forwarded. A data init packet
     * registers its data command and sets
     * <i>blockedLabelAddress</i> and <i>blockedSlots</i>.
     *
     * @param newSync {@link SyncPacket} to add
     */
    public void add( SyncPacket newSync )
    {
        SlotId slotId = newSync.getSlotId();
        int queueSlot = getSyncQueueSlot( slotId.getId() );
        PipelinePlace place = syncQueue[ queueSlot ];
        // The list is handed over so the place can record the packet it displaces.
        place.replaceWith( newSync, notForwardedSyncPackets );
        if ( newSync.getCommandType().isDataInit() )
        {
            CommittedDataCommand<?> dataCommand = newSync.getDataCommand();
            // The count is lowered right below for this add itself. With 3, the address stays set
            // for this add and the next two, and is cleared on the third add after it.
            blockedSlots = dataCommand.getBlockedSlots( 14 );
            blockedLabelAddress = dataCommand.getAddress();
            // Registered by id; a later command with the same id replaces the earlier one.
            dataCommands.put( dataCommand.getId(), dataCommand );
        }
        // Counts down once per added packet of any kind, not once per elapsed slot.
        if ( blockedSlots > 0 )
        {
            blockedSlots--;
        }
        else
        {
            blockedLabelAddress = null;
        }
    }

    public List<PipelinePlace> getAllPipelinePlaces()
    {
        // Backed by syncQueue: fixed size, and set() writes through to the array.
        return Arrays.asList( syncQueue );
    }

    /**
     * Takes the {@link SyncPacket} of the given slot for forwarding.
     *
     * @param slotId Transmit slot
     * @return {@link SyncPacket} of the slot
     */
    public SyncPacket getSyncForForwarding( SlotId slotId )
    {
        PipelinePlace place = syncQueue[ getSyncQueueSlot( slotId.getId() ) ];
        return place.takeForForwarding();
    }

    /**
     * Fetches the {@link SyncPacket} of the given slot without
     * taking it for forwarding.
     *
     * @param slotId Transmit slot
     * @return {@link SyncPacket} of the slot
     */
    public SyncPacket getSyncOnly( SlotId slotId )
    {
        PipelinePlace place = syncQueue[ getSyncQueueSlot( slotId.getId() ) ];
        return place.getSyncOnly();
    }

    /**
     * Acts as if a reply for the given slot had been added, without
     * storing one.
     *
     * @param slotId    Slot whose reply slot is checked
     * @param creator The creator for the fill synchronization queue commands
     */
    public void pretendAddReply( SlotId slotId, FillSyncQueueCommandCreator creator )
    {
        // Only the round-end check runs and nothing is stored, so this slot's entry stays null
        // unless it was set earlier.
        checkAndSetIfRepliesReady( slotId.forReply(), creator );
    }

    /**
     * Stores the given reply and queues the collected replies once
     * the pipeline round is complete.
     *
     * @param entry    Current finalized reply
     * @param creator The creator for the fill synchronization queue commands
     */
    public void addReplies( ReplyQueueEntry entry, FillSyncQueueCommandCreator creator )
    {
        // Indexed by slot id modulo size, so an entry for the same position in a later round
        // overwrites this one.
        replies[ entry.getSlotId().getId() % replies.length ] = entry;
        checkAndSetIfRepliesReady( entry.getSlotId(), creator );
    }

    // queues the collected replies after the last reply slot of a round and starts a new round
    private void checkAndSetIfRepliesReady( SlotId slotId, FillSyncQueueCommandCreator creator )
    {
        // @formatter:off
        if ( ( slotId.getId() + REPLY_DISPLACEMENT + 1 ) % size == 0 )
        // @formatter:on
        {
            // Fires when id + 3 is a multiple of size; e.g. size 8 ends rounds at ids 5, 13, 21.
            putOnQueue( creator.createFillSyncQueue( replies ) );
            // A new array instead of clearing, so the array handed to the created command is not
            // written to again.
            replies = new ReplyQueueEntry[ size ];
        }
    }

    /**
     * Clears the pipeline place of the given slot.
     * <p>
     * Attention: no data commands are removed here.
     * <p>
     *
     * @param slotId Slot whose pipeline place is cleared
     */
    public void removeSync( SlotId slotId )
    {
        int syncQueueSlot = getSyncQueueSlot( slotId.getId() );
        // Data commands and not forwarded packets are kept.
        syncQueue[ syncQueueSlot ].clear();
    }

    /**
     * Getting the address of the blocked label
     */
    public Address getBlockedLabelAddress()
    {
        return blockedLabelAddress;
    }

    /**
     * Getting the remaining blocked slots
     */
    public int getBlockedSlots()
    {
        return blockedSlots;
    }

    /**
     * Fetches the {@link CommittedDataCommand} with the given id and
     * removes it.
     *
     * @param commandId Id of the {@link CommittedDataCommand}
     * @return {@link CommittedDataCommand},
     * or <b>null</b> if there is none with this id
     */
    public CommittedDataCommand<?> getAndRemoveDataCommand( UUID commandId )
    {
        // Yields null when the id is unknown, including a second call for the same id.
        CommittedDataCommand<?> command = dataCommands.remove( commandId );
        return command;
    }

    /**
     * Fetches all {@link CommittedDataCommand}s of the
     * pipeline and removes them.
     *
     * @return List with all {@link CommittedDataCommand}s
     */
    public List<CommittedDataCommand<?>> getAndRemoveAllDataCommands()
    {
        // The copy is taken first so the returned list survives the clear below.
        LinkedList<CommittedDataCommand<?>> commandList = new LinkedList<>( dataCommands.values() );
        dataCommands.clear();
        return commandList;
    }

    private int getSyncQueueSlot( int slotId )
    {
        // Slot ids must be non-negative; Java's % keeps the sign, and a negative index would
        // throw.
        return slotId % syncQueue.length;
    }

    /**
     * Resets the entire pipeline: collected replies, pipeline places,
     * blocked slots, data commands and not forwarded sync packets.
     */
    public void clear()
    {
        // blockedLabelAddress and the command queue are left untouched. The address is dropped by
        // the next add unless that add is a data init.
        replies = new ReplyQueueEntry[ size ];
        for ( int index = 0; index < syncQueue.length; index++ )
            syncQueue[ index ].clear();

        blockedSlots = 0;
        dataCommands.clear();
        notForwardedSyncPackets.clear();
    }

    /**
     * Request for the next {@link PipelineProcessingCommand}.
     *
     * @return Next {@link PipelineProcessingCommand}
     * to be processed.
     */
    public PipelineProcessingCommand getCommand()
    {
        return pipelineQueue.getCommand();
    }

    /**
     * Wakes up a caller waiting in {@link #getCommand()}.
     */
    public void breakGetCommand()
    {
        pipelineQueue.wakeGetCommand();
    }

    /**
     * Adds a {@link PipelineProcessingCommand} to the queue.
     *
     * @param command {@link PipelineProcessingCommand} to queue
     */
    private void putOnQueue( PipelineProcessingCommand command )
    {
        pipelineQueue.putOnQueue( command );
    }

    /**
     * Queues a {@link ReinitializePipelineCommand} for the given slot
     * with the replies collected so far.
     */
    public void putReinitializeOnQueue( SlotId slotId )
    {
        // Passes the current replies array itself, so later addReplies calls still write into it
        // until the round ends.
        pipelineQueue.putOnQueue( new ReinitializePipelineCommand( slotId, replies ) );
    }

    /**
     * Returns the sync packets replaced before they were forwarded and
     * forgets them.
     */
    public SyncPacket[] getAndRemoveNotForwarded()
    {
        // Yields an empty array when nothing is pending.
        SyncPacket[] packets = new SyncPacket[ notForwardedSyncPackets.size() ];
        notForwardedSyncPackets.toArray( packets );
        notForwardedSyncPackets.clear();
        return packets;
    }

}
