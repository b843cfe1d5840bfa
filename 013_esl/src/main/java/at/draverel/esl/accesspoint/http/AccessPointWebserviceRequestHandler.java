/*
 * Serves an access point's label, roaming-table and update-task operations over HTTP under
 * "/service", one annotated method per route and request method. Handlers that change state (add,
 * remove or abort tasks, set or clear the roaming table) do not act directly: they wrap their
 * input in request objects on the shared RequestQueue and reply at once, so the reply only
 * confirms that work was queued. Read handlers ask the AccessPointDataListener for an XML Document
 * or content producer and send it, passing along whether the client accepts gzip. Task IDs come
 * from XML bodies, from the last path segment, or from the listener's current task list.
 */
package at.draverel.esl.accesspoint.http;

import at.draverel.esl.accesspoint.AccessPoint;
import at.draverel.esl.accesspoint.AccessPointDataListener;
import at.draverel.esl.accesspoint.DiscoveredLabelsContentProducer;
import at.draverel.esl.accesspoint.RequestQueue;
import at.draverel.esl.accesspoint.request.AbortUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.AddUpdateTasksRequest;
import at.draverel.esl.accesspoint.request.ClearRoamingTableRequest;
import at.draverel.esl.accesspoint.request.RemoveUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.SetRoamingTableRequest;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.xml.sax.TaskIdSAXXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.HttpContentType;
import at.draverel.toolkit.http.HttpRequestMethod;
import at.draverel.toolkit.http.Route;
import at.draverel.toolkit.http.WebserviceRequest;
import at.draverel.toolkit.http.WebserviceRequestHandler;
import at.draverel.toolkit.http.WebserviceResponse;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;

/**
 * Method routes below are written relative to this class route, e.g. tasks/add.xml.
 */
