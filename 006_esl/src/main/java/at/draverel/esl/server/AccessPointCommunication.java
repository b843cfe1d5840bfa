/*
 * Runs the periodic exchange with access points and holds the work waiting to be sent to them. The
 * constructor registers processing tasks that query each access point's status, labels, update
 * tasks and label events, send the roaming table, and move scheduled work towards transmission.
 * Callers add abort, remove and update requests to a per-access-point current workload. The
 * "Submitting workload" task merges these into untransmitted workloads, and the "Processing
 * workload" task takes each access point's merged workload and sends it. Both workload maps are
 * guarded by accessPointWorkloadLock. Query replies come back to this object, which is passed as
 * the reply callback, and go on to the datasets, the roaming table builder and the wakeup
 * notifier.
 */
package at.draverel.esl.server;

import at.draverel.esl.accesspoint.AccessPointReplyCallback;
import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.accesspoint.AccessPointWorkload;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.DefaultPeriodicTasksExecutor;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelEventListener;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.WakeupNotifier;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointConfigurationDataset;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.roaming.RoamingTableBuilder;
import at.draverel.esl.roaming.RoamingTableType;
import at.draverel.esl.tasks.TaskType;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.ConversionUtils;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

public class AccessPointCommunication extends DefaultPeriodicTasksExecutor implements AccessPointReplyCallback {
	
	static ESLLogger logger = ESLLogger.getLogger(AccessPointCommunication.class); 
	
	private final TransactionSupplier transactionSupplier;
	
	private final AccessPointInfoDataset accessPointInfoDataset;
	private final LabelInfoDataset labelInfoDataset;
	private final WakeupNotifier wakeupNotifier;
	private final LabelEventListener labelEventListener;
	private final FeatureUnlock featureUnlock;
	private final RoamingTableBuilder roamingTableBuilder;
	
	/**
	 * Per-label wakeup statistics collected across access points. An entry is created only for
	 * registered labels, and it is dropped once a statistic arrives for a label that is no longer
	 * registered. Access is not synchronized.
	 */
	private final Map<LabelId, MultipleWakeupStatistic> wakeupStatistics = new HashMap<>();
	
	/**
	 * Guards both untransmittedMergedWorkloads and currentWorkloads. Every read and write of
	 * either map happens inside a synchronized block on this object.
	 */
	private final Object accessPointWorkloadLock = new Object();
	
	// untransmitted merged workloads of all access points
	private final Map<Integer, AccessPointWorkload> untransmittedMergedWorkloads = new HashMap<>();
	
	// current pending distributed workload of all access points
	private final Map<Integer, AccessPointWorkload> currentWorkloads = new HashMap<>();
	
	/**
	 * Starts at construction time and changes only when a non-empty list of scheduled tasks is
	 * about to be sent.
	 */
	private DateTime lastAssignmentTime = DateTime.now();
	
	// last received update tasks grouped by access point ID
	private Map<Integer, HashMap<UUID, ExternalUpdateTask>> receivedUpdateTasks = new HashMap<>();
	
	
	
	public AccessPointCommunication(TransactionSupplier transactionSupplier,
									AccessPointConfigurationDataset accessPointConfigurationDataset,
									AccessPointInfoDataset accessPointInfoDataset,
									LabelInfoDataset labelInfoDataset,
									WakeupNotifier wakeupNotifier,
									LabelEventListener labelEventListener,
									FeatureUnlock featureUnlock,
									LabelInfoHistoryDataset labelInfoHistoryDataset
	) throws InitializationException, DatasetException  {
		super(false);
		
		this.transactionSupplier = transactionSupplier;
		this.accessPointInfoDataset = accessPointInfoDataset;
		this.labelInfoDataset = labelInfoDataset;
		this.wakeupNotifier = wakeupNotifier;
		this.labelEventListener = labelEventListener;
		this.featureUnlock = featureUnlock;
		
		// Must come after the field assignments above, because newRoamingTableBuilder reads
		// transactionSupplier and featureUnlock.
		this.roamingTableBuilder = newRoamingTableBuilder(labelInfoDataset, labelInfoHistoryDataset);
		
		// register label info dataset and roaming table builder as wakeup listeners
		wakeupNotifier.registerWakeupListener(labelInfoDataset);
		wakeupNotifier.registerWakeupListener(roamingTableBuilder);
		
		labelInfoDataset.registerLabelRegisterListener(roamingTableBuilder);
		
		// Registering the access point listener is done in its own transaction. Any exception
		// rolls it back and is rethrown as InitializationException, so construction fails.
		Transaction<?> transaction = transactionSupplier.newTransaction();
		
		try {
			// register access point listeners
			accessPointConfigurationDataset.registerAccessPointListener(roamingTableBuilder, transaction);

			transaction.commit();
		} catch(Exception exc) {
			transaction.rollback();
			
			throw new InitializationException(exc);
		}
		
		// Tasks are added last, once every listener registration has succeeded.
		createProcessingTasks();
	}

