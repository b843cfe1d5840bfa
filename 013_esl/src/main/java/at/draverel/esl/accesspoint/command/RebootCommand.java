/*
 * Reboot command with id 0x0F and no key, adding nothing beyond its id and task.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.updatetask.RebootUpdateTask;

public class RebootCommand extends CommittedCommand<RebootUpdateTask> {
    public static final int COMMAND_ID = 0x0F;

    public RebootCommand(RebootUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }
}
