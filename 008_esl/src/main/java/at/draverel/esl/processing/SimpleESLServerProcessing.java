/*
 * Keeps a set of per-access-point update task generators in step with what an external ESL server
 * reports, and routes queued label tasks to them. start schedules one processing task that a
 * DefaultReloadRunner repeats at periodicTaskInterval. Each run queries the server status, reloads
 * the access point dataset, reloads the server configuration and queries the label list. The
 * dataset listener callbacks recordsModified and reloadFinished create or remove generators, and
 * the label list fills labelMapping. Once access points have been loaded, each run applies pending
 * abort ids and drains waitingTasks, which is keyed by retry count and guarded by
 * waitingTasksLock. Events from the generators come back through the listener interfaces and are
 * passed on to this object's own listener sets.
 */
package at.draverel.esl.processing;

import at.draverel.esl.accesspoint.AccessPointReplyCallback;
import at.draverel.esl.accesspoint.AccessPointService;
import at.draverel.esl.accesspoint.AccessPointServiceStatus;
import at.draverel.esl.core.AbstractESLProcessing;
import at.draverel.esl.core.DefaultReloadRunner;
import at.draverel.esl.core.ESLProcessingTask;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelId;
import at.draverel.esl.core.PowerStatus;
import at.draverel.esl.core.ReloadRunner;
import at.draverel.esl.core.ServiceAddress;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.TasksSubmittedNotify;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.persistence.DatasetException;
import at.draverel.esl.persistence.DatasetModifiedListener;
import at.draverel.esl.persistence.DatasetReloadListener;
import at.draverel.esl.persistence.WebserviceDatasetRegistry;
import at.draverel.esl.persistence.dataset.IndexedDataset;
import at.draverel.esl.persistence.dataset.Transaction;
import at.draverel.esl.persistence.dataset.WebserviceTransaction;
import at.draverel.esl.persistence.query.QueryRestriction;
import at.draverel.esl.persistence.query.QueryResult;
import at.draverel.esl.persistence.record.AccessPointInfo;
import at.draverel.esl.persistence.record.Configuration;
import at.draverel.esl.persistence.record.LabelInfo;
import at.draverel.esl.service.ServiceClient;
import at.draverel.esl.tasks.AbortRequest;
import at.draverel.esl.tasks.ErrorTask;
import at.draverel.esl.tasks.Task;
import at.draverel.esl.tasks.UpdateImageFactory;
import at.draverel.esl.type.ProtocolId;
import at.draverel.esl.type.TaskTransaction;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.updatetask.UpdateTaskFactory;
import at.draverel.esl.wireless.Address;
import at.draverel.toolkit.Abortable;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Simple ESL processing implementation.
 * <br>
 * Queries an external ESL Server for its Access Points, configuration and label information and processes the Access Points as requested.
 * <br>
 * Uses the {@link UpdateTaskGenerator} interface to process Access Points.
 *
 */
