/*
 * Base class for a background service that runs a fixed list of processing tasks in a loop. start
 * hands this executor, an optional one-time task executor and the interrupt flag to ReloadRunner,
 * and the wait between rounds comes from the subclass's getReloadTime. performPeriodicTasks runs
 * the tasks in the order they were added, and one task's failure does not stop the others.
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


    private final List<ESLProcessingTask> processingTasks = new ArrayList<>();


    private final boolean interruptOnShutdown;


    private final OneTimeTaskExecutor oneTimeTaskExecutor;


    private Shutdownable reloadThread;


    /**
     * Defaults to interrupting on shutdown and to having no one-time task executor.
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


    public void addProcessingTask(ESLProcessingTask processingTask) {
        processingTasks.add(processingTask);
    }


    public void start() {
        // The anonymous subclass forwards getReloadTime to this executor, so the subclass's value
        // is read through ReloadRunner. The returned handle is kept so shutdown can stop the
        // thread later.
        this.reloadThread = ReloadRunner.startInBackground(new ReloadRunner(this, oneTimeTaskExecutor) {
            @Override
            protected long getReloadTime() {
                return DefaultPeriodicTasksExecutor.this.getReloadTime();
            }
        }, interruptOnShutdown);
    }


    @Override
    public void shutdown() {
        // Does nothing if start has not been called, because reloadThread is set only there.
        if (reloadThread != null) {
            logger.info("Shutdown %s thread", getClass().getName());
            reloadThread.shutdown();
        }
    }


    @Override
    public void performPeriodicTasks() {

        // Each exception type gets its own log message. Connection failures print a stack trace
        // only when debug logging is on, while database, serialization and unknown errors always
        // print one.
        for (ESLProcessingTask processingTask : processingTasks) {
            try {
                processingTask.run();

            } catch (WebserviceException exc) {
                logger.error("Could not connect to access point (%s)", exc.getMessage());
                logger.logExceptionIfDebugEnabled(exc);
            } catch (DatasetException exc) {
                logger.error("Could not persist to database (%s)", exc.getMessage());
                logger.logException(exc);
            } catch (SerializeException exc) {
                logger.error("Could not create tasks for access point (%s)", exc.getMessage());
                logger.logException(exc);
            } catch (InterruptedException exc) {
                // Interruption stops processing; the remaining tasks in the list are skipped.
                logger.info("Stopped service task processing");
                // Restores the interrupt flag so the caller can see that the thread was asked to
                // stop.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception exc) {
                logger.error("Unknown exception during service task processing (%s)", exc.getMessage());
                logger.logException(exc);
            }
        }
        logger.debug("Finished periodic tasks");
    }


    @Override
    public boolean isFinished() {
        return false;
    }


    public abstract long getReloadTime();
}
