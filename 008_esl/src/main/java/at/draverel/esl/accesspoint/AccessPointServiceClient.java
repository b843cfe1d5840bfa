/*
 * Talks HTTP to one thick access point. It posts update tasks, configuration, roaming tables and
 * software images, and it sends remove and abort requests through the current request strategy. It
 * also polls status, wakeup statistics, join requests, update tasks and label events, and hands
 * each result to an AccessPointReplyCallback. Tasks, removals and aborts can instead be queued
 * with the schedule methods and flushed later by the sendScheduled methods, with each queue
 * guarded by its own monitor. Until queryServiceStatus succeeds, the default strategy builds query
 * URLs and decides task support; after that, the strategy matches the version the device reports.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.AccessPointConfigurationXMLSerializer;
import at.draverel.esl.admin.platform.config.accesspoint.AccessPointConfiguration;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.core.accesspoint.AccessPointProtocol;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.PingUpdateTask;
import at.draverel.esl.updatetask.RebootUpdateTask;
import at.draverel.esl.updatetask.UpdateTaskXMLSerializer;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.xml.JoinRequestXMLSerializer;
import at.draverel.esl.xml.RoamingTableXMLSerializer;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.esl.xml.WakeupStatisticXMLSerializer;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.HttpServiceClient;
import at.draverel.toolkit.http.HttpServiceClientConfiguration;
import at.draverel.toolkit.http.IgnoreResponseHandler;
import at.draverel.toolkit.http.ResponseHandler;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.http.XMLContentProducerFactory;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.w3c.dom.Document;

/**
 * HTTP client for a single (thick) access point. It sends the update tasks, remove requests and
 * abort requests it is given, and for the desktop tools it also queues them and sends them in
 * batches. Request URLs come from requestStrategy, which is replaced after every successful
 * status query to match the version the device reports.
 */
public class AccessPointServiceClient implements AccessPointService {
	
	static ESLLogger logger = ESLLogger.getLogger(AccessPointServiceClient.class);
	
	private final ServiceAddress serviceAddress;

	/**
	 * Built once in the constructor from serviceAddress. Every request of this client goes through
	 * it, including those the strategy sends, and shutdown closes it.
	 */
	private final HttpServiceClient httpServiceClient;
	
	/**
	 * One serializer per payload type, created in the constructor and reused for every request and
	 * response.
	 */
	private final  WakeupStatisticXMLSerializer xmlStatistics;
	private final JoinRequestXMLSerializer xmlJoinRequests;
	private final UpdateTaskXMLSerializer xmlUpdateTasks;
	private final RoamingTableXMLSerializer xmlRoamingTable;
	private final ServiceStatusXMLSerializer xmlServiceStatus;
	private final AccessPointConfigurationXMLSerializer xmlAccessPointConfiguration;
	
	/**
	 * Turns an XML Document into request body content; it is also handed to each strategy built in
	 * loadRequestStrategy.
	 */
	private final XMLContentProducerFactory contentProducerFactory;
	
	/**
	 * Queued tasks keyed by task id, so scheduling a task whose id is already queued replaces the
	 * earlier one. This map's monitor also guards scheduledUpdateTasksSize.
	 */
	private final Map<UUID, ExternalUpdateTask> scheduledUpdateTasks = new HashMap<UUID, ExternalUpdateTask>();
	/**
	 * Queued ids for removal and for aborting, each list guarded by its own monitor. Duplicates
	 * are kept, and the matching sendScheduled method drains at most 1000 ids per call.
	 */
	private final List<UUID> tasksToRemove = new LinkedList<UUID>();
	private final List<UUID> tasksToAbort = new LinkedList<UUID>();
	
	/**
	 * Starts as the constructor argument, but each successful queryServiceStatus overwrites it
	 * with the id the device reports, which is 0 when the device sends none.
	 */
	private int accessPointId;
	
	/**
	 * Used until the first successful status query; from then on it is the strategy for the
	 * reported version.
	 */
	private AccessPointRequestStrategy requestStrategy = new AccessPointDefaultRequestStrategy();
	
	/**
	 * Time of the last successful query of each kind. It stays null until the first success, which
	 * makes getSecondsForQuery return 0.
	 */
	private DateTime lastAssignedLabelsQueryTime = null;
	private DateTime lastDiscoveredLabelsQueryTime = null;
	
	/**
	 * Sum of getSize over the tasks in scheduledUpdateTasks, kept current on put, remove and flush
	 * so callers need not walk the map.
	 */
	private int scheduledUpdateTasksSize = 0;
	
