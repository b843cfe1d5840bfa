/*
 * Adapts a USB-attached access point to the AccessPointService interface. Outgoing operations such
 * as roaming tables and abort, remove and add-task requests are wrapped as request objects and put
 * on the access point's request queue. Queries read from the access point's data listener and pass
 * the results straight to the supplied callback on the caller's thread. The two label queries each
 * keep their own last-query time, so each call covers only the span since the previous call of the
 * same kind. Software update, configuration and the software-update address are not supported and
 * throw.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.request.AbortUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.AddUpdateTasksRequest;
import at.draverel.esl.accesspoint.request.RemoveUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.SetRoamingTableRequest;
import at.draverel.esl.accesspoint.usb.USBAccessPoint;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointProtocol;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class USBAccessPointService implements AccessPointService {

    private final USBAccessPoint accessPoint;
    /**
     * Null until the first assigned-labels query, which getSecondsForQuery turns into 0; the
     * discovered-labels time below follows the same rule on its own.
     */
    private DateTime lastAssignedLabelsQueryTime = null;
    private DateTime lastDiscoveredLabelsQueryTime = null;
    private ServiceAddress serviceAddress;

    public USBAccessPointService(ServiceAddress serviceAddress, USBAccessPoint accessPoint) {
        this.serviceAddress = serviceAddress;
        this.accessPoint = accessPoint;
    }

    @Override
    public void shutdown() {
        this.accessPoint.shutdown();
    }

    @Override
    public int getAccessPointId() {
        return this.accessPoint.getAccessPointId();
    }

    @Override
    public ServiceAddress getServiceAddress() {
        return this.serviceAddress;
    }

    @Override
    public ServiceAddress getSoftwareUpdateServiceAddress() {
        // Always throws UnsupportedOperationException, as sendConfiguration and sendSoftwareUpdate
        // do, so callers must not use these operations with a USB access point.
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendConfiguration(AccessPointConfiguration accessPointConfiguration) throws WebserviceException, SerializeException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendRoamingTable(RoamingTable roamingTable) throws WebserviceException, SerializeException {
        // Wraps the roaming table with this access point's id and "localhost" for both string
        // arguments, then queues it the same way sendInternalRoamingTable does.
        InternalRoamingTable internalRoamingTable = new DefaultInternalRoamingTable(roamingTable, this.getAccessPointId(), "localhost", "localhost");
        this.accessPoint.getRequestQueue().addRequest(new SetRoamingTableRequest(internalRoamingTable));
    }

    @Override
    public void sendSoftwareUpdate(File file) throws WebserviceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryServiceStatus(AccessPointReplyCallback callback) {
        callback.processServiceStatus(this, new AccessPointServiceStatus(this.accessPoint.getAccessPointDataListener().getServiceStatus()));
    }

    @Override
    public void queryAssignedLabels(AccessPointReplyCallback callback) {
        int seconds = this.getSecondsForQuery(this.lastAssignedLabelsQueryTime);
        Collection<WakeupStatistic> results = this.accessPoint.getAccessPointDataListener().getWakeupStatisticsListener().getLabelsLastSeenWithinSeconds(seconds);
        // The time is recorded after the fetch but before the callback, so the next query is
        // measured from this one even if the callback throws.
        this.lastAssignedLabelsQueryTime = DateTime.now();
        callback.processWakeupStatistics(results);
    }

    @Override
    public void queryDiscoveredLabels(AccessPointReplyCallback callback) {
        int seconds = this.getSecondsForQuery(this.lastDiscoveredLabelsQueryTime);
        // Only join requests with status ACCEPTED are reported. Their window is measured from the
        // previous discovered-labels query, independent of the assigned-labels query.
        LinkedList<JoinRequest> results = this.accessPoint.getAccessPointDataListener().getWakeupStatisticsListener().getJoinRequestsWithJoinStatus(JoinStatus.ACCEPTED, seconds);
        this.lastDiscoveredLabelsQueryTime = DateTime.now();
        callback.processJoinRequests(results);
    }

    @Override
    public void queryUpdateTasks(AccessPointReplyCallback callback) throws DatasetException {
        callback.processUpdateTasks(this.getAccessPointId(), this.accessPoint.getAccessPointDataListener().getAllUpdateTasks());
    }

    @Override
    public void queryLabelEvents(AccessPointReplyCallback callback) {
        callback.processLabelEvents(this.getAccessPointId(), this.accessPoint.getAccessPointDataListener().getWakeupStatisticsListener().getLabelEvents());
    }

    @Override
    public void sendAbortRequests(List<UUID> tasksToAbort) throws WebserviceException, SerializeException {
        // An empty list queues nothing. Otherwise the ids are copied into a new list, so later
        // changes to the caller's list do not alter the queued request.
        if (!tasksToAbort.isEmpty()) {
            this.accessPoint.getRequestQueue().addRequest(new AbortUpdateTaskRequest(Lists.newArrayList(tasksToAbort)));
        }
    }

    @Override
    public void sendRemoveRequests(List<UUID> tasksToRemove) throws WebserviceException, SerializeException {
        // Same empty check and copy as sendAbortRequests.
        if (!tasksToRemove.isEmpty()) {
            this.accessPoint.getRequestQueue().addRequest(new RemoveUpdateTaskRequest(Lists.newArrayList(tasksToRemove)));
        }
    }

    @Override
    public void sendTasks(List<ExternalUpdateTask> updateTasks) {
        if (!updateTasks.isEmpty()) {
            // Task images are prepared on the access point first; the tasks are then handed to the
            // request queue with AddUpdateTasksRequest as the request type.
            this.accessPoint.getAccessPoint().prepareTaskImages(updateTasks);

            if (updateTasks.size() > 0)
                this.accessPoint.getRequestQueue().addUpdateTaskPartionRequests(updateTasks, AddUpdateTasksRequest.class);
        }
    }

    @Override
    public boolean isTaskTypeSupported(TaskType taskType) {
        // Every task type is accepted.
        return true;
    }

    private int getSecondsForQuery(DateTime time) {
        // Gives the seconds since the given time plus 15, or 0 when there was no earlier query.
        // For example, a query 60 s after the previous one asks for 75 s, which overlaps the
        // previous span by 15 s.
        return time != null ? Seconds.secondsBetween(time, DateTime.now()).getSeconds() + 15 : 0;
    }

    @Override
    public AccessPointProtocol getProtocol() {
        return AccessPointProtocol.USB;
    }

    @Override
    public void sendInternalRoamingTable(InternalRoamingTable roamingTable) {
        this.accessPoint.getRequestQueue().addRequest(new SetRoamingTableRequest(roamingTable));
    }
}
