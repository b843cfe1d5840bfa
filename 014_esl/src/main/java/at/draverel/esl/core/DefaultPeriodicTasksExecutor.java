/*
 * Runs the registered processing tasks in order each time performPeriodicTasks is called, on a
 * background ReloadRunner that start creates. Subclasses set the pause length through
 * getReloadTime, which the anonymous runner reads back from this executor. Each task failure is
 * logged and the round goes on, so later tasks still run.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodically runs the registered processing tasks in a background thread
 */
public abstract class DefaultPeriodicTasksExecutor implements PeriodicTasksExecutor {

    static ESLLogger logger = ESLLogger.getLogger(DefaultPeriodicTasksExecutor.class);

    private final List<ESLProcessingTask> processingTasks = new ArrayList<ESLProcessingTask>();

    /**
     * Passed to ReloadRunner.startInBackground to choose how the background thread is stopped.
     */
    private final boolean interruptOnShutdown;
    private Shutdownable reloadThread;


    public DefaultPeriodicTasksExecutor() {
        this(true);
    }

    public DefaultPeriodicTasksExecutor(boolean interruptOnShutdown) {
        this.interruptOnShutdown = interruptOnShutdown;
    }

    public void addProcessingTask(ESLProcessingTask processingTask) {
        this.processingTasks.add(processingTask);
    }

    public void start() {
        // The anonymous subclass forwards getReloadTime to this executor, so the subclass's value
        // sets the runner's interval. The returned handle is kept for shutdown.
        this.reloadThread = ReloadRunner.startInBackground(
                new ReloadRunner(this) {
                    @Override
                    protected long getReloadTime() {
                        return DefaultPeriodicTasksExecutor.this.getReloadTime();
                    }
                },
                this.interruptOnShutdown);
    }

    @Override
    public void shutdown() {
        // Null until start has run, so shutdown before start does nothing.
        if (this.reloadThread != null) {
            logger.info("Shutdown %s thread", this.getClass().getName());
            this.reloadThread.shutdown();
        }
    }

    @Override
    public void performPeriodicTasks() {
        for (ESLProcessingTask processingTask : this.processingTasks) {
            // Each task is caught on its own, so one failing task does not stop later ones in the
            // same round.
            try {
                processingTask.run();
            } catch (WebserviceException exc) {
                logger.error("Could not connect to access point (%s)", exc.getMessage());
                // Access point failures log the stack trace only when debug is enabled; the other
                // failure types always log it.
                logger.logExceptionIfDebugEnabled(exc);
            } catch (DatasetException exc) {
                logger.error("Could not persist to database (%s)", exc.getMessage());
                logger.logException(exc);
            } catch (SerializeException exc) {
                logger.error("Could not create tasks for access point (%s)", exc.getMessage());
                logger.logException(exc);
            } catch (Exception exc) {
                logger.error("Unknown exception during service task processing (%s)", exc.getMessage());
                logger.logException(exc);
            }
        }
        logger.debug("Finished periodic tasks");
    }

    @Override
    public boolean isFinished() {
        // Always false, however many rounds have run.
        return false;
    }

    /**
     * Pause length handed to the background runner through the anonymous subclass in start.
     */
    public abstract long getReloadTime();

}