	private RoamingTableBuilder newRoamingTableBuilder(LabelInfoDataset labelInfoDataset,
			LabelInfoHistoryDataset labelInfoHistoryDataset) throws DatasetException {
		
		// The strategy comes from a configuration string. RoamingTableType builds the matching
		// builder, which receives this object's transaction supplier and feature unlock.
		RoamingTableType roamingTableType = RoamingTableType.fromString(Config.getRoamingTableStrategy());
		logger.info("Using %s roaming table", roamingTableType.getName());
		
		return roamingTableType.createRoamingTableBuilder(transactionSupplier, featureUnlock, labelInfoDataset, labelInfoHistoryDataset);
	}
	
	private void createProcessingTasks() throws InitializationException {
		// TODO improve skip of offline access points or queue requests for each accesspoint
		
		addProcessingTask(new ESLAccessPointProcessingTask("Status query", accessPointInfoDataset) {
			@Override
			public void runForAccessPoint(AccessPointService accessPointService) throws DatasetException, SerializeException {
				queryAccessPointStatus(accessPointService);
			}
		});	
		addProcessingTask(new ESLAccessPointProcessingTask("Query", accessPointInfoDataset.getOnlineAndLicensedAccessPointManager()) {
			@Override
			public void runForAccessPoint(AccessPointService accessPointService) throws DatasetException, SerializeException {
				queryAccessPoint(accessPointService);
			}
		});	
		
		addProcessingTask(new SendRoamingTableTask(accessPointInfoDataset.getOnlineAndLicensedAccessPointManager(), roamingTableBuilder));
		// Ignores the access point it is run for. After the first call in a pass, currentWorkloads
		// has been cleared, so later calls only move work that was scheduled in between.
		addProcessingTask(new ESLAccessPointProcessingTask("Submitting workload", accessPointInfoDataset.getOnlineAndLicensedAccessPointManager()) {
			@Override
			public void runForAccessPoint(AccessPointService accessPointService) throws WebserviceException, SerializeException {
				submitCurrentWorkloadsForTransmission();
			}
		});
		addProcessingTask(new ESLAccessPointProcessingTask("Processing workload", accessPointInfoDataset.getOnlineAndLicensedAccessPointManager()) {
			@Override
			public void runForAccessPoint(AccessPointService accessPointService) throws WebserviceException, SerializeException {
				processWorkloadsFromQueue(accessPointService);
			}
		});
		
		// Not bound to any access point. It asks the dataset to create the access point services.
		addProcessingTask(new ESLProcessingTask() {
			public void run() throws Exception {
				AccessPointCommunication.this.accessPointInfoDataset.createAccessPointServices();
			};
		});
	}
	
	
	
	// access point query
	
	private void queryAccessPointStatus(AccessPointService accessPointService) throws DatasetException, SerializeException  {
		logger.info("Query service status of access point %s", accessPointService.getServiceAddress());
		
		// The reply arrives later through this object's callback methods, such as
		// processServiceStatus or failedToQueryAccessPoint.
		accessPointService.queryServiceStatus(this);
	}
	
