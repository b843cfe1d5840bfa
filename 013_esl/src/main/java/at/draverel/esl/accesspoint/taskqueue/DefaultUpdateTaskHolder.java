package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.WakeupProfile;
import at.draverel.esl.wireless.WakeupProfileMapping;
import at.draverel.toolkit.log.ESLLogger;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Get the next element from the queue holding UpdateTasks.
 *
 * @param <T> Sub-baseclass of UpdateTask
 */
public class DefaultUpdateTaskHolder<T extends UpdateTask> implements SlotUpdateTaskHolder<T> {

    static ESLLogger logger = ESLLogger.getLogger(DefaultUpdateTaskHolder.class);
    /**
     * Linked list used as a queue.
     */
    private LinkedList<TaskEntry<T>> updateTaskList;

    /**
     * Creates a new queue for access point internal messages.
     */
    public DefaultUpdateTaskHolder() {
        // offer appends at the tail and poll scans from the head. Among the tasks that match a
        // slot, the one offered first is selected.
        updateTaskList = new LinkedList<TaskEntry<T>>();
    }

    /**
     * Enter a new task into the queue.
     *
     * @param newTask the newly to be handled task
     * @return true (always), throws exception if not possible
     */
    public boolean offer(T newTask, boolean selectOnData) {
        // Nothing is replaced, so the same address may be queued more than once. Each entry is
        // polled separately.
        updateTaskList.add(new TaskEntry<T>(newTask, selectOnData));
        return true;
    }

    /**
     * Poll the next task that is schedule to be handled during the requested @code{slotId}.
     * <code>null</code> is returned if no task can
     * be returned for this slotId.
     *
     * @param slotId           the requested slotId to serve an update task for
     * @param blockedAddress   address that should be skipped during search
     * @param defaultWakupProfile WakeupProfile used for default mapping, the profiles of the individual address have
     *                         precedence over it.
     * @return next task waiting to be sent, or <code>null</code>
     */
    public PollResult<T> poll(final int slotId, final Address blockedAddress, final WakeupProfile defaultWakupProfile) {
        Iterator<TaskEntry<T>> iterator = updateTaskList.iterator();

        int numRemovedEntries = 0;
        T polledTask = null;

        loop:
        while (iterator.hasNext()) {
            TaskEntry<T> entry = iterator.next();

            // If there is blocked address to be skipped so we need to iterate further to find
            // another task in the list if this one is marked for dataRequests only.
            if (blockedAddress == null || entry.isSelectOnData()) {

                T updateTask = entry.getUpdateTask();

                final Address address = updateTask.getAddress();
                final WakeupProfile realWakeupProfile = WakeupProfileMapping.forAddress(address, defaultWakupProfile);

                // Only the masked bits of the slot are compared. For example, with a mask of 15,
                // slot 37 gives 37 & 15 = 5, and a task matches when its label's wakeup slot is 5.
                final int maskedSlotId = (int) (slotId & realWakeupProfile.getMask());
                int labelWakeupSlot = address.getWakeupSlot(realWakeupProfile);

                // A select-on-data entry for the blocked address itself is still skipped. The
                // search continues past it.
                if (address.equals(blockedAddress)) {
                    continue loop;
                }

                if (labelWakeupSlot == maskedSlotId) {
                    logger.info("Selecting task address=%s slotId=%s, labelWakeupSlot=%s", address, slotId, labelWakeupSlot);
                    // At most one entry is removed per poll, so numRemovedEntries is 0 or 1.
                    iterator.remove();
                    numRemovedEntries++;

                    polledTask = updateTask;
                    break loop;
                }
            }
        }

        // If the list is empty or no slot matches, this returns a null task with a count of 0.
        return new PollResult<T>(polledTask, numRemovedEntries);
    }
}
