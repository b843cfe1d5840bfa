/*
 * Holds the ids of update tasks to remove; getTaskIds returns a read-only view of the stored
 * collection, and a null collection fails there.
 */
package at.draverel.esl.accesspoint.request;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class RemoveUpdateTaskRequest implements WebserviceExecutionRequest
{
    private final Collection<UUID> taskIds;

    public RemoveUpdateTaskRequest(Collection<UUID> taskIds)
    {
        this.taskIds = taskIds;
    }

    public Collection<UUID> getTaskIds()
    {
        return Collections.unmodifiableCollection(taskIds);
    }
}
