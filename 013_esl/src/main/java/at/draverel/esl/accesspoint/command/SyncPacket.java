/*
 * Represents an immutable broadcast sync packet for one slot. It holds a command type, a list of
 * per-reply-slot commands padded with the shared empty command, and, for data transfers, the
 * committed data command whose transmission id it copies. Factory methods set the starting type,
 * and withCorrectCommandType derives a packet whose type fits its content. joinAllowed combines
 * the stored join flag with the type's own rule.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.Packet;
import at.draverel.esl.wireless.SyncProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;

public class SyncPacket extends Packet {

    private final SlotId slotId;
    private final SyncProfile syncProfile;
    private final SyncCommandType commandType;
    private final CommittedDataCommand<?> dataCommand;
    private final List<? extends TransmissionCommand> commands;
    private final int dataTransmissionId;
    private final boolean joinRequestAllowed;

    /**
     * Data init packets hold only empty placeholders, and the join flag comes from the data
     * command.
     */
    public static SyncPacket createDataInit(SlotId slotId, SyncProfile syncProfile, CommittedDataCommand<?> dataCommand, int commandCount) {
        return new SyncPacket(slotId, syncProfile, SyncCommandType.DATA_INIT, dataCommand, getEmptyCommands(commandCount), dataCommand.isJoinRequestAllowed());
    }

    public static SyncPacket createCommandList(SlotId slotId, SyncProfile syncProfile, Collection<TransmissionCommand> commands, boolean joinRequestAllowed) {
        // The collection is copied into a new list, so later changes by the caller do not reach
        // the packet.
        return new SyncPacket(slotId, syncProfile, SyncCommandType.COMMAND_LIST, null, new ArrayList<>(commands), joinRequestAllowed);
    }

    public static SyncPacket createEmpty(SlotId slotId, SyncProfile syncProfile, int commandCount, boolean joinRequestAllowed) {
        return new SyncPacket(slotId, syncProfile, SyncCommandType.EMPTY, null, getEmptyCommands(commandCount), joinRequestAllowed);
    }

    /**
     * Without a join flag the packet stores false, though for EMPTY joinAllowed answers from the
     * type anyway.
     */
    public static SyncPacket createEmpty(SlotId slotId, SyncProfile syncProfile, int commandCount) {
        return new SyncPacket(slotId, syncProfile, SyncCommandType.EMPTY, null, getEmptyCommands(commandCount));
    }

    public static SyncPacket createInvalid(SlotId slotId, SyncProfile syncProfile, int commandCount) {
        return new SyncPacket(slotId, syncProfile, SyncCommandType.INVALID, null, getEmptyCommands(commandCount));
    }

    /**
     * Every slot holds the same EmptyCommand instance, and getNonEmptyCommands depends on that
     * identity.
     */
    private static List<TransmissionCommand> getEmptyCommands(int commandCount) {
        List<TransmissionCommand> commands = new ArrayList<>(commandCount);
        for (int i = 0; i < commandCount; i++) {
            commands.add(EmptyCommand.INSTANCE);
        }
        return commands;
    }

    private SyncPacket(SlotId slotId, SyncProfile syncProfile, SyncCommandType commandType, CommittedDataCommand<?> dataCommand, List<? extends TransmissionCommand> commands) {
        this(slotId, syncProfile, commandType, dataCommand, commands, false);
    }

    private SyncPacket(SlotId slotId, SyncProfile syncProfile, SyncCommandType commandType, CommittedDataCommand<?> dataCommand, List<? extends TransmissionCommand> commands, boolean joinRequestAllowed) {
        super(Address.BROADCAST);
        this.slotId = slotId;
        this.syncProfile = syncProfile;
        this.commandType = commandType;
        this.dataCommand = dataCommand;
        this.commands = commands;
        // A packet without a data command reports transmission id 0.
        this.dataTransmissionId = dataCommand != null ? dataCommand.getDataTranmissionId() : 0;
        this.joinRequestAllowed = joinRequestAllowed;
    }

    public SyncPacket withCorrectCommandType() {
        return withCorrectCommandType(false);
    }

    /**
     * Order of precedence: DATA_INIT is kept, an active transfer forces DATA, any real command
     * makes COMMAND_LIST, and anything else becomes EMPTY. The same instance is returned when the
     * type already matches. For example, an EMPTY packet with one real command and no active
     * transfer becomes COMMAND_LIST.
     */
    public SyncPacket withCorrectCommandType(boolean activeDataTransmission) {
        if (commandType.isDataInit()) {
            return this; // data init command type always has priority
        }

        if (activeDataTransmission) {
            return commandType.isData() ? this : new SyncPacket(slotId, syncProfile, SyncCommandType.DATA, dataCommand, commands, joinRequestAllowed);
        } else if (getNonEmptyCommandCount() > 0) {
            // The COMMAND_LIST and EMPTY rebuilds use the five-argument constructor, so their join
            // flag becomes false; only the DATA rebuild carries it over. For these two types
            // joinAllowed reads the type instead.
            return commandType.isCommandList() ? this : new SyncPacket(slotId, syncProfile, SyncCommandType.COMMAND_LIST, dataCommand, commands);
        } else {
            return commandType.isEmpty() ? this : new SyncPacket(slotId, syncProfile, SyncCommandType.EMPTY, dataCommand, commands);
        }
    }

    public SyncCommandType getCommandType() {
        return commandType;
    }

    public boolean isValid() {
        return commandType.isValid();
    }

    public SlotId getSlotId() {
        return slotId;
    }

    public SyncProfile getSyncProfile() {
        return syncProfile;
    }

    public CommittedDataCommand<?> getDataCommand() {
        return dataCommand;
    }

    public boolean isJoinRequestAllowed() {
        return joinRequestAllowed;
    }

    public List<? extends TransmissionCommand> getCommands() {
        // Returns a read-only view backed by the packet's list, not a copy.
        return Collections.unmodifiableList(commands);
    }

    /**
     * Filters by identity against EmptyCommand.INSTANCE and builds a new collection on each call,
     * so getNonEmptyCommandCount makes a full pass every time.
     */
    public Collection<? extends TransmissionCommand> getNonEmptyCommands() {
        return CollectionUtils.select(commands, new Predicate<TransmissionCommand>() {
            @Override
            public boolean evaluate(TransmissionCommand command) {
                return command != EmptyCommand.INSTANCE;
            }
        });
    }

    public int getNonEmptyCommandCount() {
        return getNonEmptyCommands().size();
    }

    public int getCommandCount() {
        return commands.size();
    }

    /**
     * The index is a reply slot, and an index outside 0 to getCommandCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public TransmissionCommand getCommand(int replySlot) {
        return commands.get(replySlot);
    }

    public int getDataTransmissionId() {
        return dataTransmissionId;
    }

    @Override
    public String toString() {
        return String.format("%s slot=%s, %12s { %s }", super.toString(), slotId, commandType, getCommandsString());
    }

    private String getCommandsString() {
        // For DATA_INIT the data command is printed in place of the placeholder list.
        return commandType.isDataInit() ? dataCommand.toString() : StringUtils.join(commands, ", ");
    }

    /**
     * DATA packets use the stored flag, which comes from the data command or the caller. Every
     * other type uses its own rule, so COMMAND_LIST and EMPTY allow joins while DATA_INIT and
     * INVALID do not.
     */
    public boolean joinAllowed() {
        if (commandType == SyncCommandType.DATA) {
            return isJoinRequestAllowed();
        } else {
            return commandType.isJoinRequestAllowed();
        }
    }

}
