/*
 * Builds TaskOrder instances from one task or a list of tasks, with or without an order name and
 * external id.
 */
package at.draverel.esl.type;

import at.draverel.esl.tasks.Task;

import java.util.List;

public class InternalTaskOrder extends TaskOrder {

	public InternalTaskOrder(Task task) {
		super(task);
	}

	public InternalTaskOrder(String orderName, long externalId, Task task) {
		super(orderName, externalId, task);
	}

	public InternalTaskOrder(List<Task> tasks) {
		// With no name or id given, passes null and 0L.
		super(null, 0L, tasks);
	}

	public InternalTaskOrder(String orderName, long externalId, List<Task> tasks) {
		super(orderName, externalId, tasks);
	}
}
