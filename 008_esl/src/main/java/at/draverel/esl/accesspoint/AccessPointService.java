package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.AccessPointConfiguration;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.util.UUID;

/**
 * Shutdownable, so the owner must shut it down when the access point is dropped.
 */
public interface AccessPointService extends Shutdownable {

    int getAccessPointId();
    ServiceAddress getServiceAddress();

    // provide support for task scheduling
    void scheduleUpdateTask(final UpdateTask updateTask) throws UpdateCreationException;

    /**
     * Only queues the id. The network work happens in sendScheduledRemoveRequests and
     * sendScheduledAbortRequests.
     */
    void scheduleTaskForRemoval(final UUID taskUid);
    void scheduleTaskForAborting(final UUID taskUid);

    boolean removeUpdateTaskIfScheduled(final UUID taskUid);

    int getScheduledUpdateTasksSize();
    int getScheduledUpdateTaskCount();

    /**
     * The send methods perform the network calls for queued work and report failures through
     * WebserviceException or SerializeException.
     */
    void sendScheduledUpdateTasks() throws WebserviceException, SerializeException;
    void sendScheduledRemoveRequests() throws WebserviceException, SerializeException;
    void sendScheduledAbortRequests() throws WebserviceException, SerializeException;

    void sendConfiguration(final AccessPointConfiguration configuration) throws WebserviceException, SerializeException;
    void sendRoamingTable(final RoamingTable roamingTable) throws WebserviceException, SerializeException;
    void sendSoftwareUpdate(final File file) throws WebserviceException;

    // perform queries on access points, results are passed to the callback
    void queryServiceStatus(final AccessPointReplyCallback replyCallback);
    void queryAssignedLabels(final AccessPointReplyCallback replyCallback);
    void queryDiscoveredLabels(final AccessPointReplyCallback replyCallback);
    /**
     * This is the only query that declares DatasetException, matching
     * AccessPointReplyCallback.processUpdateTasks.
     */
    void queryUpdateTasks(final AccessPointReplyCallback replyCallback) throws DatasetException;
    void queryLabelEvents(final AccessPointReplyCallback replyCallback);
}
