package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.AccessPointProblem;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.accesspoint.TransmissionStatus;
import at.draverel.esl.accesspoint.tcp.CommandErrorType;
import at.draverel.esl.core.TransmissionInfo;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.wireless.EventPacket;
import at.draverel.esl.wireless.JoinRequest;
import at.draverel.esl.wireless.Reply;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Holds everything read for one slot: the device replies, join requests
 * and events, the UART error flag, found problems, the transmission
 * status and info, and the expected and erroneous command IDs together
 * with the resulting {@link CommandErrorType}.
 */
public class ReplyQueueEntry
{

    /**
     * Slot this entry belongs to.
     */
    private final SlotId slotId;

    /**
     * Received reply packets, indexed by reply slot; slots without a
     * reply are <b>null</b>.
     */
    private final Reply[] replies;

    /**
     * Received join requests, indexed by slot; empty slots are <b>null</b>.
     */
    private final JoinRequest[] joinRequests;

    /**
     * Received events, indexed by slot; empty slots are <b>null</b>.
     */
    private final EventPacket[] events;

    /**
     * Whether a UART error occurred during reception.
     */
    private final boolean uartError;

    /**
     * Problems found for this entry.
     */
    private final List<AccessPointProblem> problems;

    /**
     * Status of the transmission this entry belongs to.
     */
    private final TransmissionStatus transmissionStatus;

    /**
     * Transmission info passed in by the creator.
     */
    private final TransmissionInfo transmissionInfo;

    /**
     * Number of transmission slots.
     */
    private final int transmissionSlots;

    /**
     * Command ID expected for this entry, may be <b>null</b>.
     */
    private final UUID expectedCommandId;

    /**
     * Error type of the command; {@link CommandErrorType#NO_ERROR} if none
     * was given.
     *
     * @see #errorCommandId
     */
    private final CommandErrorType errorType;

    /**
     * Command ID the error refers to, may be <b>null</b>.
     */
    private final UUID errorCommandId;

    /**
     * Creates a {@link ReplyQueueEntry}. A <code>null</code>
     * {@code commandErrorType} is taken as {@link CommandErrorType#NO_ERROR}.
     *
     * @param slotId                  Slot this entry belongs to
     * @param transmissionStatus      Status of the transmission
     * @param transmissionInfo        Transmission info
     * @param transmissionSlots       Number of transmission slots
     * @param replies                 Received reply packets
     * @param joinRequests            Received join requests
     * @param events                  Received events
     * @param uartError               Whether a UART error occurred
     * @param problems                Problems found; they are copied
     * @param expectedCommandId       Expected command ID (may be <b>null</b>)
     * @param commandErrorType        Command error type (may be <b>null</b>)
     * @param errorCommandId          Command ID the error refers to (may be <b>null</b>)
     */
    public ReplyQueueEntry(
            SlotId slotId,
            TransmissionStatus transmissionStatus,
            TransmissionInfo transmissionInfo,
            int transmissionSlots,
            Reply[] replies,
            JoinRequest[] joinRequests,
            EventPacket[] events,
            boolean uartError,
            Collection<AccessPointProblem> problems,
            UUID expectedCommandId,
            CommandErrorType commandErrorType,
            UUID errorCommandId )
    {
        // Arrays are stored as passed, without copying, so later writes by the caller into them
        // show up in this entry.
        this.slotId = slotId;
        this.transmissionStatus = transmissionStatus;
        this.transmissionInfo = transmissionInfo;
        this.transmissionSlots = transmissionSlots;
        this.replies = replies;
        this.joinRequests = joinRequests;
        this.events = events;
        this.uartError = uartError;
        // Copied, so later changes to the caller's collection do not reach this entry; duplicates
        // are kept.
        this.problems = Lists.newArrayList( problems );
        this.expectedCommandId = expectedCommandId;
        // Maps null to NO_ERROR so errorType is never null and the error getters can use it
        // without a check.
        this.errorType = ( commandErrorType == null ) ? CommandErrorType.NO_ERROR : commandErrorType;
        this.errorCommandId = errorCommandId;
    }

    /**
     * Creates a {@link ReplyQueueEntry} whose error type is
     * {@link CommandErrorType#PIPELINE_HAZARD} if {@code errCommandId}
     * is set, otherwise {@link CommandErrorType#NO_ERROR}.
     *
     * @param slotId                  Slot this entry belongs to
     * @param transmissionStatus      Status of the transmission
     * @param transmissionInfo        Transmission info
     * @param transmissionSlots       Number of transmission slots
     * @param replies                 Received reply packets
     * @param joinRequests            Received join requests
     * @param events                  Received events
     * @param uartError               Whether a UART error occurred
     * @param problems                Problems found; they are copied
     * @param expectedCommandId       Expected command ID (may be <b>null</b>)
     * @param errCommandId            Command ID the error refers to (may be <b>null</b>)
     */
    public ReplyQueueEntry(
            SlotId slotId,
            TransmissionStatus transmissionStatus,
            TransmissionInfo transmissionInfo,
            int transmissionSlots,
            Reply[] replies,
            JoinRequest[] joinRequests,
            EventPacket[] events,
            boolean uartError,
            Collection<AccessPointProblem> problems,
            UUID expectedCommandId,
            UUID errCommandId )
    {
        // Only errCommandId decides the type. An expected id with no error id gives NO_ERROR.
        this(
                slotId,
                transmissionStatus,
                transmissionInfo,
                transmissionSlots,
                replies,
                joinRequests,
                events,
                uartError,
                problems,
                expectedCommandId,
                ( errCommandId != null ) ? CommandErrorType.PIPELINE_HAZARD : CommandErrorType.NO_ERROR,
                errCommandId
        );
    }