	private boolean useOldSerialization = false;
	
	/**
	 * Uses the default HTTP configuration, with gzip on and current serialization.
	 */
	public AccessPointServiceClient(int accessPointId, ServiceAddress serviceAddress) throws InitializationException {
		this(accessPointId, serviceAddress, HttpServiceClientConfiguration.createDefaultConfiguration());
	}
	
	/**
	 * Turns gzip on and keeps current serialization.
	 */
	public AccessPointServiceClient(int accessPointId, ServiceAddress serviceAddress, HttpServiceClientConfiguration httpConfiguration) throws InitializationException {
		this(accessPointId, serviceAddress, httpConfiguration, true, false);
	}
	
	public AccessPointServiceClient(int accessPointId, ServiceAddress serviceAddress, boolean gzipEnabled, boolean useOldVersionXMLSerialization) throws InitializationException {
		this(accessPointId, serviceAddress, HttpServiceClientConfiguration.createDefaultConfiguration(), gzipEnabled, useOldVersionXMLSerialization);
	}
	
	/**
	 * gzipEnabled lets requests and responses be gzip encoded; useOldVersionXMLSerialization
	 * serializes update tasks as access points of older versions expect them.
	 */
	public AccessPointServiceClient(int accessPointId, ServiceAddress serviceAddress, HttpServiceClientConfiguration httpConfiguration,
			boolean gzipEnabled, boolean useOldVersionXMLSerialization) throws InitializationException {
		this.accessPointId = accessPointId;
		this.serviceAddress = serviceAddress;
		this.useOldSerialization = useOldVersionXMLSerialization;
		
		// Host, port and SSL come from the address; credentials are set separately and only when
		// the address carries them.
		httpServiceClient = new HttpServiceClient(serviceAddress.getHost(), serviceAddress.getPort(), serviceAddress.useSSL(), null, httpConfiguration, gzipEnabled);
		if (serviceAddress.hasCredentials()) {
			httpServiceClient.setCredentials(serviceAddress.getUsername(), serviceAddress.getPassword());
		}
		
		xmlStatistics = new WakeupStatisticXMLSerializer();
		xmlJoinRequests = new JoinRequestXMLSerializer();
		xmlUpdateTasks = new UpdateTaskXMLSerializer();
		xmlRoamingTable = new RoamingTableXMLSerializer();
		xmlServiceStatus = new ServiceStatusXMLSerializer();
		xmlAccessPointConfiguration = new AccessPointConfigurationXMLSerializer();
		
		contentProducerFactory = XMLContentProducerFactory.newInstance(); 
	}
	
	@Override
	public int getAccessPointId() {
		return accessPointId;
	}
	
	@Override
	public ServiceAddress getServiceAddress() {
		return serviceAddress;
	}
	
	@Override
	public ServiceAddress getSoftwareUpdateServiceAddress() {
		// The software image goes to the same address as every other request.
		return serviceAddress;
	}
	
	@Override
	public AccessPointProtocol getProtocol() {
		return AccessPointProtocol.THICK;
	}
	
	@Override
	public boolean isTaskTypeSupported(TaskType taskType) {
		// The check uses whichever strategy is current at call time.
		return requestStrategy.isTaskSupported(taskType);
	}
	
