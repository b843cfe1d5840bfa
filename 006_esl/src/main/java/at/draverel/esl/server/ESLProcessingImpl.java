/*
 * Forms the server's central task processing and reacts to update status changes. The constructor
 * builds the factories, provisioning modules, access point communication and the scheduled and
 * waiting task processors, and start launches them. processTask sorts incoming tasks by type into
 * Update records, which go to the status updater. Internal tasks are first resolved or converted.
 * As a status listener, this class is told about updates; once one is finished, it schedules abort
 * or removal requests to the access point and stores page content. It then either creates an
 * automatic retry or notifies the result. Abort requests are resolved against the waiting task
 * cache and cancelled through the status updater.
 */
package at.draverel.esl.server;

import at.draverel.esl.accesspoint.AccessPointControllerManager;
import at.draverel.esl.configuration.Config;
import at.draverel.esl.core.AbstractESLProcessing;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.UpdateResultFactory;
import at.draverel.esl.core.UpdateStatusListener;
import at.draverel.esl.custom.ServerStartupSettings;
import at.draverel.esl.custom.impl.Level1Implementation;
import at.draverel.esl.licencing.FeatureUnlock;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.dataset.AccessPointConfigurationDataset;
import at.draverel.esl.persistence.dataset.AccessPointInfoDataset;
import at.draverel.esl.persistence.dataset.LabelActivePageDataset;
import at.draverel.esl.persistence.dataset.LabelInfoDataset;
import at.draverel.esl.persistence.dataset.LabelInfoHistoryDataset;
import at.draverel.esl.persistence.dataset.LabelPageContentDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.TransactionSupplier;
import at.draverel.esl.persistence.dataset.UpdateStatusDataset;
import at.draverel.esl.persistence.record.TransactionRecord;
import at.draverel.esl.server.provisioning.APDiscoveryProcessing;
import at.draverel.esl.server.provisioning.ProvisioningModule;
import at.draverel.esl.server.provisioning.welrilix.WelrilixModulesProvider;
import at.draverel.esl.server.provisioning.message.AccessPointProvisioningQueries;
import at.draverel.esl.server.provisioning.softwareupdate.AccessPointSoftwareUpdateProcessing;
import at.draverel.esl.server.provisioning.usb.USBAccessPointModulesProvider;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.AbortTaskRequest;
import at.draverel.esl.tasks.AbortTransactionRequest;
import at.draverel.esl.tasks.ConfigBasedRenderedImageConverter;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.ExecutableTask;
import at.draverel.esl.tasks.FileRecordSourceLogger;
import at.draverel.esl.tasks.ForceUpdateTask;
import at.draverel.esl.tasks.InternalTask;
import at.draverel.esl.tasks.NothingTask;
import at.draverel.esl.tasks.ResendTask;
import at.draverel.esl.tasks.RetryTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.tasks.UpdateStatusFactory;
import at.draverel.esl.template.ImageRenderingEngineWrapper;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.UpdateResult;
import at.draverel.esl.update.Update;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UpdateTaskFactory;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.util.UUID;

public class ESLProcessingImpl extends AbstractESLProcessing implements UpdateStatusListener {
	
	static ESLLogger logger = ESLLogger.getLogger(ESLProcessingImpl.class);
	
	private final Level1Implementation level1;

	private final UpdateStatusFactory updateStatusFactory;

	private final UpdateTaskFactory updateTaskFactory;

	private final UpdateResultFactory updateResultFactory;

	private final UpdateStatusUpdater updateStatusUpdater;

	private final AccessPointCommunication accessPointCommunication;

	private final ScheduledTaskProcessing scheduledTaskProcessing;

	private final ScheduledAbortRequestProcessing scheduledAbortRequestProcessing;

	private final LabelInfoDataset labelInfoDataset;

	private final UpdateStatusDataset updateStatusDataset;

	private final WaitingTaskCache waitingTaskCache;

	private final WaitingTaskProcessing waitingTaskProcessing;

	private final APDiscoveryProcessing discoveryProcessing;

	private final LabelPageContentStorage labelPageContentStorage;

	private final TransactionSupplier transactionSupplier;

