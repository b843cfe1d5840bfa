/*
 * A fixed-size thread pool that reports every finished TCPTask back to its scheduler, which is how
 * DefaultTCPTaskScheduler learns that a worker slot is free.
 */
package at.draverel.toolkit.tcp.scheduling;

import at.draverel.toolkit.log.ESLLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TCPThreadPoolExecutor extends ThreadPoolExecutor {

    private static ESLLogger logger = ESLLogger.getLogger(TCPThreadPoolExecutor.class);

    private TCPTaskScheduler taskScheduler;


    public TCPThreadPoolExecutor(int threadPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> queue, TCPTaskScheduler taskScheduler) {
        super(threadPoolSize, threadPoolSize, keepAliveTime, timeUnit, queue);

        this.taskScheduler = taskScheduler;
    }


    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        if (r instanceof TCPTask) {
            taskScheduler.completed((TCPTask) r);
        } else {
            logger.error("Tried to execute Runnable that was either null or wasn't a TCPTask.");
        }
    }

    public static TCPThreadPoolExecutor createTCPThreadPoolExecutor(int threadPoolSize, long keepAliveTime, TimeUnit timeUnit, TCPTaskScheduler taskScheduler) {
        // Capacity is twice the pool size, for example 8 for 4 threads. completed may dispatch the
        // next task before the finishing worker is free, so such tasks wait here.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>((threadPoolSize * 2));
        TCPThreadPoolExecutor executor = new TCPThreadPoolExecutor(threadPoolSize, keepAliveTime, timeUnit, queue, taskScheduler);

        return executor;
    }

}