public class SimpleESLServerProcessing extends AbstractESLProcessing implements AccessPointReplyCallback, DatasetReloadListener, DatasetModifiedListener<AccessPointInfo>, TasksSubmittedNotify,
        UpdateTaskGenerator, AddTaskListener, TaskErrorListener, UpdateTaskListener
{
    static ESLLogger logger = ESLLogger.getLogger(SimpleESLServerProcessing.class);

    private ServiceClient serviceClient;
    /**
     * Chooses in start whether the reload runner gets its own thread or blocks the calling thread.
     */
    private boolean runInBackground;

    /**
     * Zero or a negative value means the processing run repeats without limit; see the check in
     * createProcessingTasks.
     */
    private int maxProcessingIterations = 0;
    /**
     * Counts runs that passed the iteration check. It is incremented before any work, so a run
     * whose steps all fail still counts.
     */
    private int currentProcessingIteration = 0;
    /**
     * Zero until processServerConfiguration finds a matching configuration entry; otherwise it
     * keeps the last value read.
     */
    private int currentPingIntervalInMinutes;

    /**
     * Given unchanged to the constructor of every generator created in updateAccessPointServices.
     */
    private boolean sendAcceptAllLabels = false;
    /** Maps labels to access points. */
    private Map<LabelId, Integer> labelMapping = new HashMap<>();
    /** Maps access point ids to update task generators */
    private Map<Integer, SimpleAccessPointUpdateTaskGenerator> accessPoints =
            new ConcurrentHashMap<>();

    /**
     * Reloaded on every processing run. This object is registered for its modified and reload
     * events, which drive generator creation.
     */
    private IndexedDataset<AccessPointInfo> accessPointDataset;
    /**
     * Has no listeners; its records are read explicitly by processServerConfiguration after each
     * reload.
     */
    private IndexedDataset<Configuration> serverConfigurationDataset;

    /**
     * Queued tasks grouped by retry count. It stays null until the first taskGenerated call, and
     * every read or write happens under waitingTasksLock.
     */
    private Map<Integer, List<Task>> waitingTasks;
    private final Object waitingTasksLock = new Object();
    /**
     * Copied into every generator. shutdown sets it to false, and isFinished can only return true
     * once it is false.
     */
    private boolean runWithoutTasks = true;

    /**
     * Becomes true after the first finished access point reload. Until then, aborts and queued
     * tasks are held back, so tasks are not turned into errors before any generator exists.
     */
    private boolean accessPointRecordsQueried = false;

    /**
     * Used only to convert tasks into ExternalUpdateTask objects for error notifications.
     */
    private UpdateTaskFactory updateTaskFactory;

    /**
     * The listener sets are copy-on-write, so a listener can be registered or removed while a
     * notification loop is iterating.
     */
    private Set<UpdateTaskListener> updateTaskListeners = new CopyOnWriteArraySet<>();
    private Set<ServiceStatusListener> serviceStatusListeners = new CopyOnWriteArraySet<>();
    private Set<AddTaskListener> addTaskListeners = new CopyOnWriteArraySet<>();
    private Set<TaskErrorListener> taskErrorListeners = new CopyOnWriteArraySet<>();
    private Set<TaskAbortedListener> taskAbortedListeners = new CopyOnWriteArraySet<>();
    private Set<LabelInfoListener> labelInfoListeners = new CopyOnWriteArraySet<>();

    /**
     * Task ids passed to abortTasks(Collection). They wait here until the next processing run that
     * has access point records.
     */
    private Collection<UUID> tasksToAbort = new CopyOnWriteArraySet<>();
    /**
     * The last record collection handed to recordsModified. It is consumed by reloadFinished.
     */
    private Collection<AccessPointInfo> records;

    /**
     * Copied into each generator when it is created and removed from it when the access point is
     * dropped. Registering here does not reach generators that already exist.
     */
    private Set<ServiceStatusListener> accessPointServiceStatusListeners = new CopyOnWriteArraySet<>();
    /**
     * Handed to each DefaultReloadRunner created in start.
     */
    private final long periodicTaskInterval;

    /**
     * Creates a new ESL Server processing object, which connects to ESL Server specified at the given address.
     *
     * @param host ESL Server IP/hostname as string
     * @param port ESL Server port
     * @param useSSL Set to true to connect via https, false to connect via http.
     * @param username ESL Server username
     * @param password ESL Server password
     * @param maxProcessingIterations Maximum number of repetitions for ESL Server's Access Point query.
     * @param runInBackground Set to true to run ESL Server processing in a background thread.
     * @param sendAcceptAllLabels Passed on to the update task generator of each Access Point.
     * @throws InitializationException Thrown, if initialization fails
     */
    public SimpleESLServerProcessing(String host, int port, boolean useSSL, String username, String password, int maxProcessingIterations, boolean runInBackground, boolean sendAcceptAllLabels) throws InitializationException
    {
        // Delegates with a fixed periodic interval of 5000.
        this(host, port, useSSL, username, password, maxProcessingIterations, runInBackground, sendAcceptAllLabels, 5000L);
    }

    /**
     * Creates a new ESL Server processing object, which connects to ESL Server specified at the given address.
     *
     * @param host ESL Server IP/hostname as string
     * @param port ESL Server port
     * @param useSSL Set to true to connect via https, false to connect via http.
     * @param username ESL Server username
     * @param password ESL Server password
     * @param maxProcessingIterations Maximum number of repetitions for ESL Server's Access Point query.
     * @param runInBackground Set to true to run ESL Server processing in a background thread.
     * @param sendAcceptAllLabels Passed on to the update task generator of each Access Point.
     * @param periodicTaskInterval Interval at which access points and server configuration will be refreshed
     * @throws InitializationException Thrown, if initialization fails
     */
    public SimpleESLServerProcessing(String host, int port, boolean useSSL, String username, String password, int maxProcessingIterations, boolean runInBackground, boolean sendAcceptAllLabels, long periodicTaskInterval) throws InitializationException
    {
        // Stored before any processing task exists, so the first run already sees the limit.
        this.maxProcessingIterations = maxProcessingIterations;
        this.updateTaskFactory = new UpdateTaskFactory(new UpdateImageFactory(), true, false);
        this.periodicTaskInterval = periodicTaskInterval;
        
        serviceClient = new ServiceClient(host, port, useSSL);
        // Credentials are set on the client before the dataset registry below wraps its HTTP
        // client.
        serviceClient.setCredentials(username, password);

        this.runInBackground = runInBackground;
        this.sendAcceptAllLabels = sendAcceptAllLabels;
        
        // Both datasets come from one registry built on the same HTTP service client, so they
        // share its host and credentials.
        WebserviceDatasetRegistry datasetRegistry = new WebserviceDatasetRegistry(serviceClient.getHttpServiceClient());
        this.accessPointDataset = datasetRegistry.registerDataset(AccessPointInfo.class);
        // Registering for both event kinds is needed: recordsModified captures the records and
        // reloadFinished acts on them.
        this.accessPointDataset.addDatasetModifiedListener(this);
        this.accessPointDataset.addDatasetReloadListener(this);

        this.serverConfigurationDataset = datasetRegistry.registerDataset(Configuration.class);
    }

    @Override
    public void start()
    {
        // A second call fails once the processing task is in place, so start can run only once per
        // instance.
        if (hasProcessingTasks())
        {
            throw new IllegalStateException("Processing already started");
        }

        createProcessingTasks();

        if (runInBackground)
        {
            // In the background case this method returns at once; otherwise it runs the reload
            // loop in the caller's thread.
            ReloadRunner.startInBackground(new DefaultReloadRunner(this, periodicTaskInterval), true);
        }
        else
        {
            ReloadRunner.startInCurrentThread(new DefaultReloadRunner(this, periodicTaskInterval));
        }
    }

    private void createProcessingTasks()
    {
        // The one processing task. Each call performs a full poll-and-distribute cycle.
        addProcessingTask(new ESLProcessingTask()
        {
            @Override
            public void run() throws Exception
            {
                try
                {
                    // Limit check. For example, with a maximum of 3, calls one to three do the
                    // work and later calls return without doing anything; with a maximum of 0,
                    // every call does the work.
                    if (maxProcessingIterations <= 0 ||
                            currentProcessingIteration < maxProcessingIterations)
                    {
                        currentProcessingIteration++;

                        // Each step has its own try block, so a failing status query does not stop
                        // the access point, configuration and label steps that follow.
                        try
                        {
                            // Query service status from ESL Server.
                            serviceClient.queryServiceStatus();
                            notifyServiceStatusReceived(serviceClient.getServiceStatus());
                        }
                        catch (Exception exc)
                        {
                            logger.warn("Error processing service status: %s", exc.getMessage());
                            logger.logExceptionIfDebugEnabled(exc);
                        }

                        try
                        {
                            // Reload access point information.
                            // This will result in a Access Point Modified Event processed by this class.
                            // Access Point Record Modified Event will process retrieved access point information.

                            Abortable abortable = accessPointDataset.reload(new WebserviceTransaction());
                            // Blocks until the reload is finished, so the access point records are
                            // dealt with before the configuration and task steps of the same run.
                            abortable.waitUntilFinished();
                        }
                        catch (Exception exc)
                        {
                            logger.warn("Error processing access points: %s", exc.getMessage());
                            logger.logExceptionIfDebugEnabled(exc);
                        }

                        try
                        {
                            // Reloading of server configuration data such as the label ping interval.

                            Abortable abortable = serverConfigurationDataset.reload(new WebserviceTransaction());
                            abortable.waitUntilFinished();

                            // Runs only after the configuration reload has finished, so it reads
                            // fresh records.
                            processServerConfiguration();
                        }
                        catch (Exception exc)
                        {
                            logger.warn("Error processing server configuration: %s", exc.getMessage());
                            logger.logExceptionIfDebugEnabled(exc);
                        }

                        try
                        {
                            // Reloading label information list from ESL Server and processing it internally.

                            processLabelInfoList(serviceClient.queryLabelInfo());
                        }
                        catch (Exception exc)
                        {
                            logger.warn("Error processing labels: %s", exc.getMessage());
                            logger.logExceptionIfDebugEnabled(exc);
                        }

                        // Until one access point reload has finished, queued tasks stay in
                        // waitingTasks instead of being routed or turned into errors.
                        if (accessPointRecordsQueried)
                        {
                            // Aborts go out before the new tasks are added. That way they act only
                            // on tasks the generators already hold, not on the batch added in this
                            // run.
                            if (!tasksToAbort.isEmpty())
                            {
                                abortTasks();
                            }

                            addWaitingTasks();
                        }
                    }
                }
                catch (Exception exc)
                {
                    // Catches anything the inner blocks let through, such as a failure in
                    // abortTasks or addWaitingTasks, so the runner keeps calling this task.
                    logger.warn("Error during processing: %s", exc.getMessage());
                    logger.logExceptionIfDebugEnabled(exc);
                }
            }
        });
    }

    /**
     * Sends every pending abort id to every generator, whichever one owns the task.
     */
    private void abortTasks()
    {
        // Works on a snapshot and afterwards removes only the snapshot's ids. Ids added by
        // abortTasks(Collection) while the loop runs stay for the next run.
        Collection<UUID> abortIds = new ArrayList<>(tasksToAbort);
        for(SimpleAccessPointUpdateTaskGenerator accessPoint : accessPoints.values())
        {
            accessPoint.abortTasks(abortIds);
        }
        tasksToAbort.removeAll(abortIds);
    }

    /**
     * Reads all configuration records in one unpaged query. The first entry named for the label
     * ping interval wins and ends the search.
     */
    protected void processServerConfiguration() throws DatasetException
    {
        QueryResult<Configuration> queryResult =
                serverConfigurationDataset.getDefaultQuery().getResult(QueryRestriction.
                        newUnpagedQuery(), new WebserviceTransaction());

        Collection<Configuration> configurationEntries = queryResult.getRecords();

        for(Configuration configuration : configurationEntries)
        {
            if (configuration.getName().equals("pingLabelsIntervalInMinutes"))
            {
                // A value that is not a number throws NumberFormatException. The caller's catch
                // block logs it, and the previous interval stays.
                currentPingIntervalInMinutes = Integer.valueOf(configuration.getValue());
                return;
            }
        }
    }

    /**
     * Brings the generator map in line with the access point records. Records with a null id are
     * ignored. Ids that are missing from the records lose their generator, and new ids get one if
     * their record is online or offline. A generator that already exists is kept as is, even if
     * its record's address has changed.
     */
    protected void updateAccessPointServices(Collection<AccessPointInfo> newAccessPointInfos)
    {
        // Id-keyed view of the records. It is used only to decide which existing generators to
        // remove.
        Map<Integer, AccessPointInfo> accessPointInfos = new HashMap<>();

        for(AccessPointInfo accessPointInfo : newAccessPointInfos)
        {
            Integer accessPointId = accessPointInfo.getAccessPointId();

            if (accessPointId != null)
            {
                accessPointInfos.put(accessPointId, accessPointInfo);
            }
        }

        // Remove access points from list that are not in the dataset provided from server.
        removeAccessPointsNotInDataset(accessPointInfos);

        for(AccessPointInfo accessPointInfo : newAccessPointInfos)
        {
            Integer accessPointId = accessPointInfo.getAccessPointId();

            if (accessPointId != null && !accessPoints.containsKey(accessPointId))
            {
                // A record that is neither offline nor online gets no generator. Because the id
                // stays out of the map, it is checked again on the next reload.
                if (!(accessPointInfo.isOffline() || accessPointInfo.isOnline()))
                    continue;

                try
                {
                    ServiceAddress serviceAddress;
                    // For a LANCOM access point whose address contains the word localhost, the
                    // host is replaced by the ESL server's own host. The SSL flag and port are
                    // kept, so a localhost address with some port P becomes the server host with
                    // port P.
                    if (AccessPointTypeMapping.getType(accessPointId) == AccessPointType.LANCOM
                        && accessPointInfo.getAddress().contains("localhost"))
                    {
                        ServiceAddress tempServiceAddress = ServiceAddress.fromString(accessPointInfo.getAddress());
                        serviceAddress = new ServiceAddress(tempServiceAddress.useSSL(), serviceClient.getHost(), tempServiceAddress.getPort());
                        
                    } else {
                        // normal Access Point
                        serviceAddress = ServiceAddress.fromString(accessPointInfo.getAddress());
                    }
                    SimpleAccessPointUpdateTaskGenerator simpleAccessPointUpdateTaskGenerator =
                            new SimpleAccessPointUpdateTaskGenerator(serviceAddress.getConnectionString(), 0, true, sendAcceptAllLabels);
                    // The generator gets the current runWithoutTasks value. Later changes reach it
                    // through setRunWithoutTasks.
                    simpleAccessPointUpdateTaskGenerator.setRunWithoutTasks(runWithoutTasks);
                    // Registers this object for update, add and error events, so the generator's
                    // events come back here and are forwarded to this object's listeners.
                    simpleAccessPointUpdateTaskGenerator.registerUpdateTaskListener(this);
                    simpleAccessPointUpdateTaskGenerator.registerAddTaskListener(this);
                    simpleAccessPointUpdateTaskGenerator.registerTaskErrorListener(this);
                    for(ServiceStatusListener listener : accessPointServiceStatusListeners)
                    {
                        simpleAccessPointUpdateTaskGenerator.registerServiceStatusListener(listener);
                    }
                    // The generator is started before it is put in the map. If creation fails with
                    // one of the caught exceptions, the id stays absent and the next reload tries
                    // again.
                    simpleAccessPointUpdateTaskGenerator.start();

                    accessPoints.put(accessPointId, simpleAccessPointUpdateTaskGenerator);
                }
                catch (MalformedURLException exc)
                {
                    logger.warn("Could not create service address for address %s", accessPointInfo.getAddress());
                    logger.logExceptionIfDebugEnabled(exc);
                }
                catch (InitializationException exc)
                {
                    logger.warn("Could not create Access Point processing for Access Point %d", accessPointId);
                    logger.logExceptionIfDebugEnabled(exc);
                }

            }
        }
    }

    /**
     * Collects the ids to drop first and removes them afterwards, so the key set is not changed by
     * this method while it is being walked.
     */
    private void removeAccessPointsNotInDataset(Map<Integer, AccessPointInfo> accessPointInfos)
    {
        List<Integer> accessPointsToRemove = new ArrayList<>();

        for(Integer accessPointId : accessPoints.keySet())
        {
            if (!accessPointInfos.containsKey(accessPointId))
            {
                // Access Point no longer in dataset, remove it.
                accessPointsToRemove.add(accessPointId);
            }
        }

        Collection<Task> waitingTasks = new ArrayList<>();
        for(Integer accessPointId : accessPointsToRemove)
        {
            waitingTasks.addAll(removeAccessPointProcessing(accessPointId));
        }

        // Tasks that were still waiting in removed generators are reported as error tasks and are
        // not handed to another access point.
        if (waitingTasks.size() > 0)
        {
            // There were some tasks to process still. Add them to error tasks.
            notifyTasksError(waitingTasks);
        }
    }

    /**
     * Returns the tasks the generator was still holding, or an empty list if no generator exists
     * for the id.
     */
    private Collection<Task> removeAccessPointProcessing(Integer accessPointId)
    {
        logger.info("Removing Access Point %d from processing", accessPointId);

        SimpleAccessPointUpdateTaskGenerator updateTaskGenerator = accessPoints.get(accessPointId);
        if (updateTaskGenerator != null)
        {
            // Read before shutdown, so the tasks the generator still holds can be returned to the
            // caller.
            Collection<Task> waitingTasks = updateTaskGenerator.getWaitingTasks();

            updateTaskGenerator.shutdown();

            SimpleAccessPointUpdateTaskGenerator simpleAccessPointUpdateTaskGenerator = accessPoints.get(accessPointId);
            for(ServiceStatusListener listener : accessPointServiceStatusListeners)
            {
                simpleAccessPointUpdateTaskGenerator.unregisterServiceStatusListener(listener);
            }

            // Removed last, after shutdown and listener cleanup, so the map entry goes only once
            // the generator has stopped.
            accessPoints.remove(accessPointId);

            return waitingTasks;
        }

        return Collections.emptyList();
    }

    /**
     * Updates the label-to-access-point mapping and turns each label record into a wakeup
     * statistic. Entries are overwritten but never removed, so a label missing from a later list
     * keeps its last access point.
     */
    protected void processLabelInfoList(Collection<LabelInfo> labelInfoList)
    {
        Collection<WakeupStatistic> wakeupStatistics = new ArrayList<>();

        for (LabelInfo labelInfo : labelInfoList)
        {
            labelMapping.put(labelInfo.toLabelId(), labelInfo.getAccessPointId());
            // A full statistic is built only when all eight fields are present. Any null gives a
            // placeholder with access point 0, no values and PowerStatus.UNKNOWN.
            if (labelInfo.getWakeupTime() != null 
                    && labelInfo.getFirmwareVersion() != null 
                    && labelInfo.getSyncQuality() != null
                    && labelInfo.getPowerStatus() != null 
                    && labelInfo.getCurrentPage() != null 
                    && labelInfo.getLabelErrors() != null
                    && labelInfo.getRssi() != null
                    && labelInfo.getLqi() != null)
            {
                wakeupStatistics.add(new WakeupStatistic(labelInfo.toAddress(),
                        labelInfo.getAccessPointId(),
                        -1L,
                        labelInfo.getWakeupTime(),
                        labelInfo.getFirmwareVersion(),
                        labelInfo.getSyncQuality(),
                        labelInfo.getPowerStatus(), 
                        false, 
                        false,
                        labelInfo.getCurrentPage(),
                        labelInfo.getLabelErrors(),
                        labelInfo.getRssi(),
                        labelInfo.getLqi(),
                        ProtocolId.UNKNOWN));
            }
            else
            {
                wakeupStatistics.add(new WakeupStatistic(labelInfo.toAddress(), 0, -1L, null,
                        null, null, PowerStatus.UNKNOWN, true, true,
                        null, null, null, null, ProtocolId.UNKNOWN));
            }
        }

        // Wakeup statistics are sent before the label info listeners are called, and those
        // listeners receive the unchanged record list.
        processWakeupStatistics(wakeupStatistics);

        for(LabelInfoListener listener : labelInfoListeners)
        {
            listener.receivedLabelInfos(labelInfoList);
        }
    }

    @Override
    public void registerLabelInfoListener(LabelInfoListener listener)
    {
        labelInfoListeners.add(listener);
    }

    @Override
    public void unregisterLabelInfoListener(LabelInfoListener listener)
    {
        labelInfoListeners.remove(listener);
    }

    /**
     * Passes one label record to the label info listeners. Unlike processLabelInfoList, it leaves
     * labelMapping and the wakeup notifications alone.
     */
    public void notifyLabelInfo(LabelInfo labelInfo)
    {
        Collection<LabelInfo> labelInfos = Collections.singletonList(labelInfo);

        for(LabelInfoListener listener : labelInfoListeners)
        {
            listener.receivedLabelInfos(labelInfos);
        }
    }

    // Methods inherited from AccessPointReplyCallback interface
    @Override
    public void processServiceStatus(AccessPointService accessPointService,
                                      AccessPointServiceStatus serviceStatus)
    {
        // Status from an access point goes to the same listeners as the ESL server status, not to
        // accessPointServiceStatusListeners.
        notifyServiceStatusReceived(serviceStatus.getServiceStatus());
    }

    @Override
    public void processWakeupStatistics(Collection<WakeupStatistic> receivedWakeupStatistics)
    {
        for(WakeupStatistic wakeupStatistic : receivedWakeupStatistics)
        {
            // Each statistic is passed on separately through the inherited notifyReceivedWakeup.
            notifyReceivedWakeup(wakeupStatistic);
        }
    }

    /**
     * Join requests, failed access point queries, external update tasks, scheduled tasks, error
     * tasks and label events are all ignored in this mode.
     */
    @Override
    public void processJoinRequests(Collection<JoinRequest> joinRequests)
    {
    }

    @Override
    public void failedToQueryAccessPoint(AccessPointService accessPointService)
    {
    }

    @Override
    public void processUpdateTasks(int accessPointId,
                                   Collection<ExternalUpdateTask> receivedUpdateTasks) throws DatasetException
    {
    }

    @Override
    public void processTask(TaskTransaction taskTransaction, Task task, Transaction<?> transaction)
            throws DatasetException, SerializeException
    {
    }

    @Override
    public void processErrorTask(TaskTransaction taskTransaction, ErrorTask task, Transaction<?> transaction)
            throws DatasetException, SerializeException
    {
    }

    /**
     * Clears runWithoutTasks before stopping the generators, which is the precondition isFinished
     * needs. Stopped generators stay in the map.
     */
    @Override
    public void shutdown()
    {
        runWithoutTasks = false;

        for(SimpleAccessPointUpdateTaskGenerator updateTaskGenerator : accessPoints.values())
        {
            updateTaskGenerator.shutdown();
        }
        super.shutdown();
    }


    /**
     * Submission counts are ignored here.
     */
    @Override
    public void tasksSubmitted(TaskTransaction transaction, int taskCount)
    {
    }


    @Override
    public void addTasks(Collection<? extends Task> tasks)
    {
        // New tasks are queued and announced as retry count 0; addWaitingTasks does not notify
        // again.
        taskGenerated(tasks, 0);
    }

    /**
     * Sends a status to the registered status listeners. It is used for both server status and
     * access point status.
     */
    private void notifyServiceStatusReceived(ServiceStatus serviceStatus)
    {
        for(ServiceStatusListener listener : serviceStatusListeners)
        {
            listener.notifyServiceStatus(serviceStatus);
        }
    }

    /**
     * Does nothing until a task has been queued. Tasks whose label maps to no known generator
     * become error tasks; afterwards the handled tasks are removed from the queue.
     */
    private void addWaitingTasks()
    {
        // Copies the queue under the lock, then routes the tasks without holding it. This lets
        // taskGenerated keep appending while the generators are called.
        Map<Integer, List<Task>> currentTasks = new HashMap<>();
        synchronized (waitingTasksLock)
        {
            if (waitingTasks != null)
            {
                for (Map.Entry<Integer, List<Task>> entry : waitingTasks.entrySet())
                {
                    currentTasks.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
            }
        }

        if (!currentTasks.isEmpty())
        {
            for (Integer retryCount : currentTasks.keySet())
            {
                // Groups one retry level's tasks by access point. Tasks whose label has no mapping
                // fall under id -1.
                Map<Integer, List<Task>> taskMap = distributeTasksToAccessPoints(currentTasks.get(retryCount));

                List<Integer> accessPointsNotInList = new ArrayList<>();

                for (Integer accessPointId : taskMap.keySet())
                {
                    if (accessPoints.containsKey(accessPointId))
                    {
                        // Retry-level-zero tasks are handed over plainly with addTasks; they were
                        // already announced when they were queued.
                        if (retryCount == 0)
                        {
                            accessPoints.get(accessPointId).addTasks(taskMap.get(accessPointId));
                        }
                        else
                        {
                            // Retried tasks are handed to the access point together with their retry count.
                            accessPoints.get(accessPointId).taskGenerated(taskMap.get(accessPointId), retryCount);
                            notifyAddTaskListener(taskMap.get(accessPointId), retryCount);
                        }
                    }
                    else
                    {
                        accessPointsNotInList.add(accessPointId);
                    }
                }

                // The tasks of every access point id that has no generator, including the -1
                // group, are reported as errors instead of being kept.
                if (accessPointsNotInList.size() > 0)
                {
                    // Some Access Points are not configured. Generate erroneous tasks.
                    generateErrorTasks(accessPointsNotInList, taskMap);
                }
            }

            // Removes only as many tasks from the front of each list as the snapshot held. For
            // example, with 3 tasks copied at retry 0 and 2 more appended meanwhile, the first 3
            // are cleared and the 2 newer ones wait for the next run. The get cannot return null,
            // since only this method removes keys.
            synchronized (waitingTasksLock)
            {
                for (Integer retryCount : currentTasks.keySet())
                {
                    List<Task> remaining = waitingTasks.get(retryCount);
                    remaining.subList(0, currentTasks.get(retryCount).size()).clear();
                    // Empty retry levels are removed, so an emptied queue has size 0 for
                    // isFinished.
                    if (remaining.isEmpty())
                        waitingTasks.remove(retryCount);
                }
            }
        }
    }

    private void notifyAddTaskListener(Collection<? extends Task> tasks, Integer retryCount)
    {
        for(AddTaskListener listener : addTaskListeners)
        {
            listener.taskAdded(tasks, retryCount);
        }
    }

    /**
     * True only after runWithoutTasks has been set to false, at least one task has ever been
     * queued, the queue is now empty and every generator reports finished. If no task was ever
     * queued, waitingTasks is null and the result is false.
     */
    @Override
    public boolean isFinished() {
        boolean requested = !runWithoutTasks && waitingTasks != null && waitingTasks.size() == 0;

        for(SimpleAccessPointUpdateTaskGenerator updateTaskGenerator : accessPoints.values())
        {
            // With no generators, the loop leaves the queue-based result unchanged.
            requested = requested && updateTaskGenerator.isFinished();
        }

        return requested;
    }

    /**
     * Groups tasks by the access point their label maps to, using the label list from the latest
     * processing run.
     */
    private Map<Integer, List<Task>> distributeTasksToAccessPoints(Collection<? extends Task> tasks)
    {
        Map<Integer, List<Task>> taskMap = new HashMap<>();

        for(Task task : tasks)
        {
            Integer accessPointId = labelMapping.get(task.getLabelId());
            if (accessPointId == null)
            {
                // Unmapped labels are collected under -1. This id is normally missing from
                // accessPoints, so addWaitingTasks turns these tasks into errors.
                accessPointId = -1;
            }

            if (!taskMap.containsKey(accessPointId))
            {
                taskMap.put(accessPointId, new ArrayList<>());
            }

            taskMap.get(accessPointId).add(task);
        }

        return taskMap;
    }

    /**
     * For each task, builds an ErrorTask with an unknown error code and an update task under a new
     * random UUID. The update task is switched to ERROR status and all three are sent to the error
     * listeners.
     */
    private void notifyTasksError(Collection<Task> tasks)
    {
        for(Task task : tasks)
        {
            ErrorTask errorTask = new ErrorTask(task, UpdateError.ERROR_CODE_UNKNOWN);
            UUID taskId = UUID.randomUUID();
            ExternalUpdateTask updateTask = SimpleESLProcessing.convertToUpdateTask(task, taskId, updateTaskFactory);
            updateTask.changeStatus(UpdateTaskStatus.ERROR, errorTask.getUpdateError());
            notifyErrorTaskAdded(task, errorTask, updateTask);
        }
    }

    /**
     * Queues tasks under their retry count and announces them to the add listeners. The
     * announcement happens after the lock is released, so listener code never runs while the queue
     * is locked.
     */
    @Override
    public void taskGenerated(Collection<? extends Task> tasks, int retryCount)
    {
        synchronized (waitingTasksLock)
        {
            // The queue map is created on first use. Until then getWaitingTasks returns only the
            // generators' tasks, and isFinished is false.
            if (waitingTasks == null)
            {
                waitingTasks = new ConcurrentHashMap<>();
            }

            if (!waitingTasks.containsKey(retryCount))
                waitingTasks.put(retryCount, new ArrayList<>());

            waitingTasks.get(retryCount).addAll(tasks);
        }
        notifyAddTaskListener(tasks, retryCount);
    }

    /**
     * Same conversion as notifyTasksError, applied to each task grouped under an access point id
     * that has no generator. The id is logged once per group.
     */
    private void generateErrorTasks(List<Integer> accessPointsNotInList,
                                        Map<Integer, List<Task>> taskMap)
    {
        for(Integer accessPointId : accessPointsNotInList)
        {
            logger.info("Access Point %s not configured. Setting tasks to error.", accessPointId);
            Collection<Task> taskList = taskMap.get(accessPointId);
            for(Task task : taskList)
            {
                ErrorTask errorTask = new ErrorTask(task, UpdateError.ERROR_CODE_UNKNOWN);
                UUID taskId = UUID.randomUUID();
                ExternalUpdateTask updateTask = SimpleESLProcessing.convertToUpdateTask(task, taskId, updateTaskFactory);
                updateTask.changeStatus(UpdateTaskStatus.ERROR, errorTask.getUpdateError());
                notifyErrorTaskAdded(task, errorTask, updateTask);
            }
        }
    }

    /**
     * Registers an update task listener.
     *
     * @param listener UpdateTaskListener object.
     */
    @Override
    public void registerUpdateTaskListener(UpdateTaskListener listener)
    {
        updateTaskListeners.add(listener);
    }

    /**
     * Removes an update task listener.
     *
     * @param listener UpdateTaskListener object.
     */
    @Override
    public void unregisterUpdateTaskListener(UpdateTaskListener listener)
    {
        updateTaskListeners.remove(listener);
    }

    /**
     * Returns the value from the last configuration read, or 0 if no matching entry has been read
     * yet.
     */
    @Override
    public int getCurrentPingIntervalInMinutes()
    {
        return currentPingIntervalInMinutes;
    }

    /**
     * Joins tasks still queued here with the tasks each generator holds. A HashSet is used, so
     * equal tasks appear only once.
     */
    @Override
    public Collection<Task> getWaitingTasks()
    {
        Collection<Task> currentWaitingTasks = new HashSet<>();

        synchronized (waitingTasksLock)
        {
            if (waitingTasks != null)
            {
                for(List<Task> taskList : waitingTasks.values())
                {
                    currentWaitingTasks.addAll(taskList);
                }
            }
        }

        for(SimpleAccessPointUpdateTaskGenerator updateTaskGenerator : accessPoints.values())
        {
            currentWaitingTasks.addAll(updateTaskGenerator.getWaitingTasks());
        }

        return currentWaitingTasks;
    }


    /**
     * Each of these settings is only logged and otherwise has no effect in this mode.
     */
    @Override
    public void setLabelsForSendingRoamingTable(List<Address> addresses, boolean forceSendRoamingTable) {
        logger.info("Not supported in this mode: setLabelsForSendingRoamingTable");
    }

    @Override
    public void removeAllLabelsFromAccessPoint() {
        logger.info("Not supported in this mode: removeAllLabelsFromAccessPoint");
    }

    @Override
    public void removeAllWaitingTasksFromAccessPoint() {
        logger.info("Not supported in this mode: removeAllWaitingTasksFromAccessPoint");
    }
    
    @Override
    public void setPingIntervalInMinutes(int pingIntervalInMinutes)
    {
        logger.info("Not supported in this mode: setPingIntervalInMinutes");
    }

    @Override
    public void setRoamingValidTimeInMinutes(int roamingValidTimeInMinutes)
    {
        logger.info("Not supported in this mode: setRoamingValidTimeInMinutes");
    }

    /**
     * Searches only the generators, in map iteration order, and returns the first match. Tasks
     * still in waitingTasks are not found, and null means no generator knows the id.
     */
    @Override
    public Task getTaskForTaskId(UUID taskId)
    {
        for(SimpleAccessPointUpdateTaskGenerator updateTaskGenerator : accessPoints.values())
        {
            Task task = updateTaskGenerator.getTaskForTaskId(taskId);
            if (task != null)
            {
                return task;
            }
        }

        return null;
    }

    /**
     * The update task callbacks pass each generator's event on to this object's own update task
     * listeners.
     */
    @Override
    public void updateTaskAdded(ExternalUpdateTask updateTask)
    {
        // Inform update tasks listeners.
        if (updateTaskListeners != null)
        {
            for(UpdateTaskListener listener : updateTaskListeners)
            {
                listener.updateTaskAdded(updateTask);
            }
        }
    }

    @Override
    public void updateTaskChanged(ExternalUpdateTask updateTask)
    {
        // Inform update tasks listeners.
        if (updateTaskListeners != null)
        {
            for(UpdateTaskListener listener : updateTaskListeners)
            {
                listener.updateTaskChanged(updateTask);
            }
        }
    }

    @Override
    public void updateTaskRemoved(ExternalUpdateTask updateTask)
    {
        // Inform update tasks listeners.
        if (updateTaskListeners != null)
        {
            for(UpdateTaskListener listener : updateTaskListeners)
            {
                listener.updateTaskRemoved(updateTask);
            }
        }
    }

    /**
     * Serves both the error tasks built in this class and those reported by generators, since this
     * object is registered as their error listener.
     */
    @Override
    public void notifyErrorTaskAdded(Task task, ErrorTask errorTask, UpdateTask updateTask)
    {
        if (taskErrorListeners != null)
        {
            for(TaskErrorListener listener : taskErrorListeners)
            {
                listener.notifyErrorTaskAdded(task, errorTask, updateTask);
            }
        }
    }

    /**
     * Add events from generators are not passed on; taskGenerated and addWaitingTasks send their
     * own add notifications.
     */
    @Override
    public void taskAdded(Collection<? extends Task> tasks, int retryCount)
    {
    }

    /**
     * Applies the flag to the existing generators, and updateAccessPointServices copies it into
     * new ones.
     */
    @Override
    public void setRunWithoutTasks(boolean runWithoutTasks)
    {
        this.runWithoutTasks = runWithoutTasks;

        for(SimpleAccessPointUpdateTaskGenerator accessPoint : accessPoints.values())
        {
            accessPoint.setRunWithoutTasks(runWithoutTasks);
        }
    }

    /**
     * Only keeps the records. They are applied in reloadFinished, so a modification without a
     * finished reload creates no generators.
     */
    @Override
    public void recordsModified(Collection<AccessPointInfo> records, Transaction<?> transaction)
    {
        this.records = records;
    }

    /**
     * The service status listener methods manage the listeners for server and access point status
     * events; see processServiceStatus.
     */
    @Override
    public void unregisterServiceStatusListener(ServiceStatusListener serviceStatusListener)
    {
        serviceStatusListeners.remove(serviceStatusListener);
    }

    @Override
    public void registerServiceStatusListener(ServiceStatusListener listener)
    {
        serviceStatusListeners.add(listener);
    }

    @Override
    public void unregisterAddTaskListener(AddTaskListener listener)
    {
        addTaskListeners.remove(listener);
    }

    @Override
    public void registerAddTaskListener(AddTaskListener listener)
    {
        addTaskListeners.add(listener);
    }

    @Override
    public void unregisterTaskErrorListener(TaskErrorListener listener)
    {
        taskErrorListeners.remove(listener);
    }

    @Override
    public void registerTaskErrorListener(TaskErrorListener listener)
    {
        taskErrorListeners.add(listener);
    }

    @Override
    public void unregisterTaskAbortedListener(TaskAbortedListener listener)
    {
        taskAbortedListeners.remove(listener);
    }

    @Override
    public void registerTaskAbortedListener(TaskAbortedListener listener)
    {
        taskAbortedListeners.add(listener);
    }

    /**
     * Changes the limit without resetting the counter. For example, after 5 runs, setting 3 stops
     * further work, while setting 0 makes it unlimited again.
     */
    @Override
    public void setProcessingIterations(int maxProcessingIterations)
    {
        this.maxProcessingIterations = maxProcessingIterations;
    }

    /**
     * Scheduling and abort requests are ignored in this mode. Tasks enter only through addTasks
     * and taskGenerated, and aborts only through abortTasks.
     */
    @Override
    public void scheduleTask(TaskTransaction transaction, Task task)
    {
    }

    @Override
    public void scheduleAbortRequest(AbortRequest abortRequest)
    {
    }

    @Override
    public void processAbortRequest(AbortRequest abortRequest, Transaction<?> transaction)
    {
    }

    @Override
    public void processLabelEvents(int accessPointId, Collection<LabelEvent>labelEvents)
    {
    }

    /**
     * Only records the ids. They take effect on the next processing run that has access point
     * records.
     */
    @Override
    public void abortTasks(Collection<UUID> taskIds)
    {
        tasksToAbort.addAll(taskIds);
    }

    @Override
    public void reloadInitialized(Abortable reloadAbortable)
    {
    }

    /**
     * Marks records as queried even if no generator could be created. From then on, tasks for
     * access points without a generator become errors instead of waiting.
     */
    @Override
    public void reloadFinished()
    {
        updateAccessPointServices(records);
        accessPointRecordsQueried = true;
    }

    /**
     * A failed or aborted reload leaves the generators and the queried flag as they were.
     */
    @Override
    public void reloadFailed()
    {
    }

    @Override
    public void reloadAborted()
    {
    }

    /**
     * Affects only generators created after this call; existing ones are not changed.
     */
    public void registerAccessPointServiceStatusListener(ServiceStatusListener listener)
    {
        accessPointServiceStatusListeners.add(listener);
    }

    public void unregisterAccessPointServiceStatusListener(ServiceStatusListener listener)
    {
        accessPointServiceStatusListeners.remove(listener);
    }
}
