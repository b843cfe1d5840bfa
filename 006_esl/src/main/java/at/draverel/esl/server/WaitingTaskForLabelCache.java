/*
 * Keeps pending updates per label, keyed by task id, for adding, removing, listing and testing
 * waiting work. A label's inner map is created on first add and dropped when its last task leaves,
 * so a label key exists only while it has tasks.
 */
package at.draverel.esl.server;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.update.Update;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This class holds all waiting tasks grouped by label id.
 */
public class WaitingTaskForLabelCache
{
    private final Map<LabelId, Map<UUID, Update>> waitingTasksByLabel = new HashMap<LabelId, Map<UUID, Update>>();

    public void addWaitingTaskForLabel(LabelId labelId, Update update)
    {
        if (!waitingTasksByLabel.containsKey(labelId))
            waitingTasksByLabel.put(labelId, new HashMap<UUID, Update>());

        // An update with a task id already held for this label replaces the earlier one.
        waitingTasksByLabel.get(labelId).put(update.getTaskId(), update);
    }

    public boolean removeWatingTaskForLabel(LabelId labelId, UUID taskId)
    {
        boolean removed = false;
        if (waitingTasksByLabel.containsKey(labelId) && waitingTasksByLabel.get(labelId).containsKey(taskId))
        {
            removed = true;
            waitingTasksByLabel.get(labelId).remove(taskId);
            // Dropping the emptied inner map keeps hasWaitingTasks correct, since it checks only
            // the label key.
            if (waitingTasksByLabel.get(labelId).isEmpty())
                waitingTasksByLabel.remove(labelId);
        }
        return removed;
    }

    public Collection<Update> getTasks(LabelId labelId)
    {
        // Known labels get the inner map's values view, not a copy; unknown labels get an empty
        // set.
        return waitingTasksByLabel.containsKey(labelId) ?
                waitingTasksByLabel.get(labelId).values() : Collections.<Update>emptySet();
    }

    public boolean hasWaitingTasks(LabelId labelId)
    {
        return waitingTasksByLabel.containsKey(labelId);
    }
}
