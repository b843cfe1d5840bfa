/*
 * Carries external update tasks to add; the collection is kept as passed, and the getter returns a
 * read-only view over it rather than a copy.
 */
package at.draverel.esl.accesspoint.request;

import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.Collection;
import java.util.Collections;

public class AddUpdateTasksRequest implements WebserviceExecutionRequest
{
    private final Collection<? extends ExternalUpdateTask> updateTasks;

    public AddUpdateTasksRequest(Collection<? extends ExternalUpdateTask> updateTasks)
    {
        this.updateTasks = updateTasks;
    }

    public Collection<? extends ExternalUpdateTask> getUpdateTasks()
    {
        return Collections.unmodifiableCollection(updateTasks);
    }
}
