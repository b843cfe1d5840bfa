/*
 * Single-method callback contract for handing an ExternalUpdateTask to a processor.
 */
package at.draverel.esl.server;

import at.draverel.esl.updatetask.ExternalUpdateTask;

public interface UpdateTaskProcessing {
    void processUpdateTask(ExternalUpdateTask updateTask);
}
