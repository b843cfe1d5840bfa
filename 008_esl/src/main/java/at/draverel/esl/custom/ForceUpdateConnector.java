/*
 * Declares a single operation that takes a label ID, a task priority and a beacon ID and yields a
 * Task.
 */
package at.draverel.esl.custom;

import at.draverel.esl.core.LabelId;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.updatetask.TaskPriority;

public interface ForceUpdateConnector {

    Task forceUpdate(LabelId labelId, TaskPriority taskPriority, long beaconId) throws Exception;

}