	/**
	 * Issues four queries in a fixed order, each with this object as the callback. Their results
	 * come back through the process* methods below.
	 */
	private void queryAccessPoint(AccessPointService accessPointService) throws DatasetException, SerializeException  {
		logger.info("Query assigned labels of access point %s", accessPointService.getServiceAddress());
		accessPointService.queryAssignedLabels(this);
		
		logger.info("Query discovered labels of access point %s", accessPointService.getServiceAddress());
		accessPointService.queryDiscoveredLabels(this);
		
		logger.info("Query update tasks of access point %s", accessPointService.getServiceAddress());
		accessPointService.queryUpdateTasks(this);
		
		logger.info("Query label events of access point %s", accessPointService.getServiceAddress());
		accessPointService.queryLabelEvents(this);
	}	
	
	private void processWorkloadsFromQueue(AccessPointService accessPointService) throws WebserviceException, SerializeException {
		logger.info("Sending open workloads to access point %s", accessPointService.getServiceAddress());
		
		// process workloads
		int accessPointId = accessPointService.getAccessPointId();
		// Removing the workload here means canAssignUpdate stops counting these tasks from this
		// point on. The result is null when nothing was submitted for this access point since its
		// last send.
		AccessPointWorkload workload = getUntransmittedMergedWorkload(accessPointId);
		
		// TODO: handle failure in submit instead of removing workloads

		if (workload != null) {
			// Aborts go out first, then removals, then new tasks. Abort and remove requests are
			// sent even when their lists are empty.
			List<UUID> tasksToAbort = workload.getTasksToAbort();
			List<UUID> tasksToRemove = workload.getTasksToRemove();
			List<ExternalUpdateTask> scheduledTasks = workload.getScheduledUpdateTasks();
			
			
			logger.info("Sending abort requests for %d tasks", tasksToAbort.size());
			accessPointService.sendAbortRequests(tasksToAbort);
			
			logger.info("Sending remove requests for %d tasks", tasksToRemove.size());
			accessPointService.sendRemoveRequests(tasksToRemove);
			
			logger.info("Sending %d scheduled tasks", scheduledTasks.size());
			if (scheduledTasks.size() > 0) {
				// Set before sendTasks is called, so the time is updated even if the send then
				// throws.
				lastAssignmentTime = DateTime.now();
				
				// Anzahl scheduled tasks vor dem senden nachsehen???
				
				accessPointService.sendTasks(scheduledTasks);
			}
		}
	}
	
	private AccessPointWorkload getUntransmittedMergedWorkload(int accessPointId) {
		synchronized(accessPointWorkloadLock) {
			// Fetching and removing in one step under the lock ensures each merged workload is
			// handed out only once.
			return untransmittedMergedWorkloads.remove(accessPointId);
		}
	}
	
	
	
	// access point assignment handling
	
	public DateTime getLastAssignmentTime() {
		return lastAssignmentTime;
	}
	
	public int getAssignedAccessPoint(LabelId labelId) {
		return roamingTableBuilder.getAssignedAccessPoint(labelId);
	}
	
	public boolean canPreassignUpdate(int accessPointId) {
		// Only the online state is checked here. No capacity limits apply, unlike canAssignUpdate.
		return accessPointInfoDataset.isOnline(accessPointId);
	}
	
