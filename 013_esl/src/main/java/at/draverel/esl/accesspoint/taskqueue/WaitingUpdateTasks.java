/*
 * Sorts incoming update tasks by runtime type into a data queue and a command queue, and later
 * searches them for a task for a given slot. The data queue's holders come from a factory built
 * with false, the command queue's from one built with true. Every public method is synchronized on
 * this instance, so adding, querying and counting cannot interleave. Both queries probe 32 queue
 * slots and return the first task found, or null.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.LabelFeatures;
import at.draverel.esl.accesspoint.SlotId;
import at.draverel.esl.updatetask.CommandUpdateTask;
import at.draverel.esl.updatetask.DataUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.log.ESLLogger;

/**
 * Holds the waiting update tasks per slot, separated into
 * <ul>
 * <li><b>data update tasks</b></li>
 * <li><b>command update tasks</b></li>
 * </ul>
 * Each kind is kept in its own {@link UpdateTaskQueue},
 * {@link #dataUpdateTasks} and {@link #commandUpdateTasks}.
 */
public class WaitingUpdateTasks {

    static ESLLogger logger = ESLLogger.getLogger( WaitingUpdateTasks.class );

    private final UpdateTaskQueue<DataUpdateTask, UpdateTaskHolderFactory<DataUpdateTask>> dataUpdateTasks;
    private final UpdateTaskQueue<CommandUpdateTask, UpdateTaskHolderFactory<CommandUpdateTask>> commandUpdateTasks;

    /**
     * signalSlotCount must be at least 1024, because the queries compute queue slots from 0 to
     * 1023 and look them up by index.
     */
    public WaitingUpdateTasks( int signalSlotCount, InternalUpdateTaskCommit internal ) {
        dataUpdateTasks = new UpdateTaskQueue<>( signalSlotCount,
                new DefaultUpdateTaskHolderFactory<>( false ), internal );
        commandUpdateTasks = new UpdateTaskQueue<>( signalSlotCount,
                new DefaultUpdateTaskHolderFactory<>( true ), internal );
    }

    /**
     * The slot id picks the holder directly. Any task that is neither a data nor a command task
     * throws AssertionError.
     */
    public synchronized void addUpdateTask( int slotId, UpdateTask updateTask, LabelFeatures features ) {
        if ( updateTask instanceof DataUpdateTask ) {
            DataUpdateTask dataUpdateTask = (DataUpdateTask) updateTask;
            dataUpdateTasks.offer( slotId, dataUpdateTask, features );
        } else if ( updateTask instanceof CommandUpdateTask ) {
            CommandUpdateTask commandUpdateTask = (CommandUpdateTask) updateTask;
            commandUpdateTasks.offer( slotId, commandUpdateTask, features );
        } else
            throw new AssertionError();
    }

    public synchronized DataUpdateTask queryDataUpdateTask( SlotId slotId, TaskPriority priority,
                                                            SyncProfile syncProfile ) {
        // checks every 32nd queue slot starting at the slot id
        for ( int idxSlot = 0; idxSlot < 32; idxSlot++ ) {
            // For slot id 5 the probes are 5, 37, 69, …, 997. For id 1000 they wrap: 1000, 8 (1032
            // % 1024), 40, and so on. Each queue slot congruent to the id modulo 32 is visited
            // exactly once.
            int queueSlot = ( slotId.getId() + idxSlot * 32 ) % 1024;
            DataUpdateTask updateTask = dataUpdateTasks.poll(
                    slotId.getId(), queueSlot, priority, null, syncProfile );
            if ( updateTask != null ) {
                return updateTask;
            }
        }
        return null;
    }

    /**
     * Same probing as queryDataUpdateTask, but passes the blocked label address to the holders,
     * whereas data queries always pass null.
     */
    public synchronized CommandUpdateTask queryCommandUpdateTask( SlotId slotId, TaskPriority priority,
                                                                  Address blockedLabelAddress, SyncProfile syncProfile ) {
        for ( int idxSlot = 0; idxSlot < 32; idxSlot++ ) {
            int queueSlot = ( slotId.getId() + idxSlot * 32 ) % 1024;
            CommandUpdateTask updateTask = commandUpdateTasks.poll(
                    slotId.getId(), queueSlot, priority, blockedLabelAddress, syncProfile );
            if ( updateTask != null ) {
                return updateTask;
            }
        }
        return null;
    }

    public synchronized int getDataUpdateTaskCount() {
        return dataUpdateTasks.getSize();
    }

    public synchronized int getCommandUpdateTaskCount() {
        return commandUpdateTasks.getSize();
    }

    /**
     * Reentrant locking lets this call both synchronized getters, so the sum is taken under one
     * lock.
     */
    public synchronized int getUpdateTaskCount() {
        return getDataUpdateTaskCount() + getCommandUpdateTaskCount();
    }

}
