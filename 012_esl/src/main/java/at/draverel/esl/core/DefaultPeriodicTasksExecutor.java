/*
 * Runs a list of registered tasks in order each time performPeriodicTasks is called, logging each
 * task's failure so the rest still run. start hands this executor and the optional one-time
 * executor to a ReloadRunner on a background thread, whose reload time is taken from the
 * subclass's getReloadTime, and shutdown stops that thread. The task list is a plain ArrayList
 * without locking, so tasks are to be added before start.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultPeriodicTasksExecutor implements PeriodicTasksExecutor {

    static ESLLogger logger = ESLLogger.getLogger(DefaultPeriodicTasksExecutor.class);

    private final List<ESLProcessingTask> processingTasks = new ArrayList<ESLProcessingTask>();
    private final boolean interruptOnShutdown;

    private final OneTimeTaskExecutor oneTimeTaskExecutor;

    private Shutdownable reloadThread;

    /**
     * Defaults to interrupting the background thread on shutdown and to having no one-time
     * executor.
     */
    public DefaultPeriodicTasksExecutor() {
        this(true, null);
    }
    public DefaultPeriodicTasksExecutor(OneTimeTaskExecutor oneTimeTaskExecutor) {
        this(true, oneTimeTaskExecutor);
    }

    public DefaultPeriodicTasksExecutor(boolean interruptOnShutdown) {
        this.interruptOnShutdown = interruptOnShutdown;
        this.oneTimeTaskExecutor = null;
    }

    public DefaultPeriodicTasksExecutor(boolean interruptOnShutdown, OneTimeTaskExecutor oneTimeTaskExecutor) {
        this.interruptOnShutdown = interruptOnShutdown;
        this.oneTimeTaskExecutor = oneTimeTaskExecutor;
    }

    public void addProcessingTask (ESLProcessingTask processingTask) {
        processingTasks.add(processingTask);
    }

    public void start() {
        reloadThread = ReloadRunner.startInBackground(new ReloadRunner(this, oneTimeTaskExecutor) {
                    @Override
                    protected long getReloadTime() {
                        return DefaultPeriodicTasksExecutor.this.getReloadTime();
                    }
                },
                interruptOnShutdown);
    }

    @Override
    public void shutdown() {
        // Before start the thread field is null, so shutdown then does nothing.
        if (reloadThread != null) {
            logger.info("Shutdown %s thread", this.getClass().getName());
            reloadThread.shutdown();
        }
    }

    @Override
    public void performPeriodicTasks() {
        for (ESLProcessingTask processingTask : processingTasks) {
            try {
                processingTask.run();

            } catch (WebserviceException exc) {
                logger.error("Could not connect to access point (%s)", exc.getMessage());
                // Connection failures log their stack trace only when debug logging is on, unlike
                // the other failure kinds.
                logger.logExceptionIfDebugEnabled(exc);

            } catch (DatasetException exc) {
                logger.error("Could not persist to database (%s)", exc.getMessage());
                logger.logException(exc);

            } catch (SerializeException exc) {
                logger.error("Could not create tasks for access point (%s)", exc.getMessage());
                logger.logException(exc);

            } catch (InterruptedException ignore) {
                // Interruption stops processing; the remaining tasks in the list are skipped.
                logger.info("Stopped service task processing");
                // Restores the interrupt flag that catching the exception cleared, so code running
                // this method can still see the interruption.
                Thread.currentThread().interrupt();
                return;

            } catch (Exception exc) {
                logger.error("Unknown exception during service task processing (%s)", exc.getMessage());
                logger.logException(exc);
            }
        }

        logger.debug("Finished periodic tasks");
    }

    /**
     * Never reports finished, so the executor keeps running until it is shut down.
     */
    @Override
    public boolean isFinished() {
        return false;
    }

    /**
     * Supplies the interval the background runner uses between runs.
     */
    public abstract long getReloadTime();

}
