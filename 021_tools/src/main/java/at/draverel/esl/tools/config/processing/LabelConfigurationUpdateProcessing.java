/*
 * Walks the executable updates given to the constructor, sending one batch of tasks at a time. The
 * next batch starts only after every task of the current batch has been reported through
 * notifyTaskFinished. A LabelConfigurationRetryProcessing created here handles resends and calls
 * back into notifyTaskFinished. The listener hears about each iteration's start and end, each task
 * result and the final result list. Construction already sends the first batch.
 */
package at.draverel.esl.tools.config.processing;

import at.draverel.esl.processing.SimpleESLServerProcessing;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tools.config.AbstractUpdateConfiguration;
import at.draverel.esl.tools.config.wizard.ExecutableUpdate;
import at.draverel.esl.tools.config.wizard.LabelUpdateFinishedListener;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Sends executable updates one after another through the SimpleESLServerProcessing and collects their results.
 */
public class LabelConfigurationUpdateProcessing {


	private final SimpleESLServerProcessing processing;
	/**
	 * Size of the current batch; when finishedTasks reaches it, the next batch is sent.
	 */
	private int sendTasksCount = 0;
	private int finishedTasks = 0;
	private final Iterator<ExecutableUpdate> iterator;
	/**
	 * Every update that was sent or skipped as already finished, in order. The last entry is the
	 * update currently being processed, which notifyTaskFinished reports to.
	 */
	private final List<ExecutableUpdate> results = new ArrayList<ExecutableUpdate>();
	private final LabelUpdateFinishedListener listener;
	private boolean finished = false;
	private Collection<Task> taskCollection;
	private final LabelConfigurationRetryProcessing retryProcessing;
	private ExecutableUpdate currentResult;
	
	public LabelConfigurationUpdateProcessing(AbstractUpdateConfiguration updateConfiguration, Collection<ExecutableUpdate> updates, 
			SimpleESLServerProcessing processing, LabelUpdateFinishedListener listener, int retryCount) {
		super();

		this.processing = processing;
		this.listener = listener;
		this.retryProcessing = new LabelConfigurationRetryProcessing(this, processing, retryCount);
		this.iterator = updates.iterator();
		// Because sending starts in the constructor, listener callbacks may run before the
		// constructor returns.
		this.sendNextTasks();
	}
	
	private void checkAndSendNextTasks() {
		// For a batch of 5 tasks, the fifth finish report makes 5 equal 5, which closes this
		// iteration.
		if (this.sendTasksCount == this.finishedTasks) {
			if (this.taskCollection != null)
				this.listener.updateIterationFinished(this.currentResult, this.taskCollection);
			this.sendNextTasks();
		}
	}
	
	
	private void sendNextTasks() {
		if (this.iterator.hasNext() && (this.results.size() == 0 || this.results.size() > 0 && !this.getLastResult().isFailed() || (this.results.size() > 0 && this.getLastResult().isFailed() && this.getLastResult().isProceedIfFailed()))) { // if there are next results and either this is the first result or the last result did not fail or may proceed after failing
			this.currentResult = this.iterator.next();
			// Updates that are already finished and did not fail, or may proceed after failing,
			// are recorded without sending. The loop stops at the last update, so that one is
			// always sent even if finished.
			while (this.currentResult.isFinished() && this.iterator.hasNext() && (!this.currentResult.isFailed() || (this.currentResult.isFailed() && this.currentResult.isProceedIfFailed()))) {
				this.results.add(this.currentResult);
				this.currentResult = this.iterator.next();
			}
			// A failed update sends only its remaining tasks; any other update sends all of its
			// tasks.
			this.taskCollection = this.currentResult.isFailed() ? this.currentResult.getRemainingTasks() : this.currentResult.getAllTasks();
			this.listener.updateIterationStarted(this.currentResult, this.taskCollection);
			this.sendTasksCount = this.taskCollection.size();
			this.finishedTasks = 0;
			this.retryProcessing.restart();
			// Added before sending so that getLastResult refers to this update when finish reports
			// arrive.
			this.results.add(this.currentResult);
			this.processing.addTasks(this.taskCollection);
		} else {
			this.notifyFinished();
		}
	}

	private void notifyFinished() {
		this.finished = true;
		this.listener.updateFinished(this.results);
		// Shutdown unregisters the retry listeners, so no further results reach this object.
		this.retryProcessing.shutdown();
	}

	private ExecutableUpdate getLastResult() {
		return this.results.get(this.results.size() - 1);
	}

	public List<ExecutableUpdate> getResults() {
		return this.results;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public void notifyTaskFinished(ExternalUpdateTask updateTask, Task task,
			UpdateError error) {
		this.finishedTasks++;
		// Credits the result to the update currently being processed, which is the last entry in
		// results.
		this.getLastResult().taskFinished(updateTask, task);
		this.listener.taskFinished(updateTask, task, error);
		this.checkAndSendNextTasks();
	}
	
	public void abortAllTasks() {
		// Delegates to the retry processing so that aborted tasks are not resent.
		this.retryProcessing.abortAllTasks();
	}
}
