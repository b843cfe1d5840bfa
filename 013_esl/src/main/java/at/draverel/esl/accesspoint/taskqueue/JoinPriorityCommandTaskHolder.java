package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.JoinUpdateTask;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;
import at.draverel.esl.wireless.WakeupProfile;
import at.draverel.esl.wireless.WakeupProfileMapping;
import at.draverel.toolkit.log.ESLLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Get the next element from the queue holding UpdateTasks.
 *
 * @param <T> Sub-baseclass of UpdateTask
 */
public class JoinPriorityCommandTaskHolder<T extends UpdateTask> implements SlotUpdateTaskHolder<T> {

    static ESLLogger logger = ESLLogger.getLogger(JoinPriorityCommandTaskHolder.class);
    /**
     * Map used as a queue, key is the address of the ESL.
     */
    private Map<Address, TaskEntry<T>> mapping = new HashMap<Address, TaskEntry<T>>(48);

    private InternalUpdateTaskCommit updateTaskCommit;


    public JoinPriorityCommandTaskHolder(InternalUpdateTaskCommit internalUpdateTaskCommit) {
        this.updateTaskCommit = internalUpdateTaskCommit;
    }

    /**
     * Enter a new task into the queue, replacing any task queued for the same address.
     *
     * @param newTask the newly to be handled task
     * @return true if no task was queued for this address before, else false
     */
    public boolean offer(T newTask, boolean selectOnData) {
        // A task already queued for the same address is dropped without any notification.
        TaskEntry<T> oldEntry = mapping.put(newTask.getAddress(), new TaskEntry<T>(newTask, selectOnData));
        return oldEntry == null;
    }

    /**
     * Poll the next task that is schedule to be handled during the requested @code{slotId}.
     * <code>null</code> is returned if no task can
     * be returned for this slotId.
     *
     * @param slotId         the requested slotId to serve an update task for
     * @param blockedAddress address that should be skipped during search
     * @return next task waiting to be sent, or <code>null</code>
     */
    public PollResult<T> poll(final int slotId, final Address blockedAddress, final WakeupProfile defaultWakupProfile) {

        int numRemovedEntries = 0;
        T polledTask = null;

        // A single timestamp is taken so that every join failure reported in this poll carries the
        // same time.
        final DateTime now = DateTime.now();

        Iterator<TaskEntry<T>> iterator = mapping.values().iterator();
        loop:
        while (iterator.hasNext()) {
            TaskEntry<T> entry = iterator.next();

            // Check for JoinUpdateTasks that were not handled
            if (((JoinUpdateTask) entry.getUpdateTask()).getCreationTime().plusSeconds(150).isBeforeNow()) {
                // Removal goes through the iterator, which keeps the iteration over the map valid.
                iterator.remove();
                numRemovedEntries++;

                // Notify UpdateTask commit.
                updateTaskCommit.joinFailed(((JoinUpdateTask) entry.getUpdateTask()).getAddress(), now);

            }
            // If there is blocked address to be skipped so we need to iterate further to find
            // another task in the list if this one is marked for dataRequests only.
            else if (blockedAddress == null || entry.isSelectOnData()) {

                T updateTask = entry.getUpdateTask();
                final Address address = updateTask.getAddress();
                final WakeupProfile realWakeupProfile = WakeupProfileMapping.forAddress(address, defaultWakupProfile);

                final int maskedSlotId = (int) (slotId & realWakeupProfile.getMask());
                int labelWakeupSlot = address.getWakeupSlot(realWakeupProfile);

                if (address.equals(blockedAddress)) {
                    continue loop;
                }
                // The slot is compared after masking. For example, with a mask of 15, slot 37
                // matches a wakeup slot of 5.
                if (labelWakeupSlot == maskedSlotId) {
                    logger.info("Selecting task address=%s slotId=%s, labelWakeupSlot=%s", address, slotId, labelWakeupSlot);
                    // After this removal the loop stops, so at most one non-expired task is taken
                    // per poll.
                    iterator.remove();
                    numRemovedEntries++;

                    polledTask = updateTask;
                    break loop;
                }
            }
        }

        // The polled task, if any, is not a late one
        int numLateEntries = polledTask != null ? numRemovedEntries - 1 : numRemovedEntries;
        if (numLateEntries > 0) {
            logger.info(String.format("Removed %d JoinUpdateTasks that were late.", numLateEntries));
        }

        // The count includes expired and selected entries. For example, 2 expired plus 1 selected
        // gives 3, of which 2 are logged as late.
        return new PollResult<T>(polledTask, numRemovedEntries);
    }

}
