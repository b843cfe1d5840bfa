/*
 * Blocks a worker thread until another thread reports pending tasks or a timeout passes, sharing
 * one flag guarded by a lock and its condition; waitForTasks returns immediately while the flag is
 * set.
 */
package at.draverel.esl.server;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WaitingTaskLock {
    
	private boolean tasksWaiting = false;
	
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    
    public WaitingTaskLock() {
    }

    public void waitForTasks(long maxWaitingTimeInSeconds) throws InterruptedException {
        lock.lock();
		try {
			if (!tasksWaiting) {
				// Returns after a signal, timeout or spurious wakeup alike, since the await result
				// is ignored.
				condition.await(maxWaitingTimeInSeconds, TimeUnit.SECONDS);
			}
		} finally {
			lock.unlock();
		}
    }
    
    // should be called every time a task is added or removed
    public void signalTasksWaiting(boolean tasksWaiting) {
		lock.lock();
		try {
			this.tasksWaiting = tasksWaiting;
			if (tasksWaiting) {
				// signal wakes only one waiting thread.
				condition.signal();
			}
		} finally {
			lock.unlock();
		}
	}
	
}