	public ESLProcessingImpl(Level1Implementation level1, Version version, UpdateStatusUpdater updateStatusUpdater, 
			LabelInfoDataset labelInfoDataset, UpdateStatusDataset updateStatusDataset,
			LabelInfoHistoryDataset labelInfoHistoryDataset, LabelPageContentDataset labelPageContentDataset,
			LabelActivePageDataset labelActivePageDataset, AccessPointConfigurationDataset accessPointConfigurationDataset, 
			AccessPointInfoDataset accessPointInfoDataset, WaitingTaskCache waitingTaskCache,
			AccessPointControllerManager accessPointControllerManager, FeatureUnlock featureUnlock,
			AccessPointProvisioningQueries apProvisioningQueries, ImageRenderingEngineWrapper imageRenderingEngineWrapper, 
			PersistLabelInfoCache persistLabelInfoCache, ServiceScheduler serviceManager,
			AccessPointSoftwareUpdateProcessing accessPointSoftwareUpdateProcessing, ServerStartupSettings serverStartupSettings)
	throws InitializationException, DatasetException {
		
		this.level1 = level1;

		this.updateStatusFactory = new UpdateStatusFactory();
		// The unlock-all-pages and reset-to-registration-page settings are read once, here, so
		// config changes made later do not reach this factory.
		this.updateTaskFactory = new UpdateTaskFactory(new UpdateImageFactory(imageRenderingEngineWrapper, new ConfigBasedRenderedImageConverter(), new FileRecordSourceLogger(), 
				new ConfigEnvironmentSource(), labelInfoDataset), Config.isUnlockAllPages(), Config.isResetToRegistrationPage());

		this.updateResultFactory = new UpdateResultFactory();
		this.updateStatusUpdater = updateStatusUpdater;
		this.labelInfoDataset = labelInfoDataset;
		this.waitingTaskCache = waitingTaskCache;
	
		this.updateStatusDataset = updateStatusDataset;
		// Both the scheduled task and abort request processors and the waiting task processing
		// share this supplier, and each starts its own transactions from it.
		this.transactionSupplier = level1.getTransactionSupplier();

		// create access point modules provider
		DiscoveredAccessPointsHolder discoveredImagoAPsHolder = new DiscoveredAccessPointsHolder();
		AutoConfigurationBroadcastProcessor broadcastProcessor = new AutoConfigurationBroadcastProcessor(version, accessPointConfigurationDataset, accessPointInfoDataset, discoveredImagoAPsHolder);
		WelrilixModulesProvider imagoModulesProvider = new WelrilixModulesProvider(accessPointInfoDataset, broadcastProcessor, discoveredImagoAPsHolder, serverStartupSettings);
		USBAccessPointModulesProvider usbAccessPointModulesProvider = new USBAccessPointModulesProvider(discoveredImagoAPsHolder);

		// provisioning module with the registered modules
		ProvisioningModule provisioningModule = new ProvisioningModule(level1.getTransactionSupplier(), accessPointConfigurationDataset, accessPointInfoDataset, 
				apProvisioningQueries, accessPointSoftwareUpdateProcessing);
		provisioningModule.addModules(imagoModulesProvider);
		provisioningModule.addModules(usbAccessPointModulesProvider);

		// provisioning task executor
		ProvisioningOneTimeTaskExecutor oneTimeTaskExecutor = new ProvisioningOneTimeTaskExecutor(level1.getTransactionSupplier(), provisioningModule);
		// Listener registration runs in its own transaction. If it fails, the transaction is
		// rolled back and the error is wrapped in an InitializationException, which aborts
		// construction of the whole processing object.
		Transaction<?> transaction = level1.getTransactionSupplier().newTransaction();
		try {
			accessPointConfigurationDataset.registerAccessPointListener(oneTimeTaskExecutor, transaction);
			transaction.commit();
		}
		catch (Exception exc) {
			transaction.rollback();
			throw new InitializationException(exc);
		}

		// The communication object is given this instance while the constructor is still running,
		// before the later fields (scheduled processing, waiting task processing, discovery, page
		// content storage) are assigned.
		this.accessPointCommunication = new AccessPointCommunication(level1.getTransactionSupplier(), accessPointConfigurationDataset, accessPointInfoDataset, labelInfoDataset, this, level1, featureUnlock, labelInfoHistoryDataset);
		this.scheduledTaskProcessing = new ScheduledTaskProcessing(this, waitingTaskCache, transactionSupplier);
		this.scheduledAbortRequestProcessing = new ScheduledAbortRequestProcessing(this, transactionSupplier);
		this.waitingTaskProcessing = new WaitingTaskProcessing(updateStatusFactory, updateTaskFactory, updateStatusUpdater, accessPointCommunication, waitingTaskCache, featureUnlock, labelInfoDataset, transactionSupplier, labelPageContentDataset, labelActivePageDataset, scheduledAbortRequestProcessing);
		this.discoveryProcessing = new APDiscoveryProcessing(provisioningModule, discoveredImagoAPsHolder, oneTimeTaskExecutor);
		this.labelPageContentStorage = new LabelPageContentStorage(labelInfoDataset, labelPageContentDataset, labelActivePageDataset);

		// These components are handed to the base class's shutdown registration. The abort request
		// processor and the page content storage are not among them.
		registerShutdownable(accessPointControllerManager);
		registerShutdownable(accessPointCommunication);
		registerShutdownable(scheduledTaskProcessing);
		registerShutdownable(waitingTaskProcessing);
		registerShutdownable(discoveryProcessing);
		registerShutdownable(broadcastProcessor);
	}

