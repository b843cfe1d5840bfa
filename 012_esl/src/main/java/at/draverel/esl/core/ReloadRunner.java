/*
 * Runs an executor's periodic tasks in a loop and pauses between rounds for the interval a
 * subclass gives through getReloadTime. startInBackground runs the loop on a new named thread and
 * returns a handle for stopping it; startInCurrentThread blocks the caller until the loop ends.
 * Stopping sets a volatile flag that is read at the top of each round, shuts down the optional
 * one-time executor and, if requested, interrupts the background thread.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

public abstract class ReloadRunner implements Runnable, Shutdownable {
    static ESLLogger logger = ESLLogger.getLogger(ReloadRunner.class);
    private final PeriodicTasksExecutor executor;
    private final OneTimeTaskExecutor oneTimeTaskExecutor;
    /**
     * Volatile because shutdown is called from a different thread than the loop that reads it.
     */
    private volatile boolean shutdownRequested = false;

    public static Shutdownable startInBackground(ReloadRunner reloadRunner, boolean interruptOnShutdown) {
        String name = "TasksExecutor." + reloadRunner.executor.getClass().getSimpleName();
        ReloadThread reloadThread = new ReloadThread(name, reloadRunner, interruptOnShutdown);

        reloadThread.start();
        return reloadThread;
    }

    public static void startInCurrentThread(ReloadRunner reloadRunner) {
        reloadRunner.run();
    }

    protected ReloadRunner(PeriodicTasksExecutor executor) {
        this.executor = executor;
        oneTimeTaskExecutor = null;
    }

    protected ReloadRunner(PeriodicTasksExecutor executor, OneTimeTaskExecutor oneTimeTaskExecutor) {
        this.executor = executor;
        this.oneTimeTaskExecutor = oneTimeTaskExecutor;
    }

    /**
     * The loop ends only once the flag is set or the executor reports finished. With a one-time
     * executor present, that executor does the waiting and may perform tasks during the pause;
     * without one the thread sleeps, and a reload time of zero or less makes rounds repeat with no
     * pause.
     */
    public void run() {
        while (!shutdownRequested && !executor.isFinished()) {
            try {
                executor.performPeriodicTasks();
                long reloadTime = getReloadTime();

                if (oneTimeTaskExecutor != null) {
                    oneTimeTaskExecutor.waitForAndPerformTasks(reloadTime);
                }
                else if (reloadTime > 0) {
                    // An interrupt ends this sleep early and is swallowed by the catch below, so
                    // the loop re-checks the shutdown flag at once.
                    Thread.sleep(reloadTime);
                }
            }
            catch (InterruptedException ignore) {
            }
            catch (RuntimeException exc) {
                // Runtime failures are logged and the next round proceeds; Errors propagate out of
                // run and, on a background thread, reach the uncaught-exception handler.
                logger.logException(exc);
            }
        }

        logger.info("Finished executor %s", executor.getClass().getName());
    }

    protected abstract long getReloadTime();

    @Override
    public void shutdown() {
        shutdownRequested = true;

        if (oneTimeTaskExecutor != null) {
            oneTimeTaskExecutor.shutdown();
        }
    }

    /**
     * Thread that runs the runner and also serves as its stop handle, so callers of
     * startInBackground can stop the loop without holding the runner.
     */
    private static class ReloadThread extends Thread implements Shutdownable {
        private final Shutdownable shutdownable;
        private final boolean interruptOnShutdown;

        public ReloadThread(String name, ReloadRunner reloadRunner, boolean interruptOnShutdown) {
            super(reloadRunner, name);
            this.shutdownable = reloadRunner;
            this.interruptOnShutdown = interruptOnShutdown;

            setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    logger.error("Thread %s stopped due to an uncaught exception: %s", t.getName(), e.getMessage());
                    logger.logException(e);
                }
            });
        }

        @Override
        public void shutdown() {
            shutdownable.shutdown();

            // Without the interrupt, a thread in Thread.sleep notices the flag only after the full
            // reload time has passed.
            if (interruptOnShutdown) {
                interrupt();
            }
        }
    }

}
