/*
 * Receiver for access point query results: the service's query methods pass each result to one of
 * these handlers, and failedToQueryAccessPoint reports a query that could not be completed.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;

import java.util.Collection;

public interface AccessPointReplyCallback {

    void processServiceStatus(final AccessPointService accessPoint, final AccessPointServiceStatus status);

    void processWakeupStatistics(final Collection<WakeupStatistic> wakeupStatistics);

    void processJoinRequests(final Collection<JoinRequest> joinRequests);

    /**
     * This is the only handler declaring a checked exception, so whoever delivers update tasks
     * must handle DatasetException.
     */
    void processUpdateTasks(final int addressMapId, final Collection<ExternalUpdateTask> updateTasks) throws DatasetException;

    void processLabelEvents(final int addressMapId, final Collection<LabelEvent> labelEvents);

    void failedToQueryAccessPoint(final AccessPointService accessPoint);
}