    /**
     * Gets the slot id this entry belongs to.
     *
     * @return <code>SlotId</code> instance
     */
    public SlotId getSlotId()
    {
        return slotId;
    }

    /**
     * Gets the status of the transmission.
     *
     * @return Transmission status
     */
    public TransmissionStatus getTransmissionStatus()
    {
        return transmissionStatus;
    }

    /**
     * Gets the <code>TransmissionInfo</code> instance.
     *
     * @return <code>TransmissionInfo</code> instance
     */
    public TransmissionInfo getTransmissionInfo()
    {
        return transmissionInfo;
    }

    /**
     * Gets the number of transmission slots.
     *
     * @return Number of transmission slots
     */
    public int getTransmissionSlots()
    {
        return transmissionSlots;
    }

    /**
     * Fetches the reply packet read in the passed slot.
     * If no reply packet has been read in this slot, <b>null</b>
     * is returned.
     *
     * @param replySlot Slot to search for reply packet
     * @return Reply packet or <b>null</b>
     */
    public Reply getReply( int replySlot )
    {
        // replySlot must lie within the passed array, otherwise ArrayIndexOutOfBoundsException is
        // thrown.
        return replies[ replySlot ];
    }

    /**
     * Fetches the number of reply packets.
     *
     * @return Number of replies
     * @see #getReply(int)
     */
    public int getReplyCount()
    {
        // Counts filled slots, not the array length; e.g. {r1, null, r2} gives 2.
        return countNonNull( replies );
    }

    /**
     * Fetches the join request packet read in the passed slot.
     *
     * @param joinSlot slot used to read join request
     * @return Join request packet or <b>null</b>
     */
    public JoinRequest getJoinRequest( int joinSlot )
    {
        // joinSlot must lie within the passed array; empty slots yield null.
        return joinRequests[ joinSlot ];
    }

    /**
     * Fetches the number of join requests.
     *
     * @return Number of join requests
     * @see #getJoinRequest(int)
     */
    public int getJoinRequestCount()
    {
        return countNonNull( joinRequests );
    }

    /**
     * Fetches the event packet read in the passed slot.
     *
     * @param eventSlot Slot which is used to read events
     * @return Event packet or <b>null</b>
     */
    public EventPacket getEvent( int eventSlot )
    {
        // eventSlot must lie within the passed array; empty slots yield null.
        return events[ eventSlot ];
    }

    /**
     * Fetches the number of event packets.
     *
     * @return Number of events
     * @see #getEvent(int)
     */
    public int getEventCount()
    {
        return countNonNull( events );
    }

    /**
     * Did a UART error occur during reception.
     *
     * @return <b>true</b> if UART error has occurred
     */
    public boolean hasUartError()
    {
        return uartError;
    }

    /**
     * Fetches the problems found.
     *
     * @return Unmodifiable collection with problems found
     */
    public Collection<AccessPointProblem> getProblems()
    {
        // A read-only view of the internal list, not a copy; the list is not changed after
        // construction.
        return Collections.unmodifiableCollection( problems );
    }

    /**
     * Fetches the expected command ID.
     *
     * @return Expected command ID, may be <b>null</b>
     */
    public UUID getExpectedCommandId()
    {
        return expectedCommandId;
    }

    /**
     * Fetches the command ID the error refers to.
     *
     * @return Command ID the error refers to, may be <b>null</b>
     */
    public UUID getErrorCommandId()
    {
        return errorCommandId;
    }

    /**
     * Checks whether the error type denotes an error.
     *
     * @return <b>true</b> if the error type is an error
     */
    public boolean isErrorCommandSet()
    {
        // Never throws on a missing type, because the constructor replaced null with NO_ERROR.
        return errorType.isError();
    }

    /**
     * Gets the update error corresponding to the error type.
     *
     * @return updating error type
     */
    public UpdateError getUpdateError()
    {
        return errorType.getUpdateError();
    }

    /**
     * Gets the command error type.
     *
     * @return Command error type
     */
    public CommandErrorType getErrorType()
    {
        return errorType;
    }

    /**
     * Checks whether a pipeline hazard occurred.
     *
     * @return <b>true</b> if the error type is
     * {@link CommandErrorType#PIPELINE_HAZARD}
     */
    public boolean isPipelineHazard()
    {
        return errorType == CommandErrorType.PIPELINE_HAZARD;
    }

    /**
     * Returns 0 for an empty array; a null array throws NullPointerException.
     */
    private int countNonNull( Object[] array )
    {
        int count = 0;
        for ( Object object : array )
        {
            if ( object != null )
                count++;
        }
        return count;
    }
}
