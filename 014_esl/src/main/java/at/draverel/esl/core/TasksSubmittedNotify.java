/*
 * Callback that is told how many tasks were submitted within a given transaction.
 */
package at.draverel.esl.core;

import at.draverel.esl.type.Transaction;

public interface TasksSubmittedNotify {
	
	public void tasksSubmitted(Transaction transaction, int taskCount);
	
}
