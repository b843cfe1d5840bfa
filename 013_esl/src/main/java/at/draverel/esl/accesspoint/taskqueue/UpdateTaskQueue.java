/*
 * Keeps one task holder per slot, all created up front by the factory, plus a running count of
 * tasks across them. offer raises the count only when the chosen holder accepts the task. poll
 * hands itself to a holder, which reports its chosen task and the number of removed entries back
 * through setPollResults. The queue then subtracts that number from the count and returns the
 * reported task.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.accesspoint.LabelFeatures;
import at.draverel.esl.updatetask.CommandUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.log.ESLLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains {@link UpdateTask}s of one kind for all slots.
 * Each slot has a "holder" instance of {@link SlotUpdateTaskHolder}
 * created by the factory, which manages the tasks of that slot.
 */
public class UpdateTaskQueue<T extends UpdateTask, F extends UpdateTaskHolderFactory<T>> {

    static ESLLogger logger = ESLLogger.getLogger( UpdateTaskQueue.class );

    private List<SlotUpdateTaskHolder<T>> slotHolderList;
    private int numberOfElements = 0;

    // set by the holder through setPollResults during poll
    T returnedUpdateTask;
    int numRemovedEntries;

    public UpdateTaskQueue( int slotCount, F factory, InternalUpdateTaskCommit internal ) {
        slotHolderList = new ArrayList<>( slotCount );
        for ( int slotId = 0; slotId < slotCount; slotId++ ) {
            slotHolderList.add( slotId, factory.create( internal ) );
        }
    }

    public int getSize() {
        return numberOfElements;
    }

    /**
     * Only a command task on a label that supports commands on data is selectable on data; data
     * tasks always get false.
     */
    public void offer( int slotId, T update, LabelFeatures features ) {
        boolean selectOnData = ( update instanceof CommandUpdateTask ) && features.isCommandsOnDataSupported();
        if ( slotHolderList.get( slotId ).offer( update, selectOnData ) )
            numberOfElements++;
    }

    public T poll( int slotId, int variance, TaskPriority priority, Address block,
                   SyncProfile syncProfile ) {
        // The holder is picked by variance, not slotId; slotId and the priority ordinal are only
        // passed on to the holder.
        SlotUpdateTaskHolder<T> holder = slotHolderList.get( variance );
        holder.poll( slotId, priority.ordinal(), this, block, syncProfile );
        // The holder must call setPollResults during poll, otherwise these fields still hold the
        // previous call's values.
        numberOfElements -= numRemovedEntries;
        return returnedUpdateTask;
    }

    protected void setPollResults( T updateTask, int numRemovedEntries ) {
        returnedUpdateTask = updateTask;
        this.numRemovedEntries = numRemovedEntries;
    }

}