	@Override
	public void start() {
		accessPointCommunication.start();
		scheduledTaskProcessing.start();
		waitingTaskProcessing.start();
		discoveryProcessing.start();
	}

	/**
	 * The order is fixed: access point cleanup comes first, then storing page content, then the
	 * retry decision. When a retry is created, no UpdateResult is notified for this attempt. Only
	 * an update that is successful, or unsuccessful without a valid retry, produces a
	 * notification.
	 */
	private void updateFinished(Update update, Transaction<?> transaction) throws DatasetException {
		removeUpdateTasksFromAccessPoints(update);
		labelPageContentStorage.updateFinished(update, transaction);

		// automatic retry needed?
		if (update.isUnsuccessful() && update.isValidRetry()) {
			createRetryTask(update, transaction);
		}
		else {
			// create update result & notify
			UpdateResult updateResult = updateResultFactory.createFromUpdate(update);
			notifyUpdateFinished(updateResult);
		}
	}

	/**
	 * Only an update that was assigned to an access point has anything to clean up there. An
	 * update can get both requests. For example, an aborted update that is also finished first
	 * gets an abort request and then a removal request for the same task id on the same access
	 * point.
	 */
	private void removeUpdateTasksFromAccessPoints(Update update) {
		UUID taskId = update.getTaskId();
		int accessPointId = update.getAccessPointId();

		if (update.isAssigned()) {

			// schedule abort request
			if (update.isAborted() || update.getUpdateError() == UpdateError.ERROR_CODE_UPDATE_LOST) {
				abortTaskOnAccessPoint(accessPointId, taskId);
			}

			// schedule removal request
			if (update.isFinished()) {
				removeTaskFromAccessPoint(accessPointId, taskId);
			}
		}
	}

	private void abortTaskOnAccessPoint(int accessPointId, UUID taskId) {
		logger.info("Sending abort request for update task %s to access point %d", taskId, accessPointId);
		accessPointCommunication.scheduleTaskForAborting(accessPointId, taskId);
	}

	private void removeTaskFromAccessPoint(int accessPointId, UUID taskId) {
		logger.info("Sending remove request for update task %s to access point %d", taskId, accessPointId);
		accessPointCommunication.scheduleTaskForRemoval(accessPointId, taskId);
	}

	@Override
	public void scheduleTask(TaskTransaction taskTransaction, Task task) {
		scheduledTaskProcessing.scheduleTask(taskTransaction, task);
	}

	@Override
	public void scheduleAbortRequest(AbortRequest abortRequest) {
		scheduledAbortRequestProcessing.scheduleAbortRequest(abortRequest);
	}
	
	@Override
	public void processTask(TaskTransaction taskTransaction, Task task, Transaction<?> transaction) throws DatasetException, SerializeException {
		
		if (task instanceof ErrorTask) {
			ErrorTask errorTask = (ErrorTask)task;
			processErrorTask(taskTransaction, errorTask, transaction);
		}
		else if (task instanceof InternalTask) {
			InternalTask internalTask = (InternalTask)task;
			convertInternalTask(taskTransaction, internalTask, transaction);
		}
		else if (task instanceof ExecutableTask) {
			ExecutableTask executableTask = (ExecutableTask)task;
			if (executableTask.isLocked() && !Config.isUnlockAllTasks() && !taskTransaction.isInternal()) {
				ErrorTask errorTask = new ErrorTask(executableTask, UpdateError.ERROR_CODE_TASK_NOT_ALLOWED);
				processErrorTask(taskTransaction, errorTask, transaction);
			}
			else if (executableTask.getTaskType().isImage() && !executableTask.getLabelId().getLabelType().isValidForSendingImages()) {
				ErrorTask errorTask = new ErrorTask(executableTask, UpdateError.ERROR_CODE_UNSUPPORTED_LABEL_TYPE);
				processErrorTask(taskTransaction, errorTask, transaction);
			}
			else {
				processExecutableTask(taskTransaction, executableTask, transaction);
			}
		}
		else {
			ErrorTask errorTask = new ErrorTask(task, UpdateError.ERROR_CODE_UNSUPPORTED_TASK);
			processErrorTask(taskTransaction, errorTask, transaction);
		}
	}
	
