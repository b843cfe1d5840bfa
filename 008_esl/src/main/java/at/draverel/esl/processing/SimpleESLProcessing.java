/*
 * Drives a single electronic-label access point through a repeating processing task: each
 * iteration queries the access point's status, sends a roaming table when due, queries assigned
 * labels, sends pending abort requests, polls the status of tasks it is waiting on, and then turns
 * queued tasks into update tasks and sends them. Tasks enter through scheduleTask or addTasks into
 * a priority queue and are only converted and sent inside that iteration. Once sent, each update
 * task's id maps to its source task in waitingTasks until the access point reports it finished.
 * Replies come back through the AccessPointReplyCallback methods, which update the channel,
 * waiting tasks and listeners.
 */
package at.draverel.esl.processing;

import at.draverel.esl.accesspoint.AccessPointReplyCallback;
import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceClient;
import at.draverel.esl.accesspoint.AccessPointServiceFactory;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.AbstractESLProcessing;
import at.draverel.esl.core.DefaultReloadRunner;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.ReloadRunner;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.UpdateCreationException;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.WebserviceTransaction;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.ExecutableTask;
import at.draverel.esl.tasks.InternalTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.type.TaskQueueEntry;
import at.draverel.esl.type.TaskQueueEntryPriorityComparator;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTaskFactory;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.ChannelTableEntry;
import at.draverel.esl.wireless.RoamingAssignment;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.http.WebserviceException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public abstract class SimpleESLProcessing extends AbstractESLProcessing implements AccessPointReplyCallback {
	
	static ESLLogger logger = ESLLogger.getLogger(SimpleESLProcessing.class);
	private static int DEFAULT_PING_INTERVALL_IN_MINUTES = 1;
	private static int DEFAULT_ROAMING_VALID_TIME_IN_MINUTES = 10;
	private static final Version OLD_VERSION = Version.fromString("1.0.4");
	
	private AccessPointServiceClient accessPointService;
	private WirelessChannel wirelessChannel = null;
	protected UpdateTaskFactory updateTaskFactory = new UpdateTaskFactory(new UpdateImageFactory(), true);
	/**
	 * Maps the id of each update task sent to the access point to the task it was built from; an
	 * entry lives from scheduleUpdateTask until the task finishes, fails to send, or is removed on
	 * shutdown.
	 */
	private Map<UUID, Task> waitingTasks = new ConcurrentHashMap<UUID, Task>();
	private boolean allowRetries = true;
	protected int maxProcessingIterations = 0;
	private int currentProcessingIteration = 0;
	
	private boolean runWithoutTasks = false;
	private List<Address> labelAddresses = new ArrayList<Address>();
	private boolean runInBackGround = false;
	
	private List<UpdateTaskListener> updateTaskListeners = new LinkedList<UpdateTaskListener>();
	
	/**
	 * Minimum gap in milliseconds between regular roaming table sends; 180000 ms is three minutes.
	 */
	private long sendRoamingTableInterval = 180000;
	/**
	 * Zero until the first send, so the first iteration that has label addresses or
	 * sendAcceptAllLabels sends at once.
	 */
	private long lastRoamingTableSent = 0;
	private boolean forceSendRoamingTable = false;
	
	private int roamingValidTimeInMinutes;
	private int pingIntervalInMinutes;
	
	private boolean sendAcceptAllLabels = false;
	/**
	 * Concurrent set so ids can be added from other threads while the processing task reads and
	 * prunes it.
	 */
	private Collection<UUID> tasksToAbort = Sets.newSetFromMap(new ConcurrentHashMap<UUID, Boolean>());
	
	/**
	 * The initial capacity of 100 does not bound the queue; entries are taken in the order set by
	 * TaskQueueEntryPriorityComparator.
	 */
	private final PriorityBlockingQueue<TaskQueueEntry> scheduledTasks =
		new PriorityBlockingQueue<TaskQueueEntry>(100, new TaskQueueEntryPriorityComparator());
	
	
	public SimpleESLProcessing(String accessPointConnectionString) throws InitializationException {
    	this(accessPointConnectionString, true, 0, false, false, DEFAULT_ROAMING_VALID_TIME_IN_MINUTES, DEFAULT_PING_INTERVALL_IN_MINUTES, false);
    }

	public SimpleESLProcessing(String accessPointConnectionString, boolean allowRetries, int maxProcessingIterations, boolean runWithoutTasks,
			boolean runInBackGround, boolean sendAcceptAllLabels) throws InitializationException {
		this(accessPointConnectionString, allowRetries, maxProcessingIterations, runWithoutTasks, runInBackGround,
				DEFAULT_ROAMING_VALID_TIME_IN_MINUTES, DEFAULT_PING_INTERVALL_IN_MINUTES, sendAcceptAllLabels);
	}
	
	public SimpleESLProcessing(String accessPointConnectionString, boolean allowRetries, int maxProcessingIterations, boolean runWithoutTasks,
			boolean runInBackGround, int roamingValidTimeInMinutes, int pingIntervalInMinutes, boolean sendAcceptAllLabels) throws InitializationException {
	    super();
		this.allowRetries = allowRetries;
		this.sendAcceptAllLabels = sendAcceptAllLabels;
		this.runWithoutTasks = runWithoutTasks;
		this.runInBackGround = runInBackGround;
		this.roamingValidTimeInMinutes = roamingValidTimeInMinutes;
		this.pingIntervalInMinutes = pingIntervalInMinutes;
		
		this.maxProcessingIterations = maxProcessingIterations;
		
		try {
			AccessPointServiceFactory accessPointServiceFactory = new AccessPointServiceFactory();
			ServiceAddress accessPointAddress = accessPointServiceFactory.loadAddress(accessPointConnectionString);
			Collection<AccessPointService> accessPointServices = accessPointServiceFactory.createServiceInstances(Collections.singleton(accessPointAddress));
			// Only one address is passed in, so the first created service is the one used. The
			// factory creates it as an AccessPointServiceClient, which schedules tasks.
			accessPointService = (AccessPointServiceClient) new ArrayList<AccessPointService>(accessPointServices).get(0);
		} catch (InitializationException exc) {
			// Passed on unchanged so it is not wrapped a second time by the generic handler below.
			throw exc;
		} catch (Exception exc) {
			throw new InitializationException(exc);
		}
	}
	
	@Override
    public void start() {
		// A second start would register a second processing task on the same state, so it is
		// refused.
		if (hasProcessingTasks()) {
			throw new IllegalStateException("Processing already started");
		}
		createProcessingTasks();
		
		if (runInBackGround) {
			ReloadRunner.startInBackground(new DefaultReloadRunner(this, 5000), true);
		} else {
			ReloadRunner.startInCurrentThread(new DefaultReloadRunner(this, 5000));
		}
    }
    
	@SuppressWarnings("Duplicates")
	protected void createProcessingTasks() {
		addProcessingTask(new ESLProcessingTask() {
			
			
			@Override
			public void run() throws Exception {
				
				// A limit of 0 or less means no limit. With a limit of 3, iterations 1 to 3 run
				// and increment the counter, and the fourth call sees 3 >= 3 and shuts down.
				if (maxProcessingIterations > 0 && currentProcessingIteration >= maxProcessingIterations) {
					logger.info("Processing stopped after %d iterations", currentProcessingIteration);
					shutdown();
				} else {
					currentProcessingIteration++;
					
					// The status reply sets wirelessChannel, which the roaming table built below
					// puts in its channel entry.
					accessPointService.queryServiceStatus(SimpleESLProcessing.this);
					
					
					synchronized (labelAddresses) {
						long currentTime = System.currentTimeMillis();
						// A forced send ignores both the interval and an empty address list. With
						// the default interval, a table sent at time T is next sent at the first
						// iteration at or after T + 180000 ms.
						if (forceSendRoamingTable || ((labelAddresses.size() > 0 || sendAcceptAllLabels) && currentTime - lastRoamingTableSent >= sendRoamingTableInterval)) {
							try {
								accessPointService.sendRoamingTable(createRoamingTable());
								lastRoamingTableSent = currentTime;
								forceSendRoamingTable = false;
							} catch (Exception exc) {
								// The timestamp and force flag stay unchanged, so the send is
								// tried again next iteration.
								logger.warn("Failed to send roaming table");
								logger.logExceptionIfDebugEnabled(exc);
							}
						}
					}

					logger.info("%d waiting tasks", waitingTasks.size());
					accessPointService.queryAssignedLabels(SimpleESLProcessing.this);

					if (!tasksToAbort.isEmpty()) {
						try {
							abortTasks();
						} catch (WebserviceException exc) {
							logger.warn("Unable to abort tasks: %s", exc.getMessage());
							logger.logExceptionIfDebugEnabled(exc);
							// Abort ids are dropped after a webservice failure rather than
							// retried. A SerializeException from abortTasks is not caught here and
							// leaves run.
							tasksToAbort.clear();
						}
					}
					
					// Polling is skipped when nothing has been sent, which also avoids calls when
					// the map is empty.
					if (waitingTasks.size() > 0) {
						accessPointService.queryUpdateTasks(SimpleESLProcessing.this);
					}
					
					processScheduledTasks();
					try {
						accessPointService.sendScheduledUpdateTasks();
					} catch (Exception exc) {
						logger.warn("Failed to send scheduled update tasks");
						processingSendingScheduledTaskError();
					}
				}
			}
		});
	}

	/**
	 * Works on a snapshot so that ids added while requests are sent stay in tasksToAbort for the
	 * next iteration. Ids are removed only after sendScheduledAbortRequests returns; if it throws,
	 * all of them remain.
	 */
	protected void abortTasks() throws WebserviceException, SerializeException {
		Collection<UUID> abortingTaskIds = new ArrayList<UUID>(tasksToAbort);
		for (UUID taskId : abortingTaskIds) {
			accessPointService.scheduleTaskForAborting(taskId);
		}
		accessPointService.sendScheduledAbortRequests();
		tasksToAbort.removeAll(abortingTaskIds);
	}

	@Override
    public void processServiceStatus(AccessPointService accessPointService,
    		AccessPointServiceStatus serviceStatus) {
    	
		// Access points at version 1.0.4 or older are switched to the older XML serialization on
		// the client instance.
		if (serviceStatus.getVersion().isEqualOlder(OLD_VERSION) && accessPointService instanceof AccessPointServiceClient) {
			((AccessPointServiceClient) accessPointService).setUseOldVersionXMLSerialization(true);
		}
		try {
			wirelessChannel = serviceStatus.getChannel();	
		} catch (RuntimeException exc) {
			// Any runtime failure while reading the channel falls back to channel 0 rather than
			// leaving the previous value.
			logger.warn("Communicating with an Access Point without channel, using default channel 0");
		
			wirelessChannel = WirelessChannel.CHANNEL_0;
		}
    }
    
	@Override
    public void failedToQueryAccessPoint(AccessPointService accessPointService) {
    }

	@Override
    public void processUpdateTasks(int accessPointId, Collection<ExternalUpdateTask> receivedUpdateTasks) {
	    
	    for (ExternalUpdateTask receivedUpdateTask : receivedUpdateTasks) {
	    	Task waitingTask = waitingTasks.get(receivedUpdateTask.getTaskId());
	    	if (waitingTask != null) {
	    		updateWaitingTask(waitingTask, receivedUpdateTask);
	    	}
	    }
	    
	    try {
	    	accessPointService.sendScheduledRemoveRequests();
	    } catch (Exception exc) {
	    	logger.logException(exc);
	    }
    }

	@Override
    public void processLabelEvents(int accessPointId, Collection<LabelEvent> labelEvents) {
    }

    @Override
    public void scheduleTask(TaskTransaction transaction, Task task) {
    	// A null task is logged and dropped instead of being put into the queue.
    	if (task == null) {
    		logger.warn("Task is not allowed to be null");
    	} else {
    		scheduledTasks.add(new TaskQueueEntry(transaction, task));
    	}
	}
    
    @Override
    public void scheduleAbortRequest(AbortRequest abortRequest) {
    }
    
    public void addTasks(Collection<? extends Task> tasks) {
    	// All tasks of one call share a single transaction with id 0.
    	TaskTransaction transaction = new SimpleTransaction(0);
    	for (Task task : tasks) {
    		scheduleTask(transaction, task);
    	}
    }

    /**
     * Removes waiting tasks from the access point before the base shutdown and clears
     * runWithoutTasks so isFinished can become true. The local waitingTasks map itself is not
     * emptied here.
     */
    @Override
    public void shutdown() {
    	removeWaitingTasks();
    	runWithoutTasks = false;
	    super.shutdown();
    }

	private void removeWaitingTasks() {
		if (!waitingTasks.isEmpty()) {
			for (UUID taskId : waitingTasks.keySet()) {
	    		accessPointService.scheduleTaskForRemoval(taskId);
	    	}
		}
    	try {
    	    // Runs even when no removal was scheduled here, so any removals queued earlier are
    	    // also sent.
    	    accessPointService.sendScheduledRemoveRequests();
    	} catch (Exception exc) {
    		logger.logException(exc);
    	}
	}

	public boolean isFinished() {
    	// True only when nothing is outstanding at the access point and the caller has not asked
    	// to keep running without tasks.
    	return waitingTasks.isEmpty() && !runWithoutTasks;
    }
    
	@Override
    public void processTask(TaskTransaction transaction, Task task, Transaction<?> datasetTransaction) {
	    if (task instanceof ErrorTask) {
	    	ErrorTask errorTask = (ErrorTask) task;
	    	processErrorTask(transaction, errorTask, datasetTransaction);
	    } else if (task instanceof InternalTask) {
	    	InternalTask internalTask = (InternalTask) task;
	    	Task convertedTask = updateTaskFactory.convertInternalTask(internalTask);
	    	processTask(transaction, convertedTask, datasetTransaction);
	    } else if (task instanceof ExecutableTask) {
	    	ExecutableTask executableTask = (ExecutableTask) task;
	    	processExecutableTask(transaction, executableTask, datasetTransaction);
	    } else {
	    	ErrorTask errorTask = new ErrorTask(task, UpdateError.ERROR_CODE_UNSUPPORTED_TASK);
	    	processTask(transaction, errorTask, datasetTransaction);
	    }
    }
    
	@Override
    public void processAbortRequest(AbortRequest abortRequest, Transaction<?> datasetTransaction) {
    }
	
	protected void processExecutableTask(TaskTransaction transaction, ExecutableTask task, Transaction<?> datasetTransaction) {
		// Each attempt gets a fresh id, so a retried task is tracked under a new key and never
		// collides with its earlier attempt.
		UUID taskId = UUID.randomUUID();
	    try {
	    	ExternalUpdateTask updateTask = updateTaskFactory.createUpdateTask(task, taskId);
	    	scheduleUpdateTask(task, updateTask);
	    } catch (UpdateCreationException exc) {
	    	ErrorTask errorTask = new ErrorTask(task, exc.getUpdateError());
	    	// A task that cannot be built into an update task is reported as an error and never
	    	// enters waitingTasks.
	    	processErrorTask(transaction, errorTask, datasetTransaction);
	    }
	}

	@Override
    public void processErrorTask(TaskTransaction transaction, ErrorTask errorTask, Transaction<?> datasetTransaction) {
	    logger.error("Error code %d during processing of task for label %s", errorTask.getUpdateError(), errorTask.getLabelId());
    }
    
    public void scheduleUpdateTask(Task task, ExternalUpdateTask updateTask) throws UpdateCreationException {
    	// The entry is registered before the task is queued on the client, so a status reply for
    	// this id always finds its source task.
    	waitingTasks.put(updateTask.getTaskId(), task);
	    accessPointService.scheduleUpdateTask(updateTask);
	    notifyUpdateTaskAdded(updateTask);
    }
    
	protected void notifyUpdateTaskAdded(ExternalUpdateTask updateTask) {
		for (UpdateTaskListener listener : updateTaskListeners) {
			listener.updateTaskAdded(updateTask);
		}
	}

	private void notifyUpdateTaskChanged(ExternalUpdateTask updateTask) {
		for (UpdateTaskListener listener : updateTaskListeners) {
			listener.updateTaskChanged(updateTask);
		}
	}
	
	protected void processScheduledTasks() {
		// Drains the queue completely each iteration, including entries added while draining, in
		// the comparator's order.
		while (!scheduledTasks.isEmpty()) {
			TaskQueueEntry entry = scheduledTasks.poll();
			// The client side has no dataset transaction of its own.
			processTask(entry.getTransaction(), entry.getTask(), new WebserviceTransaction());
		}
	}
    
	protected void updateWaitingTask(Task task, ExternalUpdateTask updateTask) {
		
		UpdateTaskStatus status = updateTask.getStatus();
		
		// Listeners hear every status reported, not just final ones.
		notifyUpdateTaskChanged(updateTask);
		
		if (status.isFinished()) {
			logger.info("Task to label %s %s", updateTask.getAddress(), status);
			// A finished task is dropped locally and queued for removal at the access point; the
			// removal goes out with the batch sent by processUpdateTasks.
			waitingTasks.remove(updateTask.getTaskId());
			accessPointService.scheduleTaskForRemoval(updateTask.getTaskId());
			if (status.isUnsuccessful() && allowRetries) {
				logger.info("Retrying failed task to label %s", updateTask.getAddress());
				// The original task, not the update task, is queued again, so the retry is rebuilt
				// with a new id on the next drain of scheduledTasks.
				addTasks(Collections.singleton(task));
			}
		}
	}
	
	/**
	 * Called when sending scheduled update tasks fails. Each waiting ExecutableTask is rebuilt
	 * under its existing id only to report an ERROR status with an HTTP communication code to
	 * listeners, and the source task is re-queued if retries are allowed. Waiting tasks of other
	 * types are left in the map.
	 */
	protected void processingSendingScheduledTaskError() {
		Collection<UUID> waitingTasksToRemove = new ArrayList<UUID>();
		for (UUID taskId : waitingTasks.keySet()) {
			if (waitingTasks.get(taskId) instanceof ExecutableTask) {
				ExecutableTask waitingTask = (ExecutableTask) waitingTasks.get(taskId);
				try {
		    		ExternalUpdateTask updateTask = updateTaskFactory.createUpdateTask(waitingTask, taskId);
		    		
		    		updateTask.changeStatus(UpdateTaskStatus.ERROR, UpdateError.ERROR_CODE_HTTP_COMMUNICATION);
		    		
		    		notifyUpdateTaskChanged(updateTask);
		    		
		    		if (allowRetries) {
		    			logger.info("Retrying failed task to label %s", updateTask.getAddress());
		    			addTasks(Collections.singleton(waitingTask));
		    		}
		    		waitingTasksToRemove.add(taskId);
				} catch (UpdateCreationException exc) {
					TaskTransaction transaction = new SimpleTransaction(0);
					ErrorTask errorTask = new ErrorTask(waitingTask, exc.getUpdateError());
					// Removing during iteration is allowed because the key set belongs to a
					// ConcurrentHashMap.
					waitingTasks.remove(taskId);
				    processErrorTask(transaction, errorTask, new WebserviceTransaction());
				}
			}
		}
		// Removal is done after the loop; a retried task is tracked again under its new id.
		for (UUID taskId : waitingTasksToRemove) {
			waitingTasks.remove(taskId);
		}
	}
	
	/**
	 * Unlike removeWaitingTasks, this only asks the access point to remove tasks; the local
	 * waitingTasks entries remain.
	 */
	protected void removeAllTasksFromAccessPoint() {
		for (UUID taskId : waitingTasks.keySet()) {
    		accessPointService.scheduleTaskForRemoval(taskId);
    	}
    	try {
    	    accessPointService.sendScheduledRemoveRequests();
    	} catch (Exception exc) {
    		logger.logException(exc);
    	}
	}

	public void setRunWithoutTasks(boolean runWithoutTasks) {
	    this.runWithoutTasks = runWithoutTasks;
    }
    	
	public void addLabelForSendingRoamingTable(Address address) {
		synchronized (labelAddresses) {
			labelAddresses.add(address);
		}
		// The new address forces a roaming table send on the next iteration regardless of the
		// interval.
		forceSendRoamingTable = true;
	}
	
	public void setLabelsForSendingRoamingTable(List<Address> addresses, boolean forceSendRoamingTable) {
		synchronized (labelAddresses) {
			labelAddresses.clear();
			labelAddresses.addAll(addresses);
		}
		// The flag is set outside the lock, so the next iteration may read it before or after a
		// concurrent list update.
		this.forceSendRoamingTable = forceSendRoamingTable;
	}
	
	/**
	 * Reads labelAddresses without its own lock; the processing task calls it from inside the
	 * synchronized block. Each address gets one assignment to this access point, with a label type
	 * derived from the address, and the single channel entry uses the last channel set by
	 * processServiceStatus.
	 */
	private RoamingTable createRoamingTable() {
		
		Collection<RoamingAssignment> roamingAssignments = new ArrayList<RoamingAssignment>(labelAddresses.size());
		for (Address address : labelAddresses) {
			LabelType labelType = new LabelId(address).getLabelType();
			roamingAssignments.add(new RoamingAssignment(address, null, labelType, accessPointService.getAccessPointId()));
		}
		
		Collection<ChannelTableEntry> channelTable = Collections.singleton(new ChannelTableEntry(accessPointService.getAccessPointId(), wirelessChannel));
		
		return new RoamingTable(0, roamingValidTimeInMinutes, pingIntervalInMinutes, channelTable, roamingAssignments, sendAcceptAllLabels, false, true, Key.emptyKey());
	}

	public void registerUpdateTaskListener(UpdateTaskListener listener) {
		updateTaskListeners.add(listener);
    }

	public Collection<Task> getWaitingTasks() {
		// Returns the live view of the map values, so it reflects later additions and removals.
		return waitingTasks.values();
	}
	
	public Task getTaskForTaskId(UUID taskId) {
		return waitingTasks.get(taskId);
	}
	
	protected void removeAllLabelsFromAccessPoint() {
		try {
			// A default-constructed roaming table carries no assignments, which clears the labels
			// on the access point. Failures are only logged.
			accessPointService.sendRoamingTable(new RoamingTable());
		} catch (WebserviceException exc) {
			logger.warn("Failed to send empty roaming table");
		} catch (SerializeException exc) {
			logger.warn("Failed to send empty roaming table");
		}
	}
	
	public Integer labelCountForSendingRoamingTable() {
		int count = 0;
		synchronized (labelAddresses) {
			// Read under the same lock as the writers so the count matches one consistent list.
			count = labelAddresses.size();
		}
		
		return count;
	}

	public void setPingIntervalInMinutes(int pingIntervalInMinutes) {
		this.pingIntervalInMinutes = pingIntervalInMinutes;
	}
	
	public int getPingIntervalInMinutes() {
		return pingIntervalInMinutes;
	}

	public void setRoamingValidTimeInMinutes(int roamingValidTimeInMinutes) {
		this.roamingValidTimeInMinutes = roamingValidTimeInMinutes;
	}

	
	public int getRoamingValidTimeInMinutes() {
		return roamingValidTimeInMinutes;
	}

	public WirelessChannel getChannel() {
		return wirelessChannel;
	}
	
	public int getAccessPointId() {
		return accessPointService.getAccessPointId();
	}
	
	/**
	 * Returns a real update task when the task is executable, after converting an InternalTask
	 * first. If creation fails, or the task is not executable, it returns a bare update task
	 * holding only the id, the label's address and the priority.
	 */
	public static ExternalUpdateTask convertToUpdateTask(Task task, UUID taskId, UpdateTaskFactory updateTaskFactory) {
		if (task instanceof InternalTask) {
    		task = updateTaskFactory.convertInternalTask((InternalTask) task);
    	}
    	
		if (task instanceof ExecutableTask) {
			try {
		    	return updateTaskFactory.createUpdateTask((ExecutableTask) task, taskId);
		    } catch (UpdateCreationException exc) {
		    	logger.logExceptionIfDebugEnabled(exc);
		    }
		}
	    return new ExternalUpdateTask(taskId, task.getLabelId().toAddress(), task.getPriority()) {
		};
    }

	protected void addTasksToAbort(Collection<UUID> taskIds) {
		// The ids are sent by abortTasks in the next processing iteration.
		tasksToAbort.addAll(taskIds);
	}
	
	public boolean hasTasksToAbort() {
		return !tasksToAbort.isEmpty();
	}
}
