/*
 * Queues update tasks in three priority lists and hands out the first eligible task of a requested
 * priority. offer appends the task to the list for its priority. poll points the inherited shared
 * iterator at that list, and innerPoll then picks the first entry whose address is not blocked and
 * whose wakeup slot matches the slot, reporting the outcome to the queue.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Arrays;

public class DataUpdateTaskHolder<T extends UpdateTask> extends BaseUpdateTaskHolder<T> implements SlotUpdateTaskHolder<T> {
    static ESLLogger logger = ESLLogger.getLogger(DataUpdateTaskHolder.class);
    private static final int[] PRIORITY_MAPPING = new int[TaskPriority.values().length];
    /* We do a little amount of magic to map every priority still to a specific index...
     */
    static {
        Arrays.fill(PRIORITY_MAPPING, -2);

        // JOIN and PING map to -1, which names no list here, so offer and poll expect HIGH, NORMAL
        // or LOW.
        PRIORITY_MAPPING[TaskPriority.JOIN.ordinal()] = -1;
        PRIORITY_MAPPING[TaskPriority.PING.ordinal()] = -1;

        PRIORITY_MAPPING[TaskPriority.HIGH.ordinal()] = 0;
        PRIORITY_MAPPING[TaskPriority.NORMAL.ordinal()] = 1;
        PRIORITY_MAPPING[TaskPriority.LOW.ordinal()] = 2;

        //Assert that there is no error.
        for(int idx = 0; idx < PRIORITY_MAPPING.length; ++idx) {
            // Any priority left at -2 makes class initialisation fail.
            if(PRIORITY_MAPPING[idx] == -2) {
                throw new IllegalStateException(String.format("TaskPriority has been added/removed but the priority mapping has not been updated in %s!", DataUpdateTaskHolder.class.getName()));
            }
        }
    }

    protected DataUpdateTaskHolder() {
        super(3);
    }


    @Override
    public boolean offer(T newTask, boolean selectOnData) {
        updateTaskLists.get(PRIORITY_MAPPING[newTask.getPriority().ordinal()]).add(new TaskEntry<T>(newTask, selectOnData));
        return true;
    }

    @Override
    public void poll(int slotId, int priorityOrdinal, UpdateTaskQueue<T, ?> updateTaskQueue, Address blockedAddress, SyncProfile syncProfile) {
        listIterator.init(updateTaskLists.get(PRIORITY_MAPPING[priorityOrdinal]));

        innerPoll(slotId, updateTaskQueue, blockedAddress, syncProfile);
    }
}