	/**
	 * Builds an error update and passes it through processNewUpdate. Because the update is already
	 * unsuccessful, the licence check there is skipped.
	 */
	public void processErrorTask(TaskTransaction taskTransaction, ErrorTask task, Transaction<?> transaction) throws DatasetException, SerializeException {
		Update update = updateStatusFactory.createError(taskTransaction, task);
		processNewUpdate(update, transaction);
	}
	
	@Override
	public void processAbortRequest(AbortRequest abortRequest, Transaction<?> transaction) {
		if (abortRequest instanceof AbortTaskRequest) {
			abortTask((AbortTaskRequest) abortRequest, transaction);
		}
		else if (abortRequest instanceof AbortTransactionRequest) {
			abortTransaction((AbortTransactionRequest) abortRequest, transaction);
		}
		else {
			logger.warn("Processing unsupported abort request of type %s", abortRequest.getClass().getSimpleName());
		}
	}

	private void convertInternalTask(TaskTransaction taskTransaction, InternalTask task, Transaction<?> transaction) throws DatasetException, SerializeException {
		// A NothingTask produces no update and no status entry at all.
		if (task instanceof NothingTask) return;
		
		if (task instanceof RetryTask) {
			RetryTask retryTask = (RetryTask)task;
			processRetryTask(taskTransaction, retryTask, transaction);
		}
		else if (task instanceof ResendTask) {
			ResendTask resendTask = (ResendTask)task;
			processResendTask(taskTransaction, resendTask, transaction);
		}
		else if (task instanceof ForceUpdateTask) {
			ForceUpdateTask forceUpdateTask = (ForceUpdateTask)task;
			processForceUpdateTask(taskTransaction, forceUpdateTask, transaction);
		}
		else {
			// A converted task goes back through processTask. It therefore passes the full type
			// dispatch again, including the lock and label type checks.
			Task genericTask = updateTaskFactory.convertInternalTask(task);
			processTask(taskTransaction, genericTask, transaction);
		}
	}

	private void processExecutableTask(TaskTransaction taskTransaction, ExecutableTask task, Transaction<?> transaction) throws DatasetException, SerializeException {
		Update update = updateStatusFactory.createUpdate(taskTransaction, task);
		processNewUpdate(update, transaction);
	}

	private void processRetryTask(TaskTransaction taskTransaction, RetryTask task, Transaction<?> transaction) throws DatasetException, SerializeException {
		// The original update is looked up by task id inside the same transaction. If none exists,
		// an error update with ERROR_CODE_RESOURCE_NOT_AVAILABLE is built under the retry's task
		// id; this cast requires the task transaction to be a TransactionRecord. Unlike a resend,
		// a retry is stored directly and does not pass the licence check in processNewUpdate.
		Update referencedUpdate = updateStatusDataset.queryByTaskId(task.getTaskId(), transaction);

		Update update;
		if (referencedUpdate == null) {
			update = Update.createError((TransactionRecord)taskTransaction, new ErrorTask(task, UpdateError.ERROR_CODE_RESOURCE_NOT_AVAILABLE), task.getTaskId(), UpdateError.ERROR_CODE_RESOURCE_NOT_AVAILABLE);
		}
		else {
			update = updateStatusFactory.createRetry(referencedUpdate);
		}
		updateStatusUpdater.addUpdateStatus(update, transaction);
	}

	private void processResendTask(TaskTransaction taskTransaction, ResendTask task, Transaction<?> transaction) throws DatasetException, SerializeException {
		// A missing original update yields a stored error update with
		// ERROR_CODE_RESOURCE_NOT_AVAILABLE. Otherwise a resend is built from the original under
		// the new task transaction. Either way the result goes through processNewUpdate, so a
		// resend is subject to the licence check.
		Update referencedUpdate = updateStatusDataset.queryByTaskId(task.getTaskId(), transaction);

		Update update;
		if (referencedUpdate == null) {
			update = updateStatusFactory.createError(taskTransaction, new ErrorTask(task, UpdateError.ERROR_CODE_RESOURCE_NOT_AVAILABLE));
		}
		else {
			update = updateStatusFactory.createResend(taskTransaction, referencedUpdate);
		}
		processNewUpdate(update, transaction);
	}

	private void processForceUpdateTask(TaskTransaction taskTransaction, ForceUpdateTask task, Transaction<?> transaction) throws DatasetException {
		// A forced update creates no Update here. The label, priority and external id are passed
		// on to level1.forceUpdate together with the task transaction.
		LabelId labelId = task.getLabelId();
		TaskPriority priority = task.getPriority();
		long externalId = task.getExternalId();
		level1.forceUpdate(taskTransaction, labelId, priority, externalId);
	}