@Route(route = "/service")
public class AccessPointWebserviceRequestHandler implements WebserviceRequestHandler {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointWebserviceRequestHandler.class);

    private final AccessPoint accessPoint;
    private final RequestQueue requestQueue;
    /**
     * Created once and reused by removeTasks and abortTasks to read lists of task UUIDs from
     * request bodies.
     */
    private final TaskIdSAXXMLSerializer taskIdSerializer;
    private final AccessPointDataListener accessPointDataListener;
    /**
     * Handed to the content producers for discovered and registered labels, not used for Document
     * responses.
     */
    private final String stylesheet;

    /**
     * Only stores the collaborators and builds the task-id serializer; no request is handled here.
     */
    public AccessPointWebserviceRequestHandler(
            AccessPoint accessPoint,
            AccessPointDataListener accessPointDataListener,
            RequestQueue requestQueue,
            String stylesheet) throws InitializationException {
        this.accessPoint = accessPoint;
        this.accessPointDataListener = accessPointDataListener;
        this.requestQueue = requestQueue;
        this.taskIdSerializer = new TaskIdSAXXMLSerializer();
        this.stylesheet = stylesheet;
    }

    @Route(method = HttpRequestMethod.POST, route = "tasks/add.xml")
    public void addTasks(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException, IOException {
        logger.info("Handling request addTasks");
        // One timer measures two phases: it is started again before image preparation, so the
        // second logged time covers only that step.
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
        InputStream inputStream = request.getBody().getContent();
        List<ExternalUpdateTask> updateTasks = accessPointDataListener.parseUpdateTasks(inputStream);
        timeLogger.logTimeInfo("Time for parsing update tasks");

        timeLogger.start();
        // Images are prepared inside the HTTP call, before queuing, so the response waits for this
        // step.
        accessPoint.prepareTaskImages(updateTasks);
        timeLogger.logTimeInfo("Time for preparing images");

        // With no parsed tasks nothing is queued, but the reply still reports "0 update tasks
        // scheduled".
        if (updateTasks.size() > 0) {
            // The class argument selects AddUpdateTasksRequest as the kind of queue request built
            // for these tasks.
            requestQueue.addUpdateTaskPartionRequests(updateTasks, AddUpdateTasksRequest.class);
        }
        response.respondMessage(String.format("%d update tasks scheduled", updateTasks.size()));
    }

    @Route(method = HttpRequestMethod.POST, route = "labels/assignment.xml")
    public void setRoamingTable(WebserviceRequest request, WebserviceResponse response)
            throws Exception {
        logger.info("Handling request setRoamingTable");
        ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();
        InputStream inputStream = request.getBody().getContent();
        // The caller's host name and address are passed to parseRoamingTable along with the body.
        String hostName = request.getRemoteHost().getHostName();
        String hostAddress = request.getRemoteHost().getHostAddress();
        InternalRoamingTable internalRoamingTable = accessPointDataListener.parseRoamingTable(
                inputStream, hostName, hostAddress);
        timeLogger.logTimeInfo("Time for parsing roaming table");
        // The table takes effect only when the queue processes this request; "accepted" means
        // parsed and queued.
        requestQueue.addRequest(new SetRoamingTableRequest(internalRoamingTable));
        response.respondMessage("Roaming table accepted");
    }

    @Route(method = HttpRequestMethod.GET, route = "tasks/all.xml")
    public void getAllTasks(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getAllTasks");
        Document document = accessPointDataListener.getAllUpdateTasksDocument();
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "tasks/finished.xml")
    public void getFinishedTasks(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getFinishedTasks");
        Document document = accessPointDataListener.getFinishedUpdateTasksDocument();
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    /**
     * The pattern admits only lower-case hex in UUID layout, so UUID.fromString below gets
     * well-formed text; an upper-case ID does not match this route.
     */
    @Route(method = HttpRequestMethod.GET, route = "tasks/:key.xml", pattern = "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")
    public void getTask(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getTask");
        UUID taskId = UUID.fromString(request.getUrlBaseName());
        Document document = accessPointDataListener.getUpdateTaskDocument(taskId);
        // A null Document means the listener knows no such task, answered as not found instead of
        // an empty document.
        if (document != null) {
            response.respondDocument(document, request.isGzipEncodingAccepted());
        } else {
            response.respondFileNotFound(String.format("Task %s not found", taskId));
        }
    }

    @Route(method = HttpRequestMethod.GET, route = "tasks/remove/all.xml")
    public void removeAllTasks(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request removeAllTasks");
        // Uses the task list as it is at request time; tasks added after this call are not part of
        // the removal.
        List<ExternalUpdateTask> updateTasks = accessPointDataListener.getAllUpdateTasks();
        List<UUID> taskIds = new ArrayList<UUID>();
        for (ExternalUpdateTask updateTask : updateTasks) {
            taskIds.add(updateTask.getTaskId());
        }
        // Skips queuing for an empty list; the reply then reports 0 tasks.
        if (updateTasks.size() > 0) {
            requestQueue.addTaskIdPartionRequests(taskIds, RemoveUpdateTaskRequest.class);
        }
        logger.info("Scheduled %d tasks for removal", updateTasks.size());
        response.respondMessage(String.format("Scheduled all %d tasks for removal", updateTasks.size()));
    }

    @Route(method = HttpRequestMethod.POST, route = "tasks/remove.xml")
    public void removeTasks(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException, IllegalStateException, IOException {
        logger.info("Handling request removeTasks");
        // The body must be task-id XML; an empty list queues nothing and the reply reports 0.
        List<UUID> taskIds = this.taskIdSerializer.parseXML(request.getBody().getContent());
        if (taskIds.size() > 0) {
            requestQueue.addTaskIdPartionRequests(taskIds, RemoveUpdateTaskRequest.class);
        }
        logger.info("Scheduled %d tasks for removal", taskIds.size());
        response.respondMessage(String.format("Scheduled %d tasks for removal", taskIds.size()));
    }

    @Route(method = HttpRequestMethod.GET, route = "tasks/remove/:key.xml", pattern = "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")
    public void removeTask(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request removeTask");
        UUID taskId = UUID.fromString(request.getUrlBaseName());
        // A single ID is queued directly as a one-element set rather than through the partitioning
        // call, and it is not checked against known tasks, so an unknown ID still gets a
        // "scheduled" reply.
        requestQueue.addRequest(new RemoveUpdateTaskRequest(Collections.singleton(taskId)));
        response.respondMessage(String.format("Scheduled task %s for removal", taskId));
    }

    @Route(method = HttpRequestMethod.GET, route = "tasks/abort/all.xml")
    public void abortAllTasks(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request abortAllTasks");
        // Same snapshot approach as removeAllTasks, but queues abort requests instead of removal
        // requests.
        List<ExternalUpdateTask> updateTasks = accessPointDataListener.getAllUpdateTasks();
        List<UUID> taskIds = new ArrayList<UUID>();
        for (ExternalUpdateTask updateTask : updateTasks) {
            taskIds.add(updateTask.getTaskId());
        }
        if (taskIds.size() > 0) {
            requestQueue.addTaskIdPartionRequests(taskIds, AbortUpdateTaskRequest.class);
        }
        logger.info("Scheduled %d tasks for aborting", updateTasks.size());
        response.respondMessage(String.format("Scheduled all %d tasks for aborting", taskIds.size()));
    }

    @Route(method = HttpRequestMethod.POST, route = "tasks/abort.xml")
    public void abortTasks(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException, IllegalStateException, IOException {
        logger.info("Handling request abortTasks");
        // Same parsing and empty-list handling as removeTasks, with AbortUpdateTaskRequest as the
        // request type.
        List<UUID> taskIds = this.taskIdSerializer.parseXML(request.getBody().getContent());
        if (taskIds.size() > 0) {
            requestQueue.addTaskIdPartionRequests(taskIds, AbortUpdateTaskRequest.class);
        }
        logger.info("Scheduled %d tasks for aborting", taskIds.size());
        response.respondMessage(String.format("Scheduled %d tasks for aborting", taskIds.size()));
    }

    @Route(method = HttpRequestMethod.GET, route = "tasks/abort/:key.xml", pattern = "[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}")
    public void abortTask(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request abortTask");
        UUID taskId = UUID.fromString(request.getUrlBaseName());
        // Like removeTask: one ID in a singleton set, queued without checking that the task
        // exists.
        requestQueue.addRequest(new AbortUpdateTaskRequest(Collections.singleton(taskId)));
        response.respondMessage(String.format("Scheduled task %s for aborting", taskId));
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/discovered.xml")
    public void getJoinRequests(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getJoinRequests");
        // The discovered join requests, the accept-all setting and the stylesheet go into one
        // producer whose output is sent as XML.
        response.respondContentProducer(new DiscoveredLabelsContentProducer(
                accessPointDataListener.getAllJoinRequests(),
                accessPointDataListener.isAcceptAllLabels(),
                stylesheet
        ), HttpContentType.XML, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/joinstatus/:key.xml", pattern = "[a-z]+")
    public void getJoinRequestsWithStatus(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getJoinRequestsWithStatus");
        // The route allows only lower-case letters, which are upper-cased to match the enum, e.g.
        // "accepted" gives ACCEPTED; letters naming no constant make valueOf throw
        // IllegalArgumentException.
        JoinStatus joinStatus = JoinStatus.valueOf(request.getUrlBaseName().toUpperCase());
        Document document = accessPointDataListener.getJoinRequestsWithJoinStatusDocument(joinStatus);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/accepted/withinseconds/:key.xml", pattern = "[0-9]+")
    public void getAcceptedJoinRequestsWithinSeconds(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getAcceptedJoinRequestsWithinSeconds");
        // The pattern allows digits only, so the value is never negative, but a digit string above
        // Integer.MAX_VALUE, e.g. "3000000000", makes parseInt throw NumberFormatException.
        int seconds = Integer.parseInt(request.getUrlBaseName());
        Document document = accessPointDataListener.getJoinRequestsWithJoinStatusDocument(JoinStatus.ACCEPTED, seconds);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/events.xml")
    public void getLabelEvents(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getLabelEvents");
        Document document = accessPointDataListener.getLabelEventsDocument();
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/assigned.xml")
    public void getAssignedLabels(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getAssignedLabels");
        Document document = accessPointDataListener.getAssignedLabelsDocument();
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/online.xml")
    public void getOnlineLabels(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
       logger.info("Handling request getOnlineLabels");
        // Online and offline lists come from the same listener call, differing only in the
        // ConnectionStatus passed.
        Document document = accessPointDataListener.getLabelsWithConnectionStatusDocument(ConnectionStatus.ONLINE);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/offline.xml")
    public void getOfflineLabels(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
       logger.info("Handling request getOfflineLabels");
        Document document = accessPointDataListener.getLabelsWithConnectionStatusDocument(ConnectionStatus.OFFLINE);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/lastseenwithinseconds/:key.xml", pattern = "[0-9]+")
    public void getLabelsSeenWithinSeconds(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getLabelsSeenWithinSeconds");
        // Same digit-only input and overflow case as getAcceptedJoinRequestsWithinSeconds.
        int seconds = Integer.parseInt(request.getUrlBaseName());
        Document document = accessPointDataListener.getLabelsLastSeenWithinSecondsDocument(seconds);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "labels/registered.xml")
    public void getRegisteredLabels(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getRegisteredLabels");
        response.respondContentProducer(
                accessPointDataListener.getRegisteredLabelsContentProducer(stylesheet),
                HttpContentType.XML, request.isGzipEncodingAccepted());
    }

    @Route(method = HttpRequestMethod.GET, route = "roaming/remove.xml")
    public void removeRoamingTable(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request removeRoamingTable");
        requestQueue.addRequest(new ClearRoamingTableRequest());
        response.respondMessage("Roaming table removed");
    }

    /**
     * Matches exactly eight hex digits in either case, which Address.fromString turns into the
     * label address.
     */
    @Route(method = HttpRequestMethod.GET, route = "labels/:key.xml", pattern = "[0-9a-fA-F]{8}")
    public void getLabelDetails(WebserviceRequest request, WebserviceResponse response)
            throws SerializeException {
        logger.info("Handling request getLabelDetails");
        Address labelAddress = Address.fromString(request.getUrlBaseName());
        Document document = accessPointDataListener.getLabelDocument(labelAddress);
        response.respondDocument(document, request.isGzipEncodingAccepted());
    }

    @Override
    public String getRouteFromPattern(String route) {
        return route;
    }
}