	@Override
	public void sendTasks(List<ExternalUpdateTask> updateTasks) throws WebserviceException, SerializeException {
		// An empty list sends nothing. Otherwise all tasks go out in a single document with no
		// size limit, unlike remove and abort requests.
		if (!updateTasks.isEmpty()) {
			Document document = xmlUpdateTasks.toXML(updateTasks, true, useOldSerialization);
			HttpPost request = new HttpPost("/service/tasks/add.xml");
			request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));
			// IgnoreResponseHandler discards the reply body, so success means only that
			// executeRequest did not throw.
			httpServiceClient.executeRequest(request, new IgnoreResponseHandler());
		}
	}
	
	@Override
	public void sendRemoveRequests(List<UUID> tasksToRemove) throws WebserviceException, SerializeException {
		// At most 1000 ids go out per request. For example, 2500 ids go out as 1000, 1000 and 500.
		for (int from = 0; from < tasksToRemove.size(); from += 1000) {
			requestStrategy.removeTasks(httpServiceClient, tasksToRemove.subList(from, Math.min(from + 1000, tasksToRemove.size())));
		}
	}
	
	@Override
	public void sendAbortRequests(List<UUID> tasksToAbort) throws WebserviceException, SerializeException {
		// Batched the same way as sendRemoveRequests, with 1000 ids per request through the
		// current strategy.
		for (int from = 0; from < tasksToAbort.size(); from += 1000) {
			requestStrategy.abortTasks(httpServiceClient, tasksToAbort.subList(from, Math.min(from + 1000, tasksToAbort.size())));
		}
	}
	
	public void scheduleUpdateTask(ExternalUpdateTask updateTask) throws UpdateCreationException {
		// The check uses whichever strategy is current at call time. A rejected task is never
		// queued. Only ping and reboot tasks have a task type a strategy can refuse.
		if ((updateTask instanceof PingUpdateTask && !isTaskTypeSupported(TaskType.PING))
				|| (updateTask instanceof RebootUpdateTask && !isTaskTypeSupported(TaskType.REBOOT))) {
			throw new UpdateCreationException(UpdateError.ERROR_CODE_UNSUPPORTED_TASK);
		}
		
		// Example: queueing task T of size 100 gives a total of 100. Queueing T again with size 40
		// gives 100 + 40 - 100 = 40, and the map still holds one entry.
		synchronized (scheduledUpdateTasks) {
			ExternalUpdateTask replacedTask = scheduledUpdateTasks.put(updateTask.getTaskId(), updateTask);
			scheduledUpdateTasksSize += updateTask.getSize() - ((replacedTask != null) ? replacedTask.getSize() : 0);
		}
	}
	
	/**
	 * Ids are appended without a duplicate check and wait until sendScheduledRemoveRequests runs.
	 */
	public void scheduleTaskForRemoval(UUID taskId) {
		synchronized (tasksToRemove) {
			tasksToRemove.add(taskId);
		}
	}
	
	public void scheduleTaskForAborting(UUID taskId) {
		synchronized (tasksToAbort) {
			tasksToAbort.add(taskId);
		}
	}

	/**
	 * Returns true only when the id was queued, and then lowers the running size by that task's
	 * size. An unknown id changes nothing.
	 */
	public boolean removeUpdateTaskIfScheduled(UUID taskId) {
		synchronized (scheduledUpdateTasks) {
			ExternalUpdateTask removedTask = scheduledUpdateTasks.remove(taskId);
			scheduledUpdateTasksSize -= ((removedTask != null) ? removedTask.getSize() : 0);
			return (removedTask != null);
		}
	}
	
	public int getScheduledUpdateTasksSize() {
		synchronized (scheduledUpdateTasks) {
			return scheduledUpdateTasksSize;
		}
	}
	
	public int getScheduledUpdateTaskCount() {
		synchronized (scheduledUpdateTasks) {
			return scheduledUpdateTasks.size();
		}
	}

	/**
	 * The lock is held for the whole HTTP request, so concurrent schedule, remove and size calls
	 * wait until it returns. The queue is cleared in finally, so tasks leave the queue whether or
	 * not the send succeeded.
	 */
	public void sendScheduledUpdateTasks() throws WebserviceException, SerializeException {
		synchronized (scheduledUpdateTasks) {
			try {
				// values() is a Collection view, so it is copied into the List that sendTasks
				// takes.
				sendTasks(new ArrayList<ExternalUpdateTask>(scheduledUpdateTasks.values()));
			} finally {
				scheduledUpdateTasks.clear();
				scheduledUpdateTasksSize = 0;
			}
		}
	}
	
	public void sendScheduledRemoveRequests() throws WebserviceException, SerializeException {
		synchronized (tasksToRemove) {
			// Takes at most the first 1000 ids, and the rest stay queued for the next call.
			// Example: 2300 queued ids need three calls, sending 1000, 1000 and 300.
			List<UUID> subList = tasksToRemove.subList(0, Math.min(tasksToRemove.size(), 1000));
			try {
				sendRemoveRequests(subList);
			} finally {
				// Clearing the subList view removes those ids from tasksToRemove itself. Because
				// this runs in finally, they leave the queue even when the send throws.
				subList.clear();
			}
		}
	}
	
	public void sendScheduledAbortRequests() throws WebserviceException, SerializeException {
		synchronized (tasksToAbort) {
			// Drains tasksToAbort the same way: at most 1000 ids per call, removed from the queue
			// whether or not the send succeeds.
			List<UUID> subList = tasksToAbort.subList(0, Math.min(tasksToAbort.size(), 1000));
			try {
				sendAbortRequests(subList);
			} finally {
				subList.clear();
			}
		}
	}
	
	@Override
	public void sendConfiguration(AccessPointConfiguration accessPointConfiguration) 
			throws WebserviceException, SerializeException {
		// Posts the whole configuration as one XML document and discards the reply.
		Document document = xmlAccessPointConfiguration.toXML(accessPointConfiguration);
		HttpPost request = new HttpPost("/service/config/all.xml");
		request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));
		httpServiceClient.executeRequest(request, new IgnoreResponseHandler());
	}
	

	
	@Override
	public void sendRoamingTable(RoamingTable roamingTable) throws WebserviceException, SerializeException {
		logger.info("Sending roaming table with %d entries to access point %d", roamingTable.getSize(), accessPointId);
		
		Document document = xmlRoamingTable.toXML(roamingTable);
		HttpPost request = new HttpPost("/service/labels/assignment.xml");
		request.setEntity(new EntityTemplate(contentProducerFactory.createContentProducer(document)));
		httpServiceClient.executeRequest(request, new IgnoreResponseHandler());
	}
	
	/**
	 * A thick access point builds its own roaming table from sendRoamingTable.
	 */
	@Override
	public void sendInternalRoamingTable(InternalRoamingTable roamingTable) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void sendSoftwareUpdate(File file) throws WebserviceException {
		logger.info("Sending software update to access point");
		
		// The file is sent as a multipart part named file to the upload page.
		MultipartEntity multipartEntity = new MultipartEntity(); 
		ContentBody contentBodyFile = new FileBody(file, "multipart/form-data");
		multipartEntity.addPart("file", contentBodyFile);
		
		HttpPost request = new HttpPost("/service/config/software/upload.html");
		request.setEntity(multipartEntity);
		httpServiceClient.executeRequest(request, new IgnoreResponseHandler());
	}
	
	@Override
	public void shutdown() {
		// Every method uses this one HTTP client, so any request made after this goes through the
		// closed client.
		httpServiceClient.close();
	}
	
	@Override
	public void queryServiceStatus(AccessPointReplyCallback callback) {
		// Only WebserviceException is caught. In that case the callback gets
		// failedToQueryAccessPoint, and the strategy and id stay as they were.
		try {
			HttpGet request = new HttpGet("/service/status.xml");
			ServiceStatus serviceStatus = 
					httpServiceClient.executeRequest(request,
							new ResponseHandler<ServiceStatus>() {
				@Override
				public ServiceStatus handleResponse(HttpResponse response) throws SerializeException, IOException {
					InputStream inputStream = response.getEntity().getContent();
					return xmlServiceStatus.parseXML(inputStream);
				}
			});
			
			AccessPointServiceStatus accessPointServiceStatus = new AccessPointServiceStatus(serviceStatus);
			// The strategy is replaced before the id and before the callback runs, so the callback
			// and all later queries already see the strategy for the reported version. getVersion
			// returns null when the version property is missing or empty, and that null is what
			// the factory receives.
			loadRequestStrategy(accessPointServiceStatus);
			// The reported id replaces the one given at construction; a missing or empty id
			// property makes it 0.
			accessPointId = accessPointServiceStatus.getAccessPointId();
			callback.processServiceStatus(this, accessPointServiceStatus);
		} catch (WebserviceException exc) {
			logger.warn(exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			callback.failedToQueryAccessPoint(this);
		}
	}
	
	private void loadRequestStrategy(AccessPointServiceStatus accessPointServiceStatus) {
		Version version = accessPointServiceStatus.getVersion();
		requestStrategy = AccessPointRequestStrategyFactory.getStrategyForVersion(version, 
				httpServiceClient, contentProducerFactory);
	}
	
	@Override
	public void queryAssignedLabels(AccessPointReplyCallback callback) {
		Collection<WakeupStatistic> receivedWakeupStatistics = null;
		
		try {
			// The first query uses a window of 0 seconds. Later queries use the time since the
			// last success plus 15 seconds, and the strategy turns that number into the URL.
			int seconds = getSecondsForQuery(lastAssignedLabelsQueryTime);
			String queryUrl = requestStrategy.getQueryAssignedLabelsUrl(seconds);
			HttpGet request = new HttpGet(queryUrl);
			receivedWakeupStatistics = httpServiceClient.executeRequest(request,
					new ResponseHandler<Collection<WakeupStatistic>>() {
				@Override
				public Collection<WakeupStatistic> handleResponse(HttpResponse response) throws SerializeException, IOException {
						InputStream inputStream = response.getEntity().getContent();
						return xmlStatistics.parseXML(inputStream);
				}
			});
			// Stamped only after a successful reply, so after a failure the next window still
			// reaches back to the last success.
			lastAssignedLabelsQueryTime = DateTime.now();
		} catch (WebserviceException exc) {
			// On failure the callback hears about it twice: failedToQueryAccessPoint, then
			// processWakeupStatistics with an empty list.
			receivedWakeupStatistics = Collections.emptyList();
			logger.warn(exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			callback.failedToQueryAccessPoint(this);
		}
		callback.processWakeupStatistics(receivedWakeupStatistics);
	}

	
	@Override
	public void queryDiscoveredLabels(AccessPointReplyCallback callback) {
		Collection<JoinRequest> receivedJoinRequests = null;
		try {
			// Uses the same windowing as queryAssignedLabels but keeps its own timestamp, so
			// neither query shifts the other's window.
			int seconds = getSecondsForQuery(lastDiscoveredLabelsQueryTime);
			String queryUrl = requestStrategy.getQueryDiscoveredLabelsUrl(seconds);
			HttpGet request = new HttpGet(queryUrl);
			receivedJoinRequests = httpServiceClient.executeRequest(request,
					new ResponseHandler<Collection<JoinRequest>>() {
				@Override
				public Collection<JoinRequest> handleResponse(HttpResponse response) throws SerializeException, IOException {
					InputStream inputStream = response.getEntity().getContent();
					return xmlJoinRequests.parseXML(inputStream);
				}
			});
			lastDiscoveredLabelsQueryTime = DateTime.now();
		} catch (WebserviceException exc) {
			// As in queryAssignedLabels, a failure reports failedToQueryAccessPoint and then still
			// delivers an empty collection.
			receivedJoinRequests = Collections.emptyList();
			logger.warn(exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			callback.failedToQueryAccessPoint(this);
		}
		callback.processJoinRequests(receivedJoinRequests);
	}
	
	
	@Override
	public void queryUpdateTasks(AccessPointReplyCallback callback) throws DatasetException {
		Collection<ExternalUpdateTask> receivedTasks = null;
		try {
			// No time window here: the strategy's URL takes no seconds argument, and no timestamp
			// is kept.
			String queryUrl = requestStrategy.getQueryUpdateTasksUrl();
			HttpGet request = new HttpGet(queryUrl);
			receivedTasks = httpServiceClient.executeRequest(request, 
					new ResponseHandler<Collection<ExternalUpdateTask>>() {
				@Override
				public Collection<ExternalUpdateTask> handleResponse(HttpResponse response) throws SerializeException, IOException {
					InputStream inputStream = response.getEntity().getContent();
					return xmlUpdateTasks.parseXML(inputStream);
				}
			});
		} catch (WebserviceException exc) {
			receivedTasks = Collections.emptyList();
			logger.warn(exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			callback.failedToQueryAccessPoint(this);
		}
		// Passes accessPointId as it stands now, which may be the id reported by the last status
		// query.
		callback.processUpdateTasks(accessPointId, receivedTasks);
	}
	
	@Override
	public void queryLabelEvents(AccessPointReplyCallback callback) {
		Collection<LabelEvent> labelEvents = null;
		try {
			// The strategy sends this request itself, so its URL and parsing depend on the
			// reported version.
			labelEvents = requestStrategy.queryLabelEvents(httpServiceClient);
		} catch (WebserviceException exc) {
			labelEvents = Collections.emptyList();
			logger.warn(exc.getMessage());
			logger.logExceptionIfDebugEnabled(exc);
			callback.failedToQueryAccessPoint(this);
		}
		callback.processLabelEvents(accessPointId, labelEvents);
	}
	
	private int getSecondsForQuery(DateTime time) {
		// Example: a last success 60 seconds ago gives 60 + 15 = 75. A null time, meaning no
		// success yet, gives 0.
		return (time != null) ? Seconds.secondsBetween(time, DateTime.now()).getSeconds() + 15 : 0;
	}

	/**
	 * This only affects how update tasks are serialized in sendTasks and sendScheduledUpdateTasks.
	 */
	public void setUseOldVersionXMLSerialization(boolean useOldVersionXMLSerialization) {
		this.useOldSerialization = useOldVersionXMLSerialization;
	}

}
