/*
 * Hands each task straight to a fixed thread pool with no per-channel bookkeeping, so tasks of the
 * same channel may run at the same time. register, deregister and completed do nothing, and this
 * pool never calls completed.
 */
package at.draverel.toolkit.tcp.scheduling;

import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.tcp.TCPCommunicationChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SimplisticTCPTaskScheduler implements TCPTaskScheduler {

    private static ESLLogger logger = ESLLogger.getLogger(SimplisticTCPTaskScheduler.class);

    private ExecutorService executorService;
    private final String name;


    public SimplisticTCPTaskScheduler(int maxThreadPoolSize, String name) {
        this.name = name;
        // Executors.newFixedThreadPool uses an unbounded queue, so addTask does not block when all
        // threads are busy.
        this.executorService = Executors.newFixedThreadPool(maxThreadPoolSize);
    }


    private void executorShutdown(String name) {
        executorService.shutdown();
        try {
            if (!executorService.awaitTermination(3, TimeUnit.SECONDS)) {
                logger.error("%s did not finish execution.", name);
            }
        } catch (InterruptedException ie) {
            logger.logException(ie);
        }
    }


    @Override
    public void shutdown() {
        executorShutdown(name);
    }

    @Override
    public void register(TCPCommunicationChannel commChannel) {
        /* nothing to do here */
    }

    @Override
    public void deregister(TCPCommunicationChannel commChannel) {
        /* nothing to do here */
    }

    @Override
    public void addTask(TCPTask newTask) {
        // Catches exceptions from execute, such as rejection after shutdown, and only logs them.
        try {
            executorService.execute(newTask);
        } catch (Exception e) {
            logger.logException(e);
        }
    }

    @Override
    public void completed(TCPTask completedTask) {
        /* nothing to do here */
    }
}
