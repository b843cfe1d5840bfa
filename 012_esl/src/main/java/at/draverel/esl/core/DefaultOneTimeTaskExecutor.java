/*
 * Runs queued tasks on whatever thread calls waitForAndPerformTasks. It first drains the queue,
 * then keeps waiting for further tasks until the given time has passed since the call began or
 * shutdown is requested from another thread. putOnQueue is the producer side and shares only the
 * queue and the volatile flag with it.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.log.ESLLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DefaultOneTimeTaskExecutor implements OneTimeTaskExecutor {

    private static ESLLogger logger = ESLLogger.getLogger(DefaultOneTimeTaskExecutor.class);

    private final LinkedBlockingQueue<ESLProcessingTask> taskQueue = new LinkedBlockingQueue<ESLProcessingTask>();
    private volatile boolean shutdownRequested = false;

    protected void putOnQueue(ESLProcessingTask newTask) {
        if (!taskQueue.offer(newTask)) {
            logger.error("One time task executor queue is full!!!");
        }
    }

    @Override
    public void waitForAndPerformTasks(long waitTimeInMs) {
        try {
            long startTime = System.currentTimeMillis();

            ESLProcessingTask newTask = taskQueue.poll();

            processing:
            while (!shutdownRequested) {
                while (newTask != null) {
                    // An exception thrown by a task ends the whole call in the outer catch,
                    // leaving later tasks on the queue.
                    newTask.run();

                    newTask = taskQueue.poll();
                }

                long elapsedTime = System.currentTimeMillis() - startTime;
                while ((!shutdownRequested) && (waitTimeInMs > elapsedTime)) {
                    // Waits in slices of at most 5000 ms so that a shutdown is noticed; with 12000
                    // ms left it polls for 5000 and then rechecks.
                    newTask = taskQueue.poll(waitTimeInMs - elapsedTime > 5000 ? 5000 : waitTimeInMs - elapsedTime, TimeUnit.MILLISECONDS);

                    // Time stays measured from the start of the call, so processing a task does
                    // not extend the total wait.
                    if (newTask != null) {
                        // Process the new task.
                        continue processing;
                    }

                    elapsedTime = System.currentTimeMillis() - startTime;
                }

                return;
            }

        } catch (InterruptedException ignore) {
            // Do nothing.
        } catch (Exception e) {
            logger.error("Unknown exception during one time task processing (%s)", e.getMessage());
            logger.logException(e);
        }
    }

    @Override
    public void shutdown() {
        shutdownRequested = true;
    }

}
