/*
 * Runs one-time tasks from a queue on the calling thread. Tasks enter through putOnQueue.
 * waitForAndPerformTasks runs them until its time budget ends or shutdown sets a volatile flag,
 * and that flag is read between waits.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.log.ESLLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DefaultOneTimeTaskExecutor implements OneTimeTaskExecutor {


    private static ESLLogger logger = ESLLogger.getLogger(DefaultOneTimeTaskExecutor.class);


    /**
     * Created without a capacity, so offer in putOnQueue does not block.
     */
    private final LinkedBlockingQueue<ESLProcessingTask> taskQueue = new LinkedBlockingQueue<>();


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

            while (!shutdownRequested) {

                while (newTask != null) {
                    newTask.run();
                    newTask = taskQueue.poll();
                }

                long elapsedTime = System.currentTimeMillis() - startTime;

                // poll in slices of at most 5 seconds so a shutdown request is noticed in time
                while (!shutdownRequested && waitTimeInMs > elapsedTime) {
                    newTask = taskQueue.poll(waitTimeInMs - elapsedTime > 5000 ? 5000 : waitTimeInMs - elapsedTime, TimeUnit.MILLISECONDS);
                    if (newTask != null) {
                        break;
                    }
                    elapsedTime = System.currentTimeMillis() - startTime;
                }

                if (shutdownRequested) {
                    break;
                }

                // elapsedTime still holds the value from before the poll that returned the task,
                // so an arriving task always leads back to the drain loop.
                if (waitTimeInMs > elapsedTime && newTask != null) {
                    continue;
                }
                break;
            }

        } catch (InterruptedException ignore) {
        } catch (Exception exc) {
            logger.error("Unknown exception during one time task processing (%s)", exc.getMessage());
            logger.logException(exc);
        }
    }


    @Override
    public void shutdown() {
        shutdownRequested = true;
    }
}
