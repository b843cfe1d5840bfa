/*
 * Callback contract with one no-argument notification, named for the point when all tasks are
 * finished.
 */
package at.draverel.esl.processing;

public interface AllTasksFinishedListener {
	
	void notfiyAllTasksFinished();

}
