package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.JoinUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.esl.wireless.WakeupProfile;
import at.draverel.esl.wireless.WakeupProfileMapping;
import at.draverel.toolkit.log.ESLLogger;

import gnu.trove.iterator.TLongObjectIterator;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.Arrays;

import org.joda.time.DateTime;

public class CommandUpdateTaskHolder<T extends UpdateTask> extends BaseUpdateTaskHolder<T> implements SlotUpdateTaskHolder<T> {
    static ESLLogger logger = ESLLogger.getLogger(CommandUpdateTaskHolder.class);
    private static final int[] PRIORITY_MAPPING = new int[TaskPriority.values().length];
    /**
     * A negative index selects the join map instead of a list.
     */
    private static final int JOIN_IDX = -1;


    /* We do a little amount of magic to map every priority still to a specific index...
     */
    static {
        // -2 marks an unmapped priority. The check below then fails class loading.
        Arrays.fill(PRIORITY_MAPPING, -2);

        PRIORITY_MAPPING[TaskPriority.JOIN.ordinal()] = JOIN_IDX;

        PRIORITY_MAPPING[TaskPriority.HIGH.ordinal()] = 0;
        PRIORITY_MAPPING[TaskPriority.NORMAL.ordinal()] = 1;
        PRIORITY_MAPPING[TaskPriority.LOW.ordinal()] = 2;

        // Indices 0 to 3 must match the four lists requested in the constructor.
        PRIORITY_MAPPING[TaskPriority.PING.ordinal()] = 3;

        //Assert that there is no error.
        for(int idx = 0; idx < PRIORITY_MAPPING.length; ++idx) {
            if(PRIORITY_MAPPING[idx] == -2) {
                throw new IllegalStateException(String.format("TaskPriority has been added/removed but the priority mapping has not been updated in %s!", CommandUpdateTaskHolder.class.getName()));
            }
        }
    }

    /**
     * Join entries are keyed by hardware address, so at most one join per address is held.
     */
    private TLongObjectHashMap<TaskEntry<T>> mapping = new TLongObjectHashMap<TaskEntry<T>>(9);
    private InternalUpdateTaskCommit updateTaskCommit;
    private final int dateTimeProviderIdx;

    public CommandUpdateTaskHolder(InternalUpdateTaskCommit internalUpdateTaskCommit) {
        super(4);
        this.updateTaskCommit = internalUpdateTaskCommit;
        // ImpreciseDateTimeProvider must already be created and started, or acquireIdx fails.
        this.dateTimeProviderIdx = ImpreciseDateTimeProvider.acquireIdx();
    }


    @Override
    public boolean offer(T newTask, boolean selectOnData) {
        if(newTask.getPriority() == TaskPriority.JOIN) {
            /* Join tasks are kept per hardware address; a previous entry for the same address is replaced
             * and the offer reports false.
             */
            TaskEntry<T> oldEntry = mapping.put(newTask.getAddress().getHardwareAddress(), new TaskEntry<T>(newTask, selectOnData));

            return oldEntry == null;
        } else {
            // Other priorities append to their list and are always accepted.
            updateTaskLists.get(PRIORITY_MAPPING[newTask.getPriority().ordinal()]).add(new TaskEntry<T>(newTask, selectOnData));
            return true;
        }
    }

    @Override
    public void poll(int slotId, int priorityOrdinal, UpdateTaskQueue<T, ?> updateTaskQueue, Address blockedAddress, SyncProfile syncProfile) {
        /* Join tasks are polled from the map, dropping those that are older than 150 seconds; all other
           priorities are polled from their lists. */
        int listIdx = PRIORITY_MAPPING[priorityOrdinal];

        if(listIdx == JOIN_IDX) {
            int numRemovedEntries = 0;
            T polledTask = null;
            DateTime now = ImpreciseDateTimeProvider.get(dateTimeProviderIdx);
            TLongObjectIterator<TaskEntry<T>> iterator = mapping.iterator();

            // This iterates in hash map order. Among several matching joins, the one taken does
            // not follow insertion order.
            while(iterator.hasNext()) {
                iterator.advance();
                TaskEntry<T> entry = iterator.value();
                // Expiry is checked before blocking, so late joins are dropped even when they
                // could not be selected now. Every join entry must be a JoinUpdateTask.
                if(((JoinUpdateTask)entry.getUpdateTask()).getCreationTime().plusSeconds(150).isBeforeNow()) {
                    iterator.remove();
                    ++numRemovedEntries;
                    // now is the imprecise time and may lag the precise expiry check by roughly
                    // 250 ms.
                    updateTaskCommit.joinFailed(((JoinUpdateTask)entry.getUpdateTask()).getAddress(), now);
                    continue;
                }

                /* While an address is blocked only entries marked as select on data may be taken. */
                if(blockedAddress != null && !entry.isSelectOnData()) {
                    continue;
                }

                T updateTask = entry.getUpdateTask();
                Address address = updateTask.getAddress();
                WakeupProfile realWakeupProfile = WakeupProfileMapping.forAddress(address, syncProfile);
                int maskedSlotId = (int)(slotId & realWakeupProfile.getMask());
                int labelWakeupSlot = address.getWakeupSlot(realWakeupProfile);

            /* Take an update task if the address is not already in use and also has a wakeup slot matching the
               current slot id. Otherwise, we will process the task on the next round. */
                if(address.equals(blockedAddress) || labelWakeupSlot != maskedSlotId) {
                    continue;
                }

                logger.info("Selecting task address=%s slotId=%s, labelWakeupSlot=%s",  address, slotId, labelWakeupSlot);
                iterator.remove();
                ++numRemovedEntries;
                polledTask = updateTask;

                // Stops at the first pick. Late entries after it stay until a later poll.
                break;
            }

            // Example: two expired entries and one pick give 3 removed and 2 logged as late.
            int numLateEntries = polledTask != null ? numRemovedEntries - 1 : numRemovedEntries;
            if(numLateEntries > 0) {
                logger.info(String.format("Removed %d JoinUpdateTasks that were late.", numLateEntries));
            }

            updateTaskQueue.setPollResults(polledTask, numRemovedEntries);
        } else {
            listIterator.init(updateTaskLists.get(listIdx));
            innerPoll(slotId, updateTaskQueue, blockedAddress, syncProfile);
        }
    }
}
