/*
 * Callback receiving an original task together with an ErrorTask and an UpdateTask reported for
 * it.
 */
package at.draverel.esl.processing;

import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.updatetask.UpdateTask;

public interface TaskErrorListener {

    void notifyErrorTaskAdded(Task originalTask, ErrorTask errorTask, UpdateTask errorUpdateTask);

}
