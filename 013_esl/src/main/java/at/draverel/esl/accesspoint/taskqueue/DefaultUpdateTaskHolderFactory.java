/*
 * Chooses the holder type once, at construction: command mode yields a CommandUpdateTaskHolder
 * that receives the commit callback; otherwise a DataUpdateTaskHolder, which gets no callback.
 */
package at.draverel.esl.accesspoint.taskqueue;

import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;

public class DefaultUpdateTaskHolderFactory<T extends UpdateTask> implements UpdateTaskHolderFactory<T> {
    private boolean commandTaskModeOn;

    public DefaultUpdateTaskHolderFactory(boolean commandTaskModeOn) {
        this.commandTaskModeOn = commandTaskModeOn;
    }

    @Override
    public SlotUpdateTaskHolder<T> create(InternalUpdateTaskCommit updateTaskCommit) {
        if(commandTaskModeOn) {
            return new CommandUpdateTaskHolder<T>(updateTaskCommit);
        } else {
            return new DataUpdateTaskHolder<T>();
        }
    }
}
