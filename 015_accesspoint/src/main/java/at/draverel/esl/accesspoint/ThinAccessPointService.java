/*
 * Adapts a thin access point to the AccessPointService interface the server uses. Commands such as
 * roaming tables, abort and remove requests and update tasks become requests on the shared
 * RequestQueue. Queries are answered at once from the ThinAccessPointDataListener and passed
 * straight to the caller's callback. Label and join-request queries each keep their own last-query
 * time, so every call asks only for data seen since the previous call plus a margin.
 * Service-status queries add version and mode details fetched over HTTP from a remotely reachable
 * access point that is neither USB nor LANCOM; the reply is kept in an inner callback holder.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.request.AbortUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.AddUpdateTasksRequest;
import at.draverel.esl.accesspoint.request.RemoveUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.SetRoamingTableRequest;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.accesspoint.AccessPointProtocol;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.lancom.LancomInfo;
import at.draverel.toolkit.lancom.LancomInformationListener;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class ThinAccessPointService implements AccessPointService, LancomInformationListener
{
   static ESLLogger logger = ESLLogger.getLogger(ThinAccessPointService.class);

   private final AccessPoint accessPoint;

   private final ThinAccessPointDataListener accessPointDataListener;

   private final RequestQueue requestQueue;

   private final ServiceAddress localServiceAddress;

   private final ServiceAddress remoteServiceAddress;

   private final AccessPointProtocol protocol;

   /**
    * Receives the HTTP client's status reply in queryServiceStatus; it is created once and keeps
    * the last status it received from one call to the next.
    */
   private final ThickServiceStatusHolder thickServiceStatusHolder;

   /**
    * Time of the previous queryAssignedLabels call; null until the first call, which makes
    * getSecondsForQuery return 0.
    */
   private DateTime lastAssignedLabelsQueryTime = null;

   /**
    * Time of the previous queryDiscoveredLabels call, kept apart from the assigned-labels time so
    * the two query windows do not affect each other.
    */
   private DateTime lastDiscoveredLabelsQueryTime = null;

   private final AccessPointType type;


   public ThinAccessPointService(ServiceAddress localServiceAddress, ServiceAddress remoteServiceAddress, AccessPoint accessPoint, ThinAccessPointDataListener accessPointDataListener, RequestQueue requestQueue, AccessPointProtocol protocol) throws InitializationException
   {
      this.localServiceAddress = localServiceAddress;
      this.remoteServiceAddress = remoteServiceAddress;
      this.accessPoint = accessPoint;
      this.accessPointDataListener = accessPointDataListener;
      this.requestQueue = requestQueue;
      this.protocol = protocol;
      // Derived from the access point ID; in queryServiceStatus it decides whether the remote
      // access point is asked over HTTP.
      this.type = AccessPointTypeMapping.getType(this.accessPoint.getAccessPointId());
      this.thickServiceStatusHolder = new ThickServiceStatusHolder();
   }

   @Override
   public int getAccessPointId()
   {
      return this.accessPoint.getAccessPointId();
   }

   @Override
   public ServiceAddress getServiceAddress()
   {
      return this.localServiceAddress;
   }

   @Override
   public ServiceAddress getSoftwareUpdateServiceAddress()
   {
      return this.remoteServiceAddress;
   }

   @Override
   public void sendConfiguration(AccessPointConfiguration accessPointConfiguration) throws WebserviceException, SerializeException
   {
      // Configuration cannot be pushed through this service; every call fails with
      // UnsupportedOperationException.
      throw new UnsupportedOperationException();
   }

   @Override
   public void sendRoamingTable(RoamingTable roamingTable) throws WebserviceException, SerializeException
   {
      // Wraps the table with this access point's ID and localhost for both addresses; the request
      // is only queued here, not sent while the caller waits.
      InternalRoamingTable internalRoamingTable = new DefaultInternalRoamingTable(roamingTable, this.getAccessPointId(), "localhost", "localhost");
      requestQueue.addRequest(new SetRoamingTableRequest(internalRoamingTable));
   }

   @Override
   public void sendSoftwareUpdate(File file) throws WebserviceException
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public void queryServiceStatus(AccessPointReplyCallback callback)
   {
      // Starts from the status held by the data listener; fields reported by the remote access
      // point are set on it below.
      final AccessPointServiceStatus accessPointServiceStatus = new AccessPointServiceStatus(this.accessPointDataListener.getServiceStatus());

      // Ask actual software-version from AccessPoint if it's not connected via USB to the server.
      boolean queryAP =
            this.type != AccessPointType.USB_AP && this.remoteServiceAddress != null && this.remoteServiceAddress.isValid();

      if (queryAP)
      {
         // LANCOM access points are never asked over HTTP; for them only a status already held by
         // thickServiceStatusHolder can add fields.
         if (this.type != AccessPointType.LANCOM)
         {
            try
            {
               // The client hands its reply to thickServiceStatusHolder through the callback
               // interface rather than returning it.
               AccessPointServiceClient httpServiceClient =
                     new AccessPointServiceClient(this.accessPoint.getAccessPointId(), this.remoteServiceAddress, false, false);
               httpServiceClient.queryServiceStatus(this.thickServiceStatusHolder);
            }
            catch (InitializationException e)
            {
               // A client that cannot be initialised is only logged at debug level; the method
               // still replies with whatever status is available.
               logger.debug("Could not initialize AccessPointServiceClient with remote address %s.", this.remoteServiceAddress);
            }
         }


         // The holder keeps the most recent remote status, so this block also runs with a status
         // from an earlier call when the current call delivered none.
         if (this.thickServiceStatusHolder.getAccessPointServiceStatus() != null)
         {


            String apSoftwareVersion = this.thickServiceStatusHolder.getAccessPointServiceStatus().getServiceStatus().getPropertyValue("version");
            logger.debug("Received service status from AP, setting the Software-version to %s.", apSoftwareVersion);
            accessPointServiceStatus.getServiceStatus().setProperty("version",apSoftwareVersion);
            accessPointServiceStatus.getServiceStatus().setProperty("thinap-mode",this.thickServiceStatusHolder.getAccessPointServiceStatus().isThinAPModeEnabled());
            accessPointServiceStatus.getServiceStatus().setProperty("outbound-mode",this.thickServiceStatusHolder.getAccessPointServiceStatus().isOutboundModeEnabled());
            accessPointServiceStatus.getServiceStatus().setProperty("apc-address",this.thickServiceStatusHolder.getAccessPointServiceStatus().getApcAddress());
            accessPointServiceStatus.getServiceStatus().setProperty("apc-port",this.thickServiceStatusHolder.getAccessPointServiceStatus().getApcPort());
         }
      }

      // The callback is invoked on every path, including when the remote query was skipped or its
      // client could not be initialised.
      callback.processServiceStatus(this, accessPointServiceStatus);
   }


   @Override
   public void queryAssignedLabels(AccessPointReplyCallback callback)
   {
      // The window is the time since the previous call plus 15 s; for example, a previous call 45
      // s ago gives 60.
      int seconds = getSecondsForQuery(this.lastAssignedLabelsQueryTime);
      Collection<WakeupStatistic> results =
            this.accessPointDataListener.getWakeupStatisticsListener().getLabelsLastSeenWithinSeconds(seconds);
      // Recorded after reading, so the next call's window is measured from this point.
      this.lastAssignedLabelsQueryTime = DateTime.now();
      callback.processWakeupStatistics(results);

   }

   @Override
   public void queryDiscoveredLabels(AccessPointReplyCallback callback)
   {
      int seconds = getSecondsForQuery(this.lastDiscoveredLabelsQueryTime);
      // Only join requests with status ACCEPTED inside the window are reported.
      LinkedList<JoinRequest> results =
            this.accessPointDataListener.getWakeupStatisticsListener().getJoinRequestsWithJoinStatus(JoinStatus.ACCEPTED, seconds);
      this.lastDiscoveredLabelsQueryTime = DateTime.now();
      callback.processJoinRequests(results);
   }

   @Override
   public void queryUpdateTasks(AccessPointReplyCallback callback) throws DatasetException
   {
      callback.processUpdateTasks(getAccessPointId(), this.accessPointDataListener.getAllUpdateTasks());
   }

   @Override
   public void queryLabelEvents(AccessPointReplyCallback callback)
   {
      callback.processLabelEvents(getAccessPointId(), this.accessPointDataListener.getWakeupStatisticsListener().getLabelEvents());
   }

   @Override
   public void sendAbortRequests(List<UUID> tasksToAbort) throws WebserviceException, SerializeException
   {
      // An empty list queues nothing; otherwise the IDs are copied into a new list, so the request
      // does not hold the caller's list.
      if (!tasksToAbort.isEmpty())
      {
         requestQueue.addRequest(new AbortUpdateTaskRequest(Lists.newArrayList(tasksToAbort)));
      }
   }

   @Override
   public void sendRemoveRequests(List<UUID> tasksToRemove) throws WebserviceException, SerializeException
   {
      if (!tasksToRemove.isEmpty())
      {
         requestQueue.addRequest(new RemoveUpdateTaskRequest(Lists.newArrayList(tasksToRemove)));
      }
   }

   @Override
   public void sendTasks(List<ExternalUpdateTask> updateTasks)
   {
      if (!updateTasks.isEmpty())
      {
         // Task images are prepared before the tasks are split into AddUpdateTasksRequest batches
         // on the queue.
         this.accessPoint.prepareTaskImages(updateTasks);
         if (updateTasks.size() > 0)
         {
            requestQueue.addUpdateTaskPartionRequests(updateTasks, AddUpdateTasksRequest.class);
         }
      }
   }

   @Override
   public boolean isTaskTypeSupported(TaskType taskType)
   {
      // Every task type is reported as supported.
      return true;
   }

   @Override
   public void shutdown()
   {
      // nothing to shutdown
   }

   /**
    * Returns 0 when there was no previous query, otherwise the whole seconds elapsed plus 15.
    */
   private int getSecondsForQuery(DateTime lastQueryTime)
   {
      // seconds since the last query plus a 15 second margin, 0 for the first query
      return lastQueryTime != null
            ? Seconds.secondsBetween(lastQueryTime, DateTime.now()).getSeconds() + 15
            : 0;
   }

   @Override
   public void notifyLancomInformation(LancomInfo lancomInfo)
   {
      this.accessPointDataListener.updateLancomInformation(lancomInfo);
   }

   @Override
   public AccessPointProtocol getProtocol()
   {
      return this.protocol;
   }

   /**
    * Holds ServiceStatus of HTTP-based AccessPointServices.
    */
   private class ThickServiceStatusHolder implements AccessPointReplyCallback
   {
      /**
       * Set only by processServiceStatus and never cleared, so it holds the latest reply or null
       * if none has arrived.
       */
      private AccessPointServiceStatus accessPointServiceStatus;

      public ThickServiceStatusHolder()
      {
      }

      @Override
      public void processServiceStatus(AccessPointService accessPointService, AccessPointServiceStatus serviceStatus)
      {
         this.accessPointServiceStatus = serviceStatus;
      }

      /**
       * Only service-status replies matter to this holder; the other callback methods ignore their
       * input.
       */
      @Override
      public void processWakeupStatistics(Collection<WakeupStatistic> receivedWakeupStatistics)
      {
      }

      @Override
      public void processJoinRequests(Collection<JoinRequest> joinRequests)
      {
      }

      @Override
      public void processUpdateTasks(int accessPointId, Collection<ExternalUpdateTask> receivedUpdateTasks) throws DatasetException
      {
      }

      @Override
      public void processLabelEvents(int accessPointId, Collection<LabelEvent> labelEvents)
      {
      }

      public void failedToQueryAccessPoint(AccessPointService accessPointService)
      {
      }

      public AccessPointServiceStatus getAccessPointServiceStatus()
      {
         return this.accessPointServiceStatus;
      }
   };

   @Override
   public void sendInternalRoamingTable(InternalRoamingTable roamingTable)
   {
      // Unlike sendRoamingTable, the internal table is queued as given, without being wrapped
      // again.
      requestQueue.addRequest(new SetRoamingTableRequest(roamingTable));
   }
}