	private void processNewUpdate(Update update, Transaction<?> transaction) throws DatasetException {
		// The licence check applies only to updates not yet marked unsuccessful. For example, if a
		// label is unlicensed and its update requires a licence, the update is stored with
		// ERROR_CODE_UNLICENCED. If the same label's update does not require a licence, it is
		// stored unchanged. In every case the update is still added to the status updater.
		if (!update.isUnsuccessful()) {
			logger.info("Handling update: %s", update.getTaskId());

			LabelId labelId = update.getLabelId();
			if (!labelInfoDataset.isLicenced(labelId) && update.isLicenceRequired()) {
				update.setError(UpdateError.ERROR_CODE_UNLICENCED);
			}
		}
		updateStatusUpdater.addUpdateStatus(update, transaction);
	}

	/**
	 * The retry task copies the label, priority, external id and task id of the failed update and
	 * runs under that update's own transaction record. Any exception, including dataset errors
	 * from processRetryTask, is caught here. The update is then marked ERROR_CODE_INTERNAL and
	 * reported to the waiting task cache, so a failed retry ends the update instead of
	 * propagating.
	 */
	private void createRetryTask(Update update, Transaction<?> transaction) throws DatasetException {
		try {
			RetryTask task = new RetryTask(update.getLabelId(), update.getPriority(), update.getExternalId(), update.getTaskId());
			processRetryTask(update.getTaskRecord().getTransaction(), task, transaction);
		}
		catch (Exception exc) {
			logger.warn("Failed to create retry of update task %s", update.getTaskId());
			logger.logException(exc);

			update.setError(UpdateError.ERROR_CODE_INTERNAL);
			waitingTaskCache.updateStatusChanged(update, transaction);
		}
	}

	private void abortTask(AbortTaskRequest abortRequest, Transaction<?> transaction) {
		logger.debug("Processing abort request for update task %s", abortRequest.getTaskId());

		UUID taskId = abortRequest.getTaskId();
		// The cache lookup may return null for an unknown or no longer waiting task id.
		// abortUpdate ignores that case.
		Update update = waitingTaskCache.getWaitingOrDelayedTask(taskId);

		abortUpdate(update, transaction);
	}

	private void abortTransaction(AbortTransactionRequest abortRequest, Transaction<?> transaction) {
		logger.debug("Processing abort request for transaction %d", abortRequest.getTransactionId());

		// Each matching update is aborted on its own. Because abortUpdate catches its own
		// failures, one failed cancel does not stop the remaining updates of the transaction.
		for (Update update : waitingTaskCache.getWaitingAndDelayedUpdatesForTransaction(abortRequest.getTransactionId())) {
			abortUpdate(update, transaction);
		}
	}

	private void abortUpdate(Update update, Transaction<?> transaction) {
		// An update is cancelled only when it exists, has a status and is not yet finished, so
		// repeated abort requests for a finished update do nothing.
		if (update != null && update.hasUpdateStatus()) {
			if (!update.isFinished()) {

				UUID taskId = update.getTaskId();
				try {
					// finish abort
					logger.info("Aborting update task %s", taskId);
					updateStatusUpdater.cancel(update, transaction);
				}
				catch (Exception exc) {
					logger.warn("Could not abort update %s: %s", taskId.toString(), exc.getMessage());
					logger.logExceptionIfDebugEnabled(exc);
				}
			}
		}
	}

	@Override
	public void updateStatusAdded(Update update, Transaction<?> transaction) throws DatasetException {
		// Both the added and the changed events lead to updateFinished, but only for finished
		// updates. Intermediate status changes trigger no cleanup or notification.
		if (update.isFinished()) {
			updateFinished(update, transaction);
		}
	}

	@Override
	public void updateStatusChanged(Update update, Transaction<?> transaction) throws DatasetException {
		if (update.isFinished()) {
			updateFinished(update, transaction);
		}
	}

	@Override
	public void updateStatusRemoved(Update update, Transaction<?> transaction) { }

	public boolean isFinished() {
		// Always reports false, whatever the state of the components.
		return false;
	}
	
	@Override
	public void shutdown() {
		super.shutdown();
	}
	
	/**
	 * Reports the count held by the scheduled task processing, meaning tasks accepted by
	 * scheduleTask that the count still includes.
	 */
	public int getScheduledTaskCount() {
		return scheduledTaskProcessing.getScheduledTaskCount();
	}
}