	/**
	 * Returns false for an offline access point. Otherwise, the work pending here (untransmitted
	 * plus current) must stay under the per-send count and size limits. Pending work plus the
	 * tasks the access point reports must also stay under the total limits. Non-high priority gets
	 * 75% of the total limits. Example: with a max total task count of 100, a status count of 60
	 * and 20 pending, 80 < 100 allows high priority, but 80 < 75 fails for normal priority.
	 */
	public boolean canAssignUpdate(int accessPointId, TaskPriority taskPriority) { 
		// TODO improve this check
		if (accessPointInfoDataset.isOnline(accessPointId)) {
			double priorityMultiplier = taskPriority.isHigh() ? 1.0d : 0.75d;
			
			AccessPointServiceStatus serviceStatus = accessPointInfoDataset.getServiceStatus(accessPointId);
	
			int totalScheduledUpdateTaskCount = 0;
			int totalScheduledUpdateTaskSize = 0;
			
			// Both maps hold work that has not reached the access point yet, so both are summed
			// under the lock.
			synchronized(accessPointWorkloadLock) {
				// untransmitted merged workload
				AccessPointWorkload untransmittedMergedWorkload = untransmittedMergedWorkloads.get(accessPointId);
				
				if (untransmittedMergedWorkload != null) {
					totalScheduledUpdateTaskCount += untransmittedMergedWorkload.getScheduledUpdateTaskCount();
					totalScheduledUpdateTaskSize += untransmittedMergedWorkload.getScheduledUpdateTaskSize();
				}
				
				// current workload
				AccessPointWorkload currentWorkload = currentWorkloads.get(accessPointId);
				
				if (currentWorkload != null) {
					totalScheduledUpdateTaskCount += currentWorkload.getScheduledUpdateTaskCount();
					totalScheduledUpdateTaskSize += currentWorkload.getScheduledUpdateTaskSize();
				}
			}
			
			// The guard skips the byte-size formatting when debug output is off.
			if (logger.isDebugEnabled()) {
				logger.debug("Current scheduled tasks: %d tasks (%s)", totalScheduledUpdateTaskCount, ConversionUtils.toHumanReadableBytes(totalScheduledUpdateTaskSize));
				logger.debug("Current access point %d tasks from service status: %d tasks (%s)", accessPointId, serviceStatus.getTasksCount(), ConversionUtils.toHumanReadableBytes(serviceStatus.getTasksSize()));
			}
			
			return totalScheduledUpdateTaskCount < Config.getAccessPointMaxSendTasksCount() && 
				   totalScheduledUpdateTaskSize < Config.getAccessPointMaxSendTasksSize() && 
				   (serviceStatus.getTasksCount() + totalScheduledUpdateTaskCount) < (Config.getAccessPointMaxTotalTasksCount() * priorityMultiplier) && 
				   (serviceStatus.getTasksSize() + totalScheduledUpdateTaskSize) < (Config.getAccessPointMaxTotalTasksSize() * priorityMultiplier);
		} else {
			return false;
		}
	}
	
	public boolean isTaskSupported(int accessPointId, TaskType taskType) {
		AccessPointService accessPointService = accessPointInfoDataset.getService(accessPointId);
		
		return accessPointService.isTaskTypeSupported(taskType);
	}
	
	
	
	// access point update task assignment/scheduling
	
	public WakeupStatistic getWakeupStatistic(LabelId labelId, int accessPointId) {
		// Never returns null. If there is no entry for the label, or none for that access point, a
		// new statistic for the label address and access point is returned.
		MultipleWakeupStatistic multipleWakeupStatistic = wakeupStatistics.get(labelId);
		
		WakeupStatistic wakeupStatistic = (multipleWakeupStatistic != null) ? multipleWakeupStatistic.getForAccessPoint(accessPointId) : new WakeupStatistic(labelId.toAddress(), accessPointId);
		
		return (wakeupStatistic != null) ? wakeupStatistic : new WakeupStatistic(labelId.toAddress(), accessPointId);
	}
	
	
	// workload handling
	public Map<Integer, List<ExternalUpdateTask>> getUnprocessedReceivedUpdateTasks() {
		// Takes a snapshot and clears it under the lock. Each call therefore returns only the
		// finished tasks received since the previous call, grouped by access point ID.
		Map<Integer, List<ExternalUpdateTask>> unprocessedTasks;
		
		synchronized(receivedUpdateTasks) {					
			unprocessedTasks = new HashMap<>();
			
			for (Map.Entry<Integer, HashMap<UUID, ExternalUpdateTask>> entry : receivedUpdateTasks.entrySet()) {
				int accessPointId = entry.getKey();
				HashMap<UUID, ExternalUpdateTask> tasks = entry.getValue();
				
				unprocessedTasks.put(accessPointId, new ArrayList<>(tasks.values()));
			}
			
			receivedUpdateTasks.clear();
		}
		
		return unprocessedTasks;
	}
	
