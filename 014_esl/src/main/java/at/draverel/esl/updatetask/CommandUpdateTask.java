/*
 * A base for update tasks that send a command to a label instead of a data payload; it adds only a
 * constructor.
 */
package at.draverel.esl.updatetask;

import at.draverel.esl.wireless.Address;

import java.util.UUID;

public class CommandUpdateTask extends UpdateTask {

	public CommandUpdateTask(final UUID id, final Address labelAddress, final TaskPriority priority) {
		super(id, labelAddress, priority);
	}
}
