/*
 * Runs a PeriodicTasksExecutor in a loop with a pause of getReloadTime milliseconds between
 * rounds, on the caller's thread or on a named background thread. The loop ends when shutdown sets
 * a volatile flag or the executor reports finished; the background handle can also interrupt a
 * sleeping thread.
 */
package at.draverel.esl.core;

import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.log.ESLLogger;

public abstract class ReloadRunner implements Runnable, Shutdownable {

    static ESLLogger logger = ESLLogger.getLogger(ReloadRunner.class);

    private final PeriodicTasksExecutor executor;

    /**
     * Volatile because shutdown is called from a thread other than the one running the loop.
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
    }

    @Override
    public void run() {
        while (!shutdownRequested && !executor.isFinished()) {
            // An interrupt only ends the current round and the flags are re-checked, so the loop
            // goes on unless shutdown was requested; a RuntimeException is logged and the loop
            // likewise continues.
            try {
                executor.performPeriodicTasks();
                long reloadTime = getReloadTime();
                // A zero or negative delay skips sleeping, so rounds run back to back.
                if (reloadTime > 0) {
                    Thread.sleep(reloadTime);
                }
            } catch (InterruptedException ignore) {
            } catch (RuntimeException exc) {
                logger.logException(exc);
            }
        }
        logger.info("Finished executor %s", executor.getClass().getName());
    }

    protected abstract long getReloadTime();

    @Override
    public void shutdown() {
        shutdownRequested = true;
    }

    private static class ReloadThread extends Thread implements Shutdownable {
        private final Shutdownable shutdownable;
        private final boolean interruptOnShutdown;

        public ReloadThread(String name, ReloadRunner reloadRunner, boolean interruptOnShutdown) {
            super(reloadRunner, name);
            this.shutdownable = reloadRunner;
            this.interruptOnShutdown = interruptOnShutdown;
        }

        @Override
        public void shutdown() {
            shutdownable.shutdown();
            // The flag is set first, so the loop woken by the interrupt sees it and exits.
            if (interruptOnShutdown) {
                this.interrupt();
            }
        }
    }

}
