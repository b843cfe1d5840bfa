package at.draverel.esl.core;

import at.draverel.esl.core.problem.ProblemStatus;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.network.NetworkStatus;
import at.draverel.esl.persistence.record.Commitable;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.authentication.UserId;

import java.util.List;
import java.util.Set;

/**
 * Common interface for all {@link ESLService} implementations.
 *
 */
public interface ESLService extends ESLStatusNotifier, UpdateResultListener, Shutdownable {

    /**
     * Returns the current {@link ServiceStatus} for the given user.
     */
    ServiceStatus getServiceStatus(UserId userId);

    /**
     * Returns the current {@link NetworkStatus}.
     */
    NetworkStatus getNetworkStatus();

    /**
     * Pass the {@link Task} to the processing.
     *
     * When the function returns the task is executed in some point in the future.
     */
    void addTask(TaskTransaction transaction, Task task);

    /**
     * Register a new label via its {@link LabelId} and {@link Pin} to the user.
     * The user has to be authenticated first via {@link Transaction#getAuthentication()}.
     */
    void registerLabel(TaskTransaction transaction, LabelId labelId, Pin pin, Set<String> tags, long updateTime);

    /**
     * Unregister an existing label from the user.
     * The user has to be authenticated first via {@link Transaction#getAuthentication()}.
     */
    void unregisterLabel(TaskTransaction transaction, LabelId labelId, long timestamp);

    /**
     * Aborts the given {@link Task}.
     */
    void abort(AbortRequest abortRequest);

    /**
     * Registers the given {@link ProblemStatus}.
     */
    void registerProblemStatus(ProblemStatus problemStatus);

    /**
     * Register a common {@link Commitable} so that the corresponding database tables are created.
     */
    void registerRecordClass(Class<? extends Commitable> record, List<String> domainLoadClasses);
}
