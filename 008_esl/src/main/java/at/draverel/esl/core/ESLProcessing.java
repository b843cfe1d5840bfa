package at.draverel.esl.core;

import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.xml.SerializeException;

/**
 * Processes all received tasks from the local access points.
 *
 */
public interface ESLProcessing extends ESLStatusNotifier, Shutdownable {


    /**
     * Schedules the given {@link Task} to be forwarded to the ESL service.
     */
    void scheduleTask(TaskTransaction taskTransaction, Task task);

    /**
     * Schedules an {@link AbortRequest} to be forwarded to the ESL service.
     */
    void scheduleAbortRequest(AbortRequest abortRequest);

    /**
     * Processes the given {@link Task} instantly.
     *
     * The response is forwarded to the ESL service. Records are written within the given transaction.
     */
    void processTask(TaskTransaction taskTransaction, Task task, Transaction<?> transaction) throws DatasetException, SerializeException;

    /** Processes the given {@link AbortRequest} within the given transaction. */
    void processAbortRequest(AbortRequest abortRequest, Transaction<?> transaction);

    /**
     * Processes the given {@link ErrorTask}.
     *
     * The response is forwarded to the ESL service.
     */
    void processErrorTask(TaskTransaction taskTransaction, ErrorTask errorTask, Transaction<?> transaction) throws DatasetException, SerializeException;

    /**
     * Register an {@link ESLProcessingTask} that is executed periodically in order to periodically sync with the ESL
     * service.
     */
    void addProcessingTask(ESLProcessingTask processingTask);

    /**
     * Register a {@link Shutdownable} that is shut down when the processing is shut down.
     */
    void registerShutdownable(Shutdownable shutdownable);

    /**
     * Unregister a {@link Shutdownable}.
     */
    void unregisterShutdownable(Shutdownable shutdownable);

    /**
     * Starts the processing.
     */
    void start();
}
