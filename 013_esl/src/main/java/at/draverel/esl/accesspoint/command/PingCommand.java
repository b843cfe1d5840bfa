/*
 * Ping to the task's label address with id 0x01 and no key; it overrides only toString, printing
 * PING and the address.
 */
package at.draverel.esl.accesspoint.command;

import at.draverel.esl.updatetask.InternalPingUpdateTask;

public class PingCommand extends AbstractPingCommand<InternalPingUpdateTask> {
    public static final int COMMAND_ID = 0x01;

    public PingCommand(InternalPingUpdateTask updateTask) {
        super(COMMAND_ID, updateTask, null);
    }

    @Override
    public String toString() {
        return String.format("PING %s", getAddress());
    }
}
