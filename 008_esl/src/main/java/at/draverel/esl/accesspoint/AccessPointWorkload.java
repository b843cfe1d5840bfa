/*
 * Collects the pending work for an access point: task ids to abort, task ids to remove, and update
 * tasks with a running total of their sizes. Callers fill a workload through the schedule methods,
 * read it through snapshot getters and counters, and reset it with clear. The static merge
 * combines two workloads into a new one without changing either input. During a merge, an update
 * task is cancelled against an abort or remove request for the same id.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AccessPointWorkload {

    private final List<UUID> tasksToAbort;
    private final List<UUID> tasksToRemove;
    private final List<ExternalUpdateTask> scheduledUpdateTasks;
    /**
     * Running sum of getSize over the scheduled update tasks. It is kept in step by
     * scheduleUpdateTask, merge and clear rather than recomputed from the list.
     */
    private int scheduledUpdateTasksSize;

    public AccessPointWorkload() {
        this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0);
    }

    private AccessPointWorkload(List<UUID> tasksToAbort, List<UUID> tasksToRemove, List<ExternalUpdateTask> scheduledUpdateTasks, int scheduledUpdateTasksSize) {
        this.tasksToAbort = tasksToAbort;
        this.tasksToRemove = tasksToRemove;
        this.scheduledUpdateTasks = scheduledUpdateTasks;
        this.scheduledUpdateTasksSize = scheduledUpdateTasksSize;
    }

    /**
     * Sets collapse duplicate abort and remove ids, so their order in the result is not kept.
     * Update tasks keep their order, first's before second's. Each update task whose id has an
     * abort or remove request is dropped together with that request, and its size is subtracted.
     * For example, if first schedules task A of size 10 and second asks to abort A, the result
     * holds neither A nor its abort request, and its size is 0.
     */
    public static AccessPointWorkload merge(AccessPointWorkload first, AccessPointWorkload second) {
        Set<UUID> tasksToAbort = new HashSet<>();
        Set<UUID> tasksToRemove = new HashSet<>();
        List<ExternalUpdateTask> scheduledUpdateTasks = new ArrayList<>();
        int scheduledUpdateTasksSize = 0;

        // first
        tasksToAbort.addAll(first.tasksToAbort);
        tasksToRemove.addAll(first.tasksToRemove);
        scheduledUpdateTasks.addAll(first.scheduledUpdateTasks);
        scheduledUpdateTasksSize += first.getScheduledUpdateTaskSize();

        // second
        tasksToAbort.addAll(second.tasksToAbort);
        tasksToRemove.addAll(second.tasksToRemove);
        scheduledUpdateTasks.addAll(second.scheduledUpdateTasks);
        scheduledUpdateTasksSize += second.getScheduledUpdateTaskSize();

        Iterator<ExternalUpdateTask> iterator = scheduledUpdateTasks.iterator();
        while (iterator.hasNext()) {

            ExternalUpdateTask updateTask = iterator.next();
            UUID taskId = updateTask.getTaskId();

            // Both removals run, with no short-circuit, so the id is taken out of both sets even
            // when it was in each.
            boolean removedFromAbortRequests = tasksToAbort.remove(taskId);
            boolean removedFromRemoveRequests = tasksToRemove.remove(taskId);

            if (removedFromAbortRequests || removedFromRemoveRequests) {
                iterator.remove();
                scheduledUpdateTasksSize -= updateTask.getSize();
            }

        }

        // All lists are freshly built, so later changes to the result never reach first or second.
        return new AccessPointWorkload(new ArrayList<>(tasksToAbort), new ArrayList<>(tasksToRemove), scheduledUpdateTasks, scheduledUpdateTasksSize);
    }

    public void scheduleTaskForAborting(UUID taskId) {
        this.tasksToAbort.add(taskId);
    }

    public void scheduleTaskForRemoval(UUID taskId) {
        this.tasksToRemove.add(taskId);
    }

    public void scheduleUpdateTask(ExternalUpdateTask updateTask) {
        // The size is added before the task joins the list, keeping the total equal to the sum of
        // the listed tasks' sizes.
        this.scheduledUpdateTasksSize += updateTask.getSize();
        this.scheduledUpdateTasks.add(updateTask);
    }

    /**
     * Returns a read-only copy, so the caller's list does not change when more work is scheduled
     * later.
     */
    public List<UUID> getTasksToAbort() {
        return Collections.unmodifiableList(new ArrayList<>(this.tasksToAbort));
    }

    public List<UUID> getTasksToRemove() {
        return Collections.unmodifiableList(new ArrayList<>(this.tasksToRemove));
    }

    public List<ExternalUpdateTask> getScheduledUpdateTasks() {
        return Collections.unmodifiableList(new ArrayList<>(this.scheduledUpdateTasks));
    }

    public int getScheduledAbortRequestCount() {
        return this.tasksToAbort.size();
    }

    public int getScheduledRemoveRequestCount() {
        return this.tasksToRemove.size();
    }

    public int getScheduledUpdateTaskCount() {
        return this.scheduledUpdateTasks.size();
    }

    public int getScheduledUpdateTaskSize() {
        return this.scheduledUpdateTasksSize;
    }

    /**
     * Checks only the three lists; the size total is not consulted.
     */
    public boolean isEmpty() {
        return this.tasksToAbort.isEmpty() && this.tasksToRemove.isEmpty() && this.scheduledUpdateTasks.isEmpty();
    }

    public void clear() {
        this.tasksToAbort.clear();
        this.tasksToRemove.clear();
        this.scheduledUpdateTasks.clear();
        this.scheduledUpdateTasksSize = 0;
    }

}
