/*
 * Keeps the registered periodic tasks, wakeup listeners, update result listeners and
 * shutdownables, and runs or notifies each of them in registration order. performPeriodicTasks
 * runs every task and logs any Exception, so one failing task does not keep the later ones from
 * running. Wakeup and join request notifications reach listeners without a catch, while update
 * results are passed to each listener with its failure logged separately. Shutdown hands on to
 * every registered Shutdownable in turn.
 */
package at.draverel.esl.core;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.type.UpdateResult;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements a base processing logic for {@link ESLProcessing} implementations.
 *
 */
public abstract class AbstractESLProcessing implements ESLProcessing, PeriodicTasksExecutor, WakeupNotifier {

    static ESLLogger logger = ESLLogger.getLogger(AbstractESLProcessing.class);

    private final List<ESLProcessingTask> processingTasks = new ArrayList<>();

    private final List<WakeupListener> wakeupListeners = new LinkedList<>();
    private final List<UpdateResultListener> updateResultListeners = new LinkedList<>();
    private final List<Shutdownable> shutdownables = new LinkedList<>();

    /**
     * Exception types are caught from most to least specific. Connection failures log their stack
     * trace only at debug level, while database, serialization and other failures always log it.
     */
    public void performPeriodicTasks() {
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
                logger.error("Could not serialize object (%s)", exc.getMessage());
                logger.logException(exc);
            } catch (Exception exc) {
                logger.error("Unknown exception during service processing (%s)", exc.getMessage());
                logger.logException(exc);
            }
        }
    }

    /**
     * Duplicates are kept, so a listener registered twice is notified twice, and remove drops only
     * the first equal entry.
     */
    public void registerWakeupListener(WakeupListener listener) {
        wakeupListeners.add(listener);
    }

    public void unregisterWakeupListener(WakeupListener listener) {
        wakeupListeners.remove(listener);
    }

    @Override
    public void registerUpdateResultListener(UpdateResultListener listener) {
        logger.info("Registering update result listener %s", listener.getClass().getName());
        updateResultListeners.add(listener);
    }

    @Override
    public void unregisterUpdateResultListener(UpdateResultListener listener) {
        updateResultListeners.remove(listener);
    }

    @Override
    public void registerShutdownable(Shutdownable shutdownable) {
        shutdownables.add(shutdownable);
    }

    @Override
    public void unregisterShutdownable(Shutdownable shutdownable) {
        shutdownables.remove(shutdownable);
    }

    @Override
    public void shutdown() {
        logger.info("Shutdown ESL processing");
        shutdownShutdownables();
    }

    @Override
    public void addProcessingTask(ESLProcessingTask processingTask) {
        processingTasks.add(processingTask);
    }

    /**
     * True once addProcessingTask has been called at least once; nothing here removes tasks.
     */
    protected boolean hasProcessingTasks() {
        return processingTasks.size() > 0;
    }


    /**
     * A listener that throws stops the loop, so later listeners miss this statistic and the
     * exception reaches the caller.
     */
    public void notifyReceivedWakeup(WakeupStatistic wakeupStatistic) {
        for (WakeupListener listener : this.wakeupListeners) {
            listener.receivedWakeup(wakeupStatistic);
        }
    }

    public void notifyReceivedJoinRequest(JoinRequest joinRequest) {
        for (WakeupListener listener : this.wakeupListeners) {
            listener.receivedJoinRequest(joinRequest);
        }
    }


    /**
     * Each listener call is wrapped, so a failing listener is logged with the task ID and the
     * remaining listeners still get the result.
     */
    protected void notifyUpdateFinished(UpdateResult updateResult) {
        for (UpdateResultListener listener : this.updateResultListeners) {
            try {
                listener.updateFinished(updateResult);
            } catch (Exception exc) {
                logger.error("Error while writing task result to %s for task %s",
                        listener.getClass().getName(), updateResult.getTaskId());
                logger.logException(exc);
            }
        }
    }

    /**
     * No exception is caught here, so one Shutdownable that throws leaves those registered after
     * it without a shutdown call.
     */
    private void shutdownShutdownables() {
        for (Shutdownable shutdownable : shutdownables) {
            logger.info("Shutdown %s", shutdownable.getClass().getName());
            shutdownable.shutdown();
        }
    }
}