	/**
	 * Scheduled requests go into the current workload and reach the access point only after the
	 * submit and processing tasks have run.
	 */
	public void scheduleTaskForAborting(int accessPointId, UUID taskId) {
		synchronized(accessPointWorkloadLock) {
			AccessPointWorkload accessPointWorkload = getCurrentAccessPointWorkload(accessPointId);			
			accessPointWorkload.scheduleTaskForAborting(taskId);
		}
	}
	
	public void scheduleTaskForRemoval(int accessPointId, UUID taskId) {
		synchronized(accessPointWorkloadLock) {
			AccessPointWorkload accessPointWorkload = getCurrentAccessPointWorkload(accessPointId);			
			accessPointWorkload.scheduleTaskForRemoval(taskId);
		}
	}
	
	public void scheduleUpdateTask(int accessPointId, ExternalUpdateTask updateTask) {
		synchronized(accessPointWorkloadLock) {
			AccessPointWorkload workload = getCurrentAccessPointWorkload(accessPointId);
			workload.scheduleUpdateTask(updateTask);
		}
	}
	
	/**
	 * Callers must hold accessPointWorkloadLock. The workload is created lazily, so scheduling for
	 * an unseen access point ID starts an empty workload.
	 */
	private AccessPointWorkload getCurrentAccessPointWorkload(int accessPointId) {
		AccessPointWorkload accessPointWorkload = currentWorkloads.get(accessPointId);
		
		if (accessPointWorkload == null) {
			accessPointWorkload = new AccessPointWorkload();
			currentWorkloads.put(accessPointId, accessPointWorkload);
		}
		
		return accessPointWorkload;
	}
	
	// workload transmission to access points
	public void submitCurrentWorkloadsForTransmission() {
		synchronized(accessPointWorkloadLock) {
			for (Map.Entry<Integer, AccessPointWorkload> entry : currentWorkloads.entrySet()) {
				int accessPointId = entry.getKey();
				AccessPointWorkload currentWorkload = entry.getValue();
				
				if (! currentWorkload.isEmpty()) {
					logger.info("Current workload for access point %d: %d abort requests, %d remove requests, %d update tasks (%s)",
							accessPointId,
							currentWorkload.getScheduledAbortRequestCount(),
							currentWorkload.getScheduledRemoveRequestCount(),
							currentWorkload.getScheduledUpdateTaskCount(),
							ConversionUtils.toHumanReadableBytes(currentWorkload.getScheduledUpdateTaskSize()));	
					
					AccessPointWorkload previousMergedWorkload = untransmittedMergedWorkloads.get(accessPointId);
					
					AccessPointWorkload mergedWorkload = null;
					
					if (previousMergedWorkload != null) {
						mergedWorkload = AccessPointWorkload.merge(previousMergedWorkload, currentWorkload);
					} else {
						// The current workload object itself becomes the merged one. The clear
						// below ensures later scheduling creates a fresh instance instead of
						// adding to this one.
						mergedWorkload = currentWorkload;
					}
					
					untransmittedMergedWorkloads.put(accessPointId, mergedWorkload);
					
					logger.info("Merged workload for access point %d: %d abort requests, %d remove requests, %d update tasks (%s)",
							accessPointId,
							mergedWorkload.getScheduledAbortRequestCount(),
							mergedWorkload.getScheduledRemoveRequestCount(),
							mergedWorkload.getScheduledUpdateTaskCount(),
							ConversionUtils.toHumanReadableBytes(mergedWorkload.getScheduledUpdateTaskSize()));	
				}
			}
			
			currentWorkloads.clear();
		}
	}
	
	
	
	// access point query reply handling
	
