package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.esl.wireless.WakeupProfile;
import at.draverel.esl.wireless.WakeupProfileMapping;
import at.draverel.toolkit.log.ESLLogger;

import gnu.trove.list.linked.ModifiedTroveIteratorImpl;
import gnu.trove.list.linked.TLinkedList;

import java.util.ArrayList;

/**
 * One linked list per priority index, filled in offer order. The iterator is shared, so each poll
 * must init it on a list first, and polls must not run concurrently.
 */
public abstract class BaseUpdateTaskHolder<T extends UpdateTask> {
    static ESLLogger logger = ESLLogger.getLogger(BaseUpdateTaskHolder.class);
    protected final ModifiedTroveIteratorImpl<TaskEntry<T>> listIterator = new ModifiedTroveIteratorImpl<TaskEntry<T>>();
    protected final ArrayList<TLinkedList<TaskEntry<T>>> updateTaskLists;

    protected BaseUpdateTaskHolder(int listCount) {
        this.updateTaskLists = new ArrayList<TLinkedList<TaskEntry<T>>>(listCount);

        for(int idx = 0; idx < listCount; idx++) {
            updateTaskLists.add(new TLinkedList<TaskEntry<T>>());
        }
    }

    /**
     * Removes at most one entry, so numRemovedEntries is 0 or 1. Skipped entries keep their place.
     * Results are reported even when nothing matched.
     */
    void innerPoll(int slotId, UpdateTaskQueue<T, ?> updateTaskQueue, Address blockedAddress, SyncProfile syncProfile) {
        /* Take the first task whose address is not blocked and whose wakeup slot matches the slot id. */
        int numRemovedEntries = 0;
        T polledTask = null;

        while(listIterator.hasNext()) {
            TaskEntry<T> entry = listIterator.next();

            /* While an address is blocked only entries marked as select on data may be taken. */
            if(blockedAddress != null && !entry.isSelectOnData()) {
                continue;
            }

            T updateTask = entry.getUpdateTask();
            Address address = updateTask.getAddress();
            WakeupProfile realWakeupProfile = WakeupProfileMapping.forAddress(address, syncProfile);
            // Example: slotId 13 with a mask of 0x3 gives 1. Only labels whose wakeup slot under
            // that profile is 1 are taken in this slot.
            int maskedSlotId = (int)(slotId & realWakeupProfile.getMask());
            int labelWakeupSlot = address.getWakeupSlot(realWakeupProfile);

            /* Take an update task if the address is not already in use and also has a wakeup slot matching the
               current slot id. Otherwise, we will process the task on the next round. */
            if(address.equals(blockedAddress) || labelWakeupSlot != maskedSlotId) {
                continue;
            }

            logger.info("Selecting task address=%s slotId=%s, labelWakeupSlot=%s",  address, slotId, labelWakeupSlot);

            listIterator.remove();
            ++numRemovedEntries;
            polledTask = updateTask;
            break;
        }

        updateTaskQueue.setPollResults(polledTask, numRemovedEntries);
    }
}
