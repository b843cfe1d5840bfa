package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointProtocol;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.Shutdownable;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Shutdownable, so the owner must shut it down when the access point is dropped.
 */
public interface AccessPointService extends Shutdownable {

    int getAccessPointId();
    ServiceAddress getServiceAddress();
    /**
     * Where software updates for this access point are sent; for a thin access point this is the
     * device itself, not the local service.
     */
    ServiceAddress getSoftwareUpdateServiceAddress();
    AccessPointProtocol getProtocol();

    boolean isTaskTypeSupported(final TaskType taskType);

    /**
     * The send methods perform the network calls for the work the caller collected and report
     * failures through WebserviceException or SerializeException.
     */
    void sendTasks(final List<ExternalUpdateTask> updateTasks) throws WebserviceException, SerializeException;
    void sendRemoveRequests(final List<UUID> tasksToRemove) throws WebserviceException, SerializeException;
    void sendAbortRequests(final List<UUID> tasksToAbort) throws WebserviceException, SerializeException;

    void sendConfiguration(final AccessPointConfiguration configuration) throws WebserviceException, SerializeException;
    void sendRoamingTable(final RoamingTable roamingTable) throws WebserviceException, SerializeException;
    void sendInternalRoamingTable(final InternalRoamingTable roamingTable) throws WebserviceException, SerializeException;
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