	@Override
	public void failedToQueryAccessPoint(AccessPointService accessPointService) {
		// The access point is marked offline only when it is currently online. The warning
		// therefore appears once per transition, not on every failed query.
		if (accessPointInfoDataset.isOnline(accessPointService.getAccessPointId())) {
			logger.warn("Failed to query access point %s - marking as OFFLINE", accessPointService.getServiceAddress());
			accessPointInfoDataset.setAccessPointOffline(accessPointService.getAccessPointId());
		}
	}
	
	
	// service status handling
	
	@Override
	public void processServiceStatus(AccessPointService accessPointService, AccessPointServiceStatus serviceStatus) {
		// The stored status is what canAssignUpdate later reads through getServiceStatus. The
		// roaming table builder also updates its channel table from it.
		accessPointInfoDataset.updateServiceStatus(serviceStatus);
		roamingTableBuilder.updateChannelTable(serviceStatus);
	}
	
	/**
	 * Statistics for unregistered labels remove any stored entry. For registered labels, the
	 * notifier is told only when addWakeupStatistic returns true.
	 */
	public void processWakeupStatistics(Collection<WakeupStatistic> receivedWakeupStatistics) {
		for (WakeupStatistic wakeupStatistic : receivedWakeupStatistics) {
			Address labelAddress = wakeupStatistic.getLabelAddress();
			LabelId labelId = new LabelId(labelAddress);
			
			if (labelInfoDataset.isRegistered(labelId)) {
				MultipleWakeupStatistic multipleWakeupStatistic = wakeupStatistics.get(labelId);
				
				if (multipleWakeupStatistic == null) {
					multipleWakeupStatistic = new MultipleWakeupStatistic(labelAddress);
					wakeupStatistics.put(labelId, multipleWakeupStatistic);
				}
				
				if (multipleWakeupStatistic.addWakeupStatistic(wakeupStatistic)) {
					wakeupNotifier.notifyReceivedWakeup(wakeupStatistic);
				}
			} else {
				wakeupStatistics.remove(labelId);
			}
		}
	}
	
	public void processJoinRequests(Collection<JoinRequest> joinRequests) {
		for (JoinRequest joinRequest : joinRequests) {
			Address labelAddress = joinRequest.getLabelAddress();
			LabelId labelId = new LabelId(labelAddress);
			
			// Join requests from labels that are not registered are dropped without notice.
			if (labelInfoDataset.isRegistered(labelId)) {
				wakeupNotifier.notifyReceivedJoinRequest(joinRequest);
			}
		}
	}
	
	
	// update task handling
	
	public void processUpdateTasks(int accessPointId, Collection<ExternalUpdateTask> newReceivedUpdateTasks) throws DatasetException {
		// An entry is created for the access point even when no task is finished, so the next
		// drain returns an empty list for it. Only finished tasks are kept, keyed by task ID, so a
		// task reported again before the drain keeps only its latest instance.
		synchronized(receivedUpdateTasks) {
			HashMap<UUID, ExternalUpdateTask> receivedUpdateTasksForAccessPoint = receivedUpdateTasks.get(accessPointId);
			
			if (receivedUpdateTasksForAccessPoint == null) {
				receivedUpdateTasksForAccessPoint = new HashMap<>();
				receivedUpdateTasks.put(accessPointId, receivedUpdateTasksForAccessPoint);
			}
			
			for (ExternalUpdateTask updateTask : newReceivedUpdateTasks) {
				if (updateTask.isFinished()) {
					receivedUpdateTasksForAccessPoint.put(updateTask.getTaskId(), updateTask);
				}
			}
		}
	}
	
	// label event handling
	
	public void processLabelEvents(int accessPointId, Collection<LabelEvent> labelEvents) {
		for (LabelEvent labelEvent : labelEvents) {
			// Events are forwarded one by one in the order given.
			labelEventListener.receivedLabelEvent(labelEvent);
		}
	}
	
	
	
	@Override
	public boolean isFinished() {
		// Always reports unfinished.
		return false;
	}
	
	@Override
	public long getReloadTime() {
		// Converts the configured seconds to milliseconds. For example, 30 gives 30000. The long
		// literal makes the product a long.
		return Config.getServerReloadSleepTimeInSeconds() * 1000l;
	}
}
