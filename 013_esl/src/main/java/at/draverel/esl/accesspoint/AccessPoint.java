/*
 * Models one access point of the shelf-label radio system as an event-driven component. The radio
 * layer calls slotTimerTick once per slot and reports received pings, joins, events and task
 * outcomes; the access point turns these into update tasks held in waitingUpdateTasks, per-label
 * state in labelStatusStorage, and callbacks to its registered listeners. Each tick runs the
 * periodic processing tasks, schedules rejoins, pings and set-key tasks for the labels the current
 * roaming table assigns to that slot, and takes at most one queued request. The transmitter pulls
 * work through queryDataUpdateTask and queryCommandUpdateTask, which filter out tasks that must
 * not be sent, and reports results back through labelUpdateFinished. The roaming table sits in a
 * volatile field and is replaced wholesale, and remove or abort requests need
 * registerAccessPointUpdateTaskListener to have been called first.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.accesspoint.request.AbortUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.AddUpdateTasksRequest;
import at.draverel.esl.accesspoint.request.ClearRoamingTableRequest;
import at.draverel.esl.accesspoint.request.RemoveUpdateTaskRequest;
import at.draverel.esl.accesspoint.request.SetRoamingTableRequest;
import at.draverel.esl.accesspoint.taskqueue.WaitingUpdateTasks;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.config.accesspoint.WirelessConfiguration;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.JoinRequest;
import at.draverel.esl.core.JoinStatus;
import at.draverel.esl.core.LabelEvent;
import at.draverel.esl.core.LabelEventListener;
import at.draverel.esl.core.TransmissionStatistic;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskNotifier;
import at.draverel.esl.core.UpdateTaskStatus;
import at.draverel.esl.core.WakeupListener;
import at.draverel.esl.core.WakeupNotifier;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.labeltype.LabelType;
import at.draverel.esl.core.labeltype.LabelTypeMapping;
import at.draverel.esl.core.labeltype.LabelTypeResolver;
import at.draverel.esl.core.security.Key;
import at.draverel.esl.core.security.Pin;
import at.draverel.esl.core.security.Puk;
import at.draverel.esl.firmware.FirmwareLoader;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.statistic.EventUtilization;
import at.draverel.esl.statistic.JoinRequestUtilization;
import at.draverel.esl.statistic.PacketSlotUtilization;
import at.draverel.esl.statistic.PipelineHazardRate;
import at.draverel.esl.statistic.SyncCommandUtilization;
import at.draverel.esl.statistic.UtilizationSource;
import at.draverel.esl.statistic.UtilizationSourceProvider;
import at.draverel.esl.type.ProtocolId;
import at.draverel.esl.type.UpdateError;
import at.draverel.esl.type.WakeupStatistic;
import at.draverel.esl.updatetask.AnimationUpdateTask;
import at.draverel.esl.updatetask.AuxPageUpdateTask;
import at.draverel.esl.updatetask.CommandUpdateTask;
import at.draverel.esl.updatetask.DataUpdateTask;
import at.draverel.esl.updatetask.EventConfirmUpdateTask;
import at.draverel.esl.updatetask.ExternalDataUpdateTask;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.updatetask.FirmwareUpdateTask;
import at.draverel.esl.updatetask.ImageUpdateTask;
import at.draverel.esl.updatetask.InternalPingUpdateTask;
import at.draverel.esl.updatetask.InternalUpdateTask;
import at.draverel.esl.updatetask.JoinUpdateTask;
import at.draverel.esl.updatetask.SetKeyUpdateTask;
import at.draverel.esl.updatetask.TaskPriority;
import at.draverel.esl.updatetask.UnlockLabelUpdateTask;
import at.draverel.esl.updatetask.UpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.InternalUpdateTaskCommit;
import at.draverel.esl.wireless.Ping;
import at.draverel.esl.wireless.RxMetrics;
import at.draverel.esl.wireless.SyncProfile;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.Version;
import at.draverel.toolkit.encoding.DC2Encoding;
import at.draverel.toolkit.encoding.DataEncoding;
import at.draverel.toolkit.encoding.NoEncoding;
import at.draverel.toolkit.file.FileUtils;
import at.draverel.toolkit.firmware.Firmware;
import at.draverel.toolkit.firmware.FirmwareVersionProvider;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.xml.SerializeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joda.time.DateTime;

/*
 * An Access Point instance represents a single access point in the 
 * electronic shelf labeling system (ESLs). 
 * 
 * An Access Point is basically a software entity which is driven by 
 * certain events and then processes these according to the internally 
 * stored roaming table. Events can be received Pings and Joins, 
 * queued requests or timed tasks. After processing 
 * these events, the Access Point notifies any registered listeners.
 */

public class AccessPoint
	implements 
		FirmwareVersionProvider, AccessPointInterface, WakeupNotifier, LabelEventNotifier, 
		UpdateTaskNotifier, RoamingTableNotifier, AccessPointEventNotifier, LabelTypeResolver, 
		InternalUpdateTaskCommit, ProtocolSettingsProvider, UtilizationSourceProvider {

    static ESLLogger logger = ESLLogger.getLogger( AccessPoint.class );

    public static final String APPLICATION_NAME = "SES-welrilix Access Point AP-2010";

    public static final String DEVICE_TYPE = "SES-welrilix Access Point AP-2010";

    /**
     * Relative path checked first by loadFirmware; the file here is deleted after every attempt to
     * read it, so an uploaded image serves at most one construction.
     */
    private static final String UPLOADED_FIRMWARE_NAME = "firmware/fw_upload.xml";

    /**
     * Ping retransmission timeout in minutes.
     * <p/>
     * If no ping reply is received after this timeout, a new ping request is allowed to be scheduled. This mechanism can be used to recover
     * from error situations where previous updates could not be scheduled due to previous ping pending or if ping replies got lost.
     */
    private static final int PING_TRY_INTERVAL_IN_MINUTES = 10;

    /**
     * Join retransmission timeout in minutes.
     * <p/>
     * If no join commit is received after this timeout, a new join request is allowed to be scheduled. This mechanism can be used to recover
     * from error situations where previous updates could not be scheduled due to previous join pending or if join commits got lost.
     */
    private static final int JOIN_TRY_INTERVAL_IN_MINUTES = 10;

    /** Set key retransmission timeout in minutes.
     * 
     * <p/> If no set key commit is received after this timeout, a new set key request is allowed to be scheduled. This mechanism can 
     * be used to recover from error situations where previous updates could not be scheduled due to previous set key pending or if set key 
     * commits got lost. </p>
     */
    private static final int SET_KEY_TRY_INTERVAL_IN_MINUTES = 10;

    /**
     * Shared pass-through encoding that prepareTaskImages picks when an image may not be
     * compressed; one instance serves every task.
     */
    private static final DataEncoding NO_ENCODING = new NoEncoding();

    /** The Pre-Shared Master Key from which the per-label Pre-Shared Keys are derived. */
    private static final Key PRESHARED_MASTER_KEY = Key.generateFromPassphrase("PRESHARED_MASTER_KEY_PASSPHRASE");

    /**
     * Source of requests for processWebserviceRequests, which takes one request per call.
     */
    private final RequestQueue requestQueue;

    /**
     * Per-label state keyed by address: pending flags for ping, join, event confirm and set key,
     * times of the last requests and replies, label features and wakeup statistics. Entries are
     * created on first access through getOrCreateLabelStatusInfo, so any address passed to these
     * methods gets an entry.
     */
    private final LabelStatusStorage labelStatusStorage;

    /** The internal update tasks component. */
    private final WaitingUpdateTasks waitingUpdateTasks;

    /**
     * This counter and the four below are fed only by updateUtilizations and exposed together
     * through utilizationSources.
     */
    private final SyncCommandUtilization syncCommandUtilization = new SyncCommandUtilization();

    private final JoinRequestUtilization joinRequestUtilization = new JoinRequestUtilization();

    private final EventUtilization eventUtilization = new EventUtilization();

    private final PacketSlotUtilization packetSlotUtilization = new PacketSlotUtilization();

    private final PipelineHazardRate pipelineHazardRate = new PipelineHazardRate();

    /**
     * Fixed, read-only view over the five counters above, so callers of getUtilizationSources
     * cannot add or remove sources.
     */
    private final Collection<UtilizationSource> utilizationSources = Collections
                .unmodifiableCollection( Arrays.<UtilizationSource> asList( syncCommandUtilization,
                                                                            joinRequestUtilization, eventUtilization,
                                                                            packetSlotUtilization,
                                                                            pipelineHazardRate ) );

    /**
     * Copy-on-write lists let listeners register or unregister while a notify loop is iterating;
     * each loop sees the list as it was when the loop began.
     */
    private final List<WakeupListener> wakeupListeners = new CopyOnWriteArrayList<>();

    private final List<LabelEventListener> labelEventListeners = new CopyOnWriteArrayList<>();

    private final List<UpdateTaskListener> updateTaskListeners = new CopyOnWriteArrayList<>();

    private final List<RoamingTableListener> roamingTableListeners = new CopyOnWriteArrayList<>();

    /**
     * Receives the tasksAdded, problemDetected and uartError callbacks.
     */
    private final List<AccessPointEventListener> accessPointEventListener = new CopyOnWriteArrayList<>();

    /**
     * Plain list run in insertion order by performPeriodicTasks on each slot tick; filled only
     * through addProcessingTask, which the constructor calls once.
     */
    private final List<AccessPointProcessingTask> processingTasks = new ArrayList<>();

    /** The configuration manager to access WirelessConfiguration. */
    private final AccessPointConfigurationManager configurationManager;

    /** The system attributes of this access point. */
    private final AccessPointSystemAttributes systemAttributes;

    /** The configuration of the access point status variables. */
    private final AccessPointRuntimeConfiguration runtimeConfiguration;

    /** The firmware used by this access point, <code>null</code> if no firmware could be loaded. */
    private final Firmware transmitterFirmware;

    /**
     * Fallback for getLabelType when the roaming table has no type for an address; it maps the
     * hardware address to a type.
     */
    private final LabelTypeMapping labelTypeMapping = new LegacyLabelTypeMapping();

    /**
     * Volatile so that a table swapped in by setRoamingTable is seen by threads reading it later.
     * It starts as an empty DefaultInternalRoamingTable set in the constructor, and clearing or
     * timeout installs a new empty table rather than null.
     */
    private volatile InternalRoamingTable roamingTable;

    /**
     * Only stored and reported through isInitiallyOffline; nothing in this class acts on it.
     */
    private final boolean initiallyOffline;

    /**
     * Chooses in getTransmissionSettings between per-label settings from label features and the
     * global wireless configuration.
     */
    private final boolean useImprovedTransmissionSettings;

    /**
     * Set by registerAccessPointUpdateTaskListener and used by removeUpdateTasks and
     * abortUpdateTasks to turn task ids into task objects; it stays null until that call.
     */
    private AccessPointUpdateTasksListener updateTaskListener;

    /**
     * Convenience constructor that uses firmware.xml as the default firmware file.
     */
    public AccessPoint( AccessPointConfigurationManager configurationManager,
                        AccessPointSystemAttributes systemAttributes,
                        AccessPointRuntimeConfiguration runtimeConfiguration,
                        RequestQueue requestQueue, boolean initiallyOffline,
                        boolean useImprovedTransmissionSettings ) throws InitializationException {

        this( configurationManager, systemAttributes, runtimeConfiguration, requestQueue, initiallyOffline,
              "firmware.xml", useImprovedTransmissionSettings );
    }

    /**
     * Builds the per-access-point storage and queue, loads the firmware, registers one periodic
     * logging task and starts with an empty roaming table.
     */
    public AccessPoint( AccessPointConfigurationManager configurationManager,
                        AccessPointSystemAttributes systemAttributes,
                        AccessPointRuntimeConfiguration runtimeConfiguration,
                        RequestQueue requestQueue,
                        boolean initiallyOffline, String firmwareFile,
                        boolean useImprovedTransmissionSettings ) throws InitializationException {

        // Created first; it receives this access point at a point where none of the other fields
        // are assigned yet.
        waitingUpdateTasks = new WaitingUpdateTasks( 1024, this );
        this.configurationManager = configurationManager;
        this.requestQueue = requestQueue;
        // Storage is tied to this access point's id, read from the system attributes.
        labelStatusStorage = new LabelStatusStorage( systemAttributes.getId() );

        this.systemAttributes = systemAttributes;
        this.runtimeConfiguration = runtimeConfiguration;
        // An InitializationException from the firmware loader propagates and aborts construction,
        // while read and parse failures only leave the firmware null.
        transmitterFirmware = loadFirmware( firmwareFile );
        this.initiallyOffline = initiallyOffline;
        this.useImprovedTransmissionSettings = useImprovedTransmissionSettings;

        // Diagnostic task: on slots whose id reports isEmptySlot, logs how many data and command
        // tasks are waiting.
        addProcessingTask( new AccessPointProcessingTask() {
            @Override
            public void run( SlotId slotId, DateTime now )
            throws Exception {
                if ( slotId.isEmptySlot() ) {
                    logger.info( "%d waiting data update tasks", waitingUpdateTasks.getDataUpdateTaskCount() );
                    logger.info( "%d waiting command update tasks", waitingUpdateTasks.getCommandUpdateTaskCount() );
                }
            }
        } );

        // Starts with an empty table so that reads of roamingTable do not meet null before the
        // first SetRoamingTableRequest arrives.
        roamingTable = new DefaultInternalRoamingTable();
    }

    public String getName() {
        // Returns a log prefix, for example "AP 3: " for access point id 3.
        return String.format( "AP %d: ", getAccessPointId() );
    }

    /**
     * Returns the same unmodifiable collection on every call.
     */
    @Override
    public Collection<UtilizationSource> getUtilizationSources() {
        return utilizationSources;
    }

	/**
	 * Gathers the settings the radio side needs from three sources: id and join prohibition from
	 * system attributes, protocol id, channels, sync profile and validity from the current roaming
	 * table, and identify mode from runtime configuration. Sync is enabled exactly when the
	 * roaming table reports itself valid.
	 */
	@Override
	public ProtocolSettings getProtocolSettings() {
		int accessPointId              = getAccessPointId();
		int protocolId                 = roamingTable.getProtocoId();
		WirelessConfiguration wirelessConfiguration = configurationManager.getWirelessConfiguration();
		Set<WirelessChannel> usedChannels = roamingTable.getUsedChannels();
		SyncProfile syncProfile           = roamingTable.getSyncProfile();
		boolean identifyModeEnabled    = runtimeConfiguration.isIdentifyModeEnabled();
		boolean joinForbidden          = systemAttributes.isForbidJoin();
		boolean syncEnabled            = roamingTable.isValid();
		return new ProtocolSettings( accessPointId, protocolId, syncProfile, wirelessConfiguration, usedChannels, syncEnabled, identifyModeEnabled, joinForbidden );
	}

    /**
     * For a given update task, retrieves the encryption key to be used for performing protocol exchanges related to the task.
     * <p/>
     * For example, when setting the initial key, this method returns the initialization key derived from the label's preshared
     * key and the PIN. Otherwise, this will fetch the communication key used for the specified label address.
     *
     * @param updateTask
     *            the update task of interest.
     * @return the key to be used for the given task and targeted label, or <code>null</code> if none is used.
     */
    public Key getKeyForUpdateTask( DataUpdateTask updateTask ) {
        Address labelAddress = updateTask.getAddress();

        // Set-key tasks always use the initialization key built from the label's pre-shared key
        // and the task's PIN, whatever the label's security state.
        if ( updateTask instanceof SetKeyUpdateTask ) {
            SetKeyUpdateTask setKeyUpdateTask = (SetKeyUpdateTask) updateTask;
            return getInitializationKey( labelAddress, setKeyUpdateTask.getPin() );
        }
        else if ( updateTask instanceof UnlockLabelUpdateTask ) {
            UnlockLabelUpdateTask unlockLabelUpdateTask = (UnlockLabelUpdateTask) updateTask;
            return getUnlockKey( unlockLabelUpdateTask.getPuk() );
        }
        else {
            // Creates an entry for unknown addresses, so a label seen for the first time is judged
            // by a fresh LabelStatusInfo.
            LabelStatusInfo labelStatusInfo = labelStatusStorage
                    .getOrCreateLabelStatusInfo( labelAddress );
            
            // With security on, only image, firmware and aux page tasks get the per-label
            // communication key; every other task type falls through to null. Example: a secured
            // label gets the key derived from network key and address for an image task, but null
            // for an ExternalDataUpdateTask.
            if ( labelStatusInfo.useSecurity() ) {
                if ( updateTask instanceof ImageUpdateTask ) {
                    return getCommunicationKey( labelAddress );
                } else if ( updateTask instanceof FirmwareUpdateTask ) {
                    return getCommunicationKey( labelAddress );
                } else if ( updateTask instanceof AuxPageUpdateTask ) {
                    return getCommunicationKey( labelAddress );
                }
            } else if ( roamingTable.isUseDefaultEncryption() && labelStatusInfo.usePSKEncryption() ) {
                if ( updateTask instanceof ExternalDataUpdateTask ) {
                	return getPresharedKey( labelAddress );
                }
            }
        }
        // Null means the task is exchanged without a key.
        return null;
    }

    /**
     * Two-step derivation: master key plus address gives the pre-shared key, which is then
     * combined with the PIN.
     */
    private Key getInitializationKey( Address address, Pin pin ) {
        // Derive the Initialization Key from the Pre-Shared Key and the PIN
        return Key.deriveFromKeyAndPin( getPresharedKey( address ), pin );
    }

    /**
     * Depends on the current roaming table's network key, so replacing the table changes the
     * communication key derived for every label.
     */
    private Key getCommunicationKey( Address labelAddress ) {
        // Derive the Communication Key from the Network Key and the label address
        return Key.deriveFromKeyAndAddress( roamingTable.getKey(), labelAddress );
    }

    private Key getUnlockKey( Puk puk ) {
        return Key.deriveFromPuk( puk );
    }

    /**
     * Every label's pre-shared key comes from the same fixed master key and its own address, so it
     * can be recomputed at any time without stored per-label state.
     */
    private Key getPresharedKey( Address labelAddress ) {
        return Key.deriveFromKeyAndAddress( PRESHARED_MASTER_KEY, labelAddress );
    }

    /**
     * Per-slot driver. Order matters: periodic tasks first, then rejoins, pings and set keys for
     * the slot's labels, and only then one queued request, so tasks generated for this slot are
     * queued before any external tasks added in the same tick.
     */
    public void slotTimerTick( SlotId slotId, DateTime now ) {

        performPeriodicTasks( slotId, now );

        // Copied into a new list because shuffle reorders in place and the roaming table's
        // collection must stay untouched; shuffling changes which label's tasks are queued first
        // from tick to tick.
        List<Address> labelsInCurrentSlot = new ArrayList<Address>(
                roamingTable.getAssignedLabelsForSlot( slotId.getId() ) );
        Collections.shuffle( labelsInCurrentSlot );
        // All three schedulers below walk the same shuffled order in this tick.
        createRejoinsForAssignedLabels( labelsInCurrentSlot, now );
        createPingsForAssignedLabels( labelsInCurrentSlot, now );
        createSetKeysForAssignedLabels( labelsInCurrentSlot, now );
        processWebserviceRequests();
    }

    /**
     * Feeds one sample into each of the five utilization counters; pipelineHazardRate also gets
     * whether the transmission finished.
     */
    public void updateUtilizations( int usedSyncCommands,
                                    int usedJoinRequests,
                                    int usedEvents,
                                    int usedPacketSlots,
                                    boolean pipelineHazard,
                                    boolean transmissionFinished ) {

        syncCommandUtilization.countCommands( usedSyncCommands );
        joinRequestUtilization.countJoinRequests( usedJoinRequests );
        eventUtilization.countEvents( usedEvents );
        packetSlotUtilization.countPacketSlots( usedPacketSlots );
        pipelineHazardRate.countPipelineHazard( pipelineHazard, transmissionFinished );
    }

    /**
     * Only forwards the error to access point event listeners; no state changes here.
     */
    public void uartError() {
        notifyUartError();
    }

    /**
     * Forwards the problem unchanged to access point event listeners.
     */
    public void reportProblem( AccessPointProblem problem ) {
        notifyProblemDetected( problem );
    }

    /**
     * Precomputes encoded image data for image and animation tasks; other task types pass through
     * untouched. A serialization failure is logged and the loop continues with the next task.
     */
    public void prepareTaskImages( List<ExternalUpdateTask> updateTasks ) {
        Address labelAddress;
        LabelType labelType;
        LabelFeatures labelFeatures;
        for ( ExternalUpdateTask updateTask : updateTasks ) {
            if ( updateTask instanceof ImageUpdateTask ) {
                ImageUpdateTask imageUpdateTask = (ImageUpdateTask) updateTask;
                labelAddress = updateTask.getAddress();
                labelType = getLabelType( labelAddress );
                labelFeatures = labelStatusStorage.getOrCreateLabelStatusInfo( labelAddress ).getLabelFeatures();
                DataEncoding encoding;
                // Compression is used when the roaming table accepts all labels, or when label
                // type, label features and the task all allow it, and the algorithm is whatever
                // the label's features report. Example: a type allowing compression on a label
                // supporting it, but a task with compression disallowed, gets NO_ENCODING unless
                // accept-all is on.
                if ( roamingTable.isAcceptAllLabels() || (labelType.isCompressionAllowed()
                		&& labelFeatures.isCompressionSupported() && imageUpdateTask.isCompressionAllowed()) ) {
                    encoding = labelFeatures.getCompressionAlgorithm();
                } else {
                    encoding = NO_ENCODING;
                }
                try {
                    imageUpdateTask.prepareCompressedDrivingData( labelType, encoding );
                } catch ( SerializeException exc ) {
                    logger.error( "%s: Failed to prepare image", updateTask.getAddress() );
                    logger.logExceptionIfDebugEnabled( exc );
                }
            } else if ( updateTask instanceof AnimationUpdateTask ) {
                AnimationUpdateTask animationUpdateTask = (AnimationUpdateTask) updateTask;
                labelAddress = updateTask.getAddress();
                labelType = getLabelType( labelAddress );
                labelFeatures = labelStatusStorage.getOrCreateLabelStatusInfo( labelAddress ).getLabelFeatures();
                // Animations always get a new DC2Encoding, regardless of label features or the
                // compression flags checked for images.
                DataEncoding encoding = new DC2Encoding();
                try {
                    logger.warn( "%s: Animation image encoding is set to: %s", updateTask.getAddress(),
                                 encoding.toString() );
                    animationUpdateTask.prepareCompressedDrivingData( labelType, encoding );
                } catch ( SerializeException exc ) {
                    logger.error( "%s: Failed to prepare animation image", updateTask.getAddress() );
                    logger.logExceptionIfDebugEnabled( exc );
                }
            }
        }
    }

    /**
     * Handles at most one request per call, and an empty queue (null) is a no-op. Set and clear
     * requests both go through setRoamingTable, so roaming table listeners are notified either
     * way; unknown request types are logged and dropped.
     */
    public void processWebserviceRequests() {
        Object request = requestQueue.getRequest();
        if ( request != null ) {
            if ( request instanceof AddUpdateTasksRequest ) {
                AddUpdateTasksRequest addUpdateTaskRequest = (AddUpdateTasksRequest) request;
                addExternalUpdateTasks( addUpdateTaskRequest.getUpdateTasks() );
            } else if ( request instanceof RemoveUpdateTaskRequest ) {
                RemoveUpdateTaskRequest removeUpdateTaskRequest = (RemoveUpdateTaskRequest) request;
                removeUpdateTasks( removeUpdateTaskRequest.getTaskIds() );
            } else if ( request instanceof AbortUpdateTaskRequest ) {
                AbortUpdateTaskRequest abortUpdateTaskRequest = (AbortUpdateTaskRequest) request;
                abortUpdateTasks( abortUpdateTaskRequest.getTaskIds() );
            } else if ( request instanceof SetRoamingTableRequest ) {
                SetRoamingTableRequest setRoamingTableRequest = (SetRoamingTableRequest) request;
                setRoamingTable( setRoamingTableRequest.getRoamingTable() );
            } else if ( request instanceof ClearRoamingTableRequest ) {
                setRoamingTable( new DefaultInternalRoamingTable() );
            } else {
                logger.warn( "Ignoring unknown WebserviceExecutionRequest of type %s", request.getClass().getName() );
            }
        }
    }

    /**
     * Non-label addresses are ignored before storage is touched, so they never get a status entry.
     * Each accepted ping updates the label's status, and the resulting wakeup statistic goes to
     * every wakeup listener.
     */
    public void processPing( Address labelAddress, Ping ping, RxMetrics rxMetrics, ProtocolId protocolId ) {

        if ( !labelAddress.isLabel() ) {
            return;
        }

        WakeupStatistic wakeupStatistic = labelStatusStorage.processPing( labelAddress, ping, rxMetrics,
                                                                          protocolId );
        notifyReceivedWakeup( wakeupStatistic );
    }

    /**
     * Answers a join request unless one is already pending for the label. The join task accepts
     * the label only if the roaming table registers it: accepted labels get the table's used
     * channels, rejected ones an empty set. Storage then records the request, and the pending flag
     * it keeps is also checked by createRejoinsForAssignedLabels.
     */
    public void joinRequested( Address labelAddress, DateTime now ) {
        LabelStatusInfo labelStatusInfo = labelStatusStorage
                .getOrCreateLabelStatusInfo( labelAddress );
        if ( logger.isDebugEnabled() ) {
            logger.debug( "Join request from label: %s.", labelAddress.toString() );
        }
        if ( labelStatusInfo.isJoinPending() ) {
            logger.info( "Join already pending for label %s", labelAddress );
            return;
        }

        boolean accept = roamingTable.isLabelRegistered( labelAddress );
        Set<WirelessChannel> usedChannels = accept ? roamingTable
                .getUsedChannels()
                : Collections.<WirelessChannel> emptySet();
        UpdateTask updateTask = new JoinUpdateTask( labelAddress, accept, usedChannels, now );
        addUpdateTask( updateTask );
        labelStatusStorage.joinRequested( labelAddress, now );
        JoinRequest joinRequest = new JoinRequest( labelAddress, getAccessPointId(), now, JoinStatus.DISCOVERED );
        notifyReceivedJoinRequest( joinRequest );
    }

    /**
     * The accept flag only chooses ACCEPTED or REJECTED for listeners; storage records the commit
     * in the same way for both.
     */
    public void joinCommitted( Address labelAddress, DateTime now, boolean accept ) {
        logger.info( "Committed join request from %s", labelAddress );
        JoinStatus joinStatus = accept ? JoinStatus.ACCEPTED
                : JoinStatus.REJECTED;
        JoinRequest joinRequest = new JoinRequest( labelAddress, getAccessPointId(), now, joinStatus );
        notifyReceivedJoinRequest( joinRequest );
        labelStatusStorage.joinCommitted( labelAddress, now );
    }

    /**
     * Reports FAILED to listeners and lets storage record the failure; no retry is created here.
     */
    @Override
    public void joinFailed( Address labelAddress, DateTime now ) {
        logger.info( "Fail join request from %s", labelAddress );
        JoinRequest joinRequest = new JoinRequest( labelAddress, getAccessPointId(), now, JoinStatus.FAILED );
        notifyReceivedJoinRequest( joinRequest );
        labelStatusStorage.joinFailed( labelAddress );
    }

    /**
     * While a confirm is pending for the label, further events from it are dropped without
     * notifying listeners. Otherwise one confirm task is queued, storage records the event, and
     * listeners get a LabelEvent.
     */
    public void eventReceived( Address labelAddress, int type, int data,
                               DateTime now ) {
        LabelStatusInfo labelStatusInfo = labelStatusStorage
                .getOrCreateLabelStatusInfo( labelAddress );
        if ( labelStatusInfo.isEventConfirmPending() ) {
            logger.info( "Event confirm already pending for label %s", labelAddress );
            return;
        }

        EventConfirmUpdateTask updateTask = new EventConfirmUpdateTask( labelAddress, type );
        addUpdateTask( updateTask );
        labelStatusStorage.eventReceived( labelAddress );
        // A random UUID per event keeps two events with identical address, time, type and data
        // apart.
        LabelEvent labelEvent = new LabelEvent( UUID.randomUUID(),
                                                labelAddress, now, type, data );
        notifyReceivedLabelEvent( labelEvent );
    }

    /**
     * Listeners receive only the address on confirm, not the original event.
     */
    public void eventCommitted( Address labelAddress, DateTime now ) {
        logger.info( "Committed event from %s", labelAddress );
        labelStatusStorage.eventCommitted( labelAddress );
        notifyReceivedLabelEventConfirm( labelAddress );
    }

    /**
     * Only storage records the failure; listeners are not told.
     */
    public void eventFailed( Address labelAddress, DateTime now ) {
        logger.info( "Failed event from %s", labelAddress );
        labelStatusStorage.eventFailed( labelAddress );
    }

    /**
     * A committed set key marks the key as set (keyUnset false) and informs wakeup listeners
     * through updateLabelKeyStatus before storage records the commit.
     */
    public void setKeyCommitted( Address labelAddress, DateTime now ) {
        updateLabelKeyStatus( labelAddress, false, now );
        labelStatusStorage.setKeyCommitted( labelAddress, now );
    }

    /**
     * Only storage records the failure; listeners are not told.
     */
    public void setKeyFailed( Address labelAddress, DateTime now ) {
        logger.info( "Failed set key from %s", labelAddress );
        labelStatusStorage.setKeyFailed( labelAddress, now );
    }

    /**
     * Handles the outcome of every task the transmitter finished, and is also called by
     * queryUpdateTask for tasks rejected before sending. Internal tasks commit on success; on
     * failure they are retried through createRetry while retries remain, unless the error asks to
     * clear retries. External tasks take the new status and notify listeners unless already
     * canceled.
     */
    public void labelUpdateFinished( UpdateTask updateTask,
                                     UpdateTaskStatus status,
                                     UpdateError updateError,
                                     TransmissionStatistic transmissionStatistic,
                                     DateTime now ) {

        Address labelAddress = updateTask.getAddress();
        if ( updateTask instanceof InternalUpdateTask ) {
            InternalUpdateTask internalUpdateTask = (InternalUpdateTask) updateTask;
            if ( status.isSuccessful() ) {
                internalUpdateTask.taskCommitted( this, now );
            } else if ( internalUpdateTask.hasRetriesLeft() ) {
                // An error flagged isClearRetries ends the task even with retries left. Example: a
                // task with 2 retries left failing with such an error calls taskFailed instead of
                // queuing a retry.
                if ( ( ( updateError != null ) && updateError.isClearRetries() ) ) {
                    logger.info( "Failed task %s to label %s with status %s (error=%s, no retries)",
                                 internalUpdateTask.getClass().getSimpleName(), updateTask.getAddress(), status,
                                 updateError );
                    internalUpdateTask.taskFailed( this, now );
                } else {
                    logger.info( "Create retry for %s to label %s with status %s (error=%s, retriesLeft=%d)",
                                 internalUpdateTask.getClass().getSimpleName(), updateTask.getAddress(), status,
                                 updateError, internalUpdateTask.getRetriesLeft() );
                    // The retry is a new task object queued through addUpdateTask, so it competes
                    // in its slot's queue like any other task.
                    UpdateTask retryUpdateTask = internalUpdateTask.createRetry();
                    addUpdateTask( retryUpdateTask );
                }
            } else {
                logger.info( "Failed all retries for task %s to label %s with last status %s (error=%s)",
                             internalUpdateTask.getClass().getSimpleName(), updateTask.getAddress(), status, updateError );
                internalUpdateTask.taskFailed( this, now );
            }
        } else if ( updateTask instanceof ExternalUpdateTask ) {
            // A successful unlock marks the label's key as unset and informs wakeup listeners
            // before the task status is updated.
            if ( updateTask instanceof UnlockLabelUpdateTask && status.isSuccessful() ) {
                updateLabelKeyStatus( labelAddress, true, now );
            }
            ExternalUpdateTask externalUpdateTask = (ExternalUpdateTask) updateTask;
            // A canceled task keeps its CANCELED status; a late result from the radio does not
            // overwrite it.
            if ( !externalUpdateTask.isCanceled() ) {
                externalUpdateTask.changeStatus( status, updateError,
                                                 transmissionStatistic );
                notifyUpdateTaskChanged( externalUpdateTask );
            }
        }
    }

    /**
     * Roaming table entries take precedence; only when the table returns null is the type derived
     * from the hardware address, so a label missing from the table still gets a type.
     */
    @Override
    public LabelType getLabelType( Address labelAddress ) {
        LabelType labelType = roamingTable.getLabelType( labelAddress );
        if ( labelType == null ) {
            labelType = labelTypeMapping.getTypeForLabelId( labelAddress.getHardwareAddress() );
        }
        return labelType;
    }

    /**
     * May be null when no firmware image could be loaded.
     */
    public Firmware getFirmware() {
        return transmitterFirmware;
    }

    /**
     * False when no firmware was loaded; otherwise true only when the loaded image's version is
     * newer than the given one.
     */
    public boolean isNewFirmwareAvailable( Version currentFirmwareVersion ) {
        return (transmitterFirmware != null) ?

        transmitterFirmware.getVersion().isNewer( currentFirmwareVersion ) : false;
    }

    /**
     * Reports the version kept in runtime configuration, which is what setFirmwareVersion last
     * stored, not the version of the loaded firmware file.
     */
    @Override
    public Version getFirmwareVersion() {
        return runtimeConfiguration.getFirmwareVersion();
    }

    /**
     * Stores into runtime configuration, which getFirmwareVersion reads back.
     */
    public void setFirmwareVersion( Version firmwareVersion ) {
        runtimeConfiguration.setFirmwareVersion( firmwareVersion );
    }

    public Version getSoftwareVersion() {
        return runtimeConfiguration.getInfo().getVersion();
    }

    /**
     * Read from the system attributes on each call rather than cached.
     */
    @Override
    public int getAccessPointId() {
        return systemAttributes.getId();
    }

    /**
     * Each task is queued and announced individually, then a single tasksAdded notification covers
     * the whole batch, even an empty one.
     */
    private void addExternalUpdateTasks( Collection<? extends ExternalUpdateTask> updateTasks ) {
        for ( ExternalUpdateTask updateTask : updateTasks ) {
            addExternalUpdateTask( updateTask );
        }
        notifyTasksAdded();
    }

    private void addExternalUpdateTask( ExternalUpdateTask updateTask ) {
        addUpdateTask( updateTask );
        notifyUpdateTaskAdded( updateTask );
    }

    /**
     * Every task, internal or external, enters the queue here. The slot comes from the label
     * address, and the label's features are passed along with the task; a status entry is created
     * for the label if it has none.
     */
    private void addUpdateTask( UpdateTask updateTask ) {
        Address labelAddress = updateTask.getAddress();

        int slotId = labelAddress.getSlot();

        LabelFeatures labelFeatures = labelStatusStorage.getOrCreateLabelStatusInfo( labelAddress ).getLabelFeatures();

        if ( logger.isDebugEnabled() ) {
            logger.debug( "Adding %s to label with %s with features %s", updateTask.getClass().getSimpleName(),
                          labelAddress, labelFeatures );
        }

        waitingUpdateTasks.addUpdateTask( slotId, updateTask, labelFeatures );
    }

    /**
     * Replaces the whole table with one volatile write and notifies listeners, even when an equal
     * table is set again.
     */
    private void setRoamingTable( InternalRoamingTable roamingTable ) {
        this.roamingTable = roamingTable;
        notifyRoamingTableChanged( roamingTable );
    }

    /**
     * Takes the next data task for the slot and priority from the queue, using the current sync
     * profile, then filters it through queryUpdateTask; null means nothing to send now.
     */
    public DataUpdateTask queryDataUpdateTask( SlotId slotId, TaskPriority priority, DateTime now ) {
        DataUpdateTask updateTask = waitingUpdateTasks.queryDataUpdateTask( slotId, priority,
                                                                            roamingTable.getSyncProfile() );
        return queryUpdateTask( updateTask, now );
    }

    /**
     * Same as queryDataUpdateTask for command tasks; blockedLabelAddress is handed to the queue
     * along with slot and priority.
     */
    public CommandUpdateTask queryCommandUpdateTask( SlotId slotId, TaskPriority priority,
                                                     Address blockedLabelAddress, DateTime now ) {
        CommandUpdateTask updateTask = waitingUpdateTasks.queryCommandUpdateTask( slotId, priority,
                                                                                  blockedLabelAddress,
                                                                                  roamingTable.getSyncProfile() );
        return queryUpdateTask( updateTask, now );
    }

    /**
     * Last check before a task goes to the transmitter. Finished external tasks are discarded,
     * logged at info if canceled and at error otherwise. External tasks for a label with an unset
     * key while encryption is required, and any task needing registration for an unregistered
     * label unless the table accepts all labels, are finished with an error through
     * labelUpdateFinished. In every such case the caller gets null.
     */
    private <T extends UpdateTask> T queryUpdateTask( T updateTask, DateTime now ) {
        if ( updateTask == null ) {
            return null;
        }
        if ( updateTask instanceof ExternalUpdateTask ) {
            ExternalUpdateTask externalUpdateTask = (ExternalUpdateTask) updateTask;
            if ( externalUpdateTask.isFinished() ) {
                if ( externalUpdateTask.isCanceled() ) {
                    logger.info( "Update task %s to label %s was canceled", externalUpdateTask.getTaskId(),
                                 externalUpdateTask.getAddress() );
                } else {
                    logger.error( "Update task %s to label %s has unexpected status %s",
                                  externalUpdateTask.getTaskId(), externalUpdateTask.getAddress(),
                                  externalUpdateTask.getStatus() );
                }
                return null;
            }
            // The key-state check applies only to external tasks and only while the roaming table
            // requires encryption.
            if ( roamingTable.isEncryptionRequired() ) {
                LabelStatusInfo labelStatusInfo = labelStatusStorage
                        .getOrCreateLabelStatusInfo( updateTask.getAddress() );
                if ( labelStatusInfo.isKeyUnset() ) {
                    // The task ends with ERROR and an authentication-failure code; through
                    // labelUpdateFinished an external task takes this status and listeners are
                    // notified.
                    TransmissionStatistic transmissionStatistic = TransmissionStatistic.timeOnly( 59 );
                    labelUpdateFinished( updateTask, UpdateTaskStatus.ERROR,
                                         UpdateError.ERROR_CODE_AUTHENTICATION_FAILED, transmissionStatistic, now );
                    return null;
                }
            }
        }

        // If the label is not registered and registration is required for the given update task
        if ( updateTask.isRegistrationRequired() && !roamingTable.isAcceptAllLabels() ) {
            if ( !roamingTable.isLabelRegistered( updateTask.getAddress() ) ) {
                TransmissionStatistic transmissionStatistic = TransmissionStatistic.timeOnly( 59 );
                labelUpdateFinished( updateTask, UpdateTaskStatus.ERROR, UpdateError.ERROR_CODE_UNREGISTERED,
                                     transmissionStatistic, now );
                return null;
            }
        }
        return updateTask;
    }

    /**
     * Resolves ids through updateTaskListener, so registerAccessPointUpdateTaskListener must have
     * been called. Null entries in the returned list are logged and skipped by removeUpdateTask.
     */
    private void removeUpdateTasks( Collection<UUID> taskIds ) {
        List<ExternalUpdateTask> updateTasks = updateTaskListener.getUpdateTasks( taskIds );
        logger.info( "Removing %d tasks", updateTasks.size() );
        for ( ExternalUpdateTask updateTask : updateTasks ) {
            removeUpdateTask( updateTask );
        }
    }

    /**
     * Removal is only a notification: a finished task is passed to updateTaskRemoved listeners,
     * and a task still waiting or running is refused and left as it is.
     */
    private void removeUpdateTask( ExternalUpdateTask updateTask ) {
        if ( updateTask != null ) {
            if ( updateTask.isFinished() ) {
                logger.info( "Removing update task %s in status %s", updateTask
                        .getTaskId(), updateTask.getStatus() );
                notifyUpdateTaskRemoved( updateTask );
            } else {
                logger.info( "Failed to remove update task %s in status %s", updateTask
                        .getTaskId(), updateTask.getStatus() );
            }
        } else {
            logger.info( "Failed to remove update task: Task not found" );
        }
    }

    /**
     * Resolves ids the same way as removeUpdateTasks and tries to abort each returned task.
     */
    private void abortUpdateTasks( Collection<UUID> taskIds ) {
        List<ExternalUpdateTask> updateTasks = updateTaskListener
                .getUpdateTasks( taskIds );
        logger.info( "Aborting %d tasks", updateTasks.size() );
        for ( ExternalUpdateTask updateTask : updateTasks ) {
            abortUpdateTask( updateTask );
        }
    }

    /**
     * Only waiting tasks can be canceled. queryUpdateTask later discards finished tasks, logging
     * canceled ones, and labelUpdateFinished leaves canceled external tasks unchanged.
     */
    private void abortUpdateTask( ExternalUpdateTask updateTask ) {
        if ( updateTask.isWaiting() ) {
            logger.info( "Aborting update task %s", updateTask.getTaskId() );
            updateTask.changeStatus( UpdateTaskStatus.CANCELED, null );
            notifyUpdateTaskChanged( updateTask );
        } else {
            logger.info( "Failed to abort update task %s in status %s", updateTask.getTaskId(), updateTask.getStatus() );
        }
    }

    /**
     * Only logs; listeners, queue and firmware are left as they are.
     */
    public void shutdown() {
        logger.info("Access point terminated");
    }

    /**
     * Registrations are not deduplicated: adding the same listener twice makes it receive each
     * notification twice, and remove takes out one occurrence. The same holds for all register
     * methods below.
     */
    public void registerWakeupListener( WakeupListener listener ) {
        wakeupListeners.add( listener );
    }

    public void unregisterWakeupListener( WakeupListener listener ) {
        wakeupListeners.remove( listener );
    }

    @Override
    public void registerLabelEventListener( LabelEventListener listener ) {
        labelEventListeners.add( listener );
    }

    @Override
    public void unregisterLabelEventListener( LabelEventListener listener ) {
        labelEventListeners.remove( listener );
    }

    public void registerUpdateTaskListener( UpdateTaskListener listener ) {
        updateTaskListeners.add( listener );
    }

    public void unregisterUpdateTaskListener( UpdateTaskListener listener ) {
        updateTaskListeners.remove( listener );
    }

    @Override
    public void registerRoamingTableListener( RoamingTableListener listener ) {
        roamingTableListeners.add( listener );
    }

    @Override
    public void unregisterRoamingTableListener( RoamingTableListener listener ) {
        roamingTableListeners.remove( listener );
    }

    @Override
    public void registerAccessPointEventListener( AccessPointEventListener listener ) {
        accessPointEventListener.add( listener );
    }

    @Override
    public void unregisterAccessPointEventListener( AccessPointEventListener listener ) {
        accessPointEventListener.remove( listener );
    }

    /**
     * Listener exceptions are not caught, so a throwing listener stops delivery to the rest and
     * propagates to the caller; the same holds for every notify method below.
     */
    public void notifyReceivedWakeup( WakeupStatistic wakeupStatistic ) {
        for ( WakeupListener listener : wakeupListeners ) {
            listener.receivedWakeup( wakeupStatistic );
        }
    }

    /**
     * Join notifications use the wakeup listener list, so anyone registered for wakeups also
     * receives join requests, rejoins, commits and failures.
     */
    public void notifyReceivedJoinRequest( JoinRequest joinRequest ) {
        for ( WakeupListener listener : wakeupListeners ) {
            listener.receivedJoinRequest( joinRequest );
        }
    }

    private void notifyReceivedLabelEvent( LabelEvent labelEvent ) {
        for ( LabelEventListener listener : labelEventListeners ) {
            listener.receivedLabelEvent( labelEvent );
        }
    }

    private void notifyReceivedLabelEventConfirm( Address labelAddress ) {
        for ( LabelEventListener listener : labelEventListeners ) {
            listener.receivedEventConfirm( labelAddress );
        }
    }

    private void notifyUpdateTaskAdded( ExternalUpdateTask updateTask ) {
        for ( UpdateTaskListener listener : updateTaskListeners ) {
            listener.updateTaskAdded( updateTask );
        }
    }

    private void notifyUpdateTaskChanged( ExternalUpdateTask updateTask ) {
        for ( UpdateTaskListener listener : updateTaskListeners ) {
            listener.updateTaskChanged( updateTask );
        }
    }

    private void notifyUpdateTaskRemoved( ExternalUpdateTask updateTask ) {
        for ( UpdateTaskListener listener : updateTaskListeners ) {
            listener.updateTaskRemoved( updateTask );
        }
    }

    private void notifyRoamingTableChanged( InternalRoamingTable roamingTable ) {
        for ( RoamingTableListener listener : roamingTableListeners ) {
            listener.roamingTableChanged( roamingTable );
        }
    }

    private void notifyTasksAdded() {
        for ( AccessPointEventListener listener : accessPointEventListener ) {
            listener.tasksAdded();
        }
    }

    private void notifyProblemDetected( AccessPointProblem problem ) {
        for ( AccessPointEventListener listener : accessPointEventListener ) {
            listener.problemDetected( problem );
        }
    }

    private void notifyUartError() {
        for ( AccessPointEventListener listener : accessPointEventListener ) {
            listener.uartError();
        }
    }

    /**
     * Unlike the notify loops, each task runs in its own try block, so a throwing task is logged
     * and the remaining tasks still run.
     */
    public void performPeriodicTasks( SlotId slotId, DateTime now ) {
        for ( AccessPointProcessingTask task : processingTasks ) {
            try {
                task.run( slotId, now );
            } catch ( Exception exc ) {
                logger.error( exc.getMessage() );
                logger.logExceptionIfDebugEnabled( exc );
            }
        }
    }

    /**
     * Only a valid table can time out, and an expired one is replaced by an empty default table.
     * slotTimerTick does not call this, so the caller decides how often the check runs.
     */
    public void timeoutRoamingTable( DateTime now ) {
        if ( roamingTable.isValid() && roamingTable.isTimedOut( now ) ) {
            logger.info( "Roaming table from %s timed out.", roamingTable.getRemoteHostAddress() );
            setRoamingTable( new DefaultInternalRoamingTable() );
        }
    }

    private void addProcessingTask( AccessPointProcessingTask task ) {
        processingTasks.add( task );
    }

    /**
     * Storage returns the label's updated wakeup statistic, which is pushed to wakeup listeners so
     * they see the key state change.
     */
    private void updateLabelKeyStatus( Address labelAddress, boolean keyUnset,
                                       DateTime now ) {
        logger.info( "Setting keyUnset for label %s to %b", labelAddress, keyUnset );
        WakeupStatistic wakeupStatistic = labelStatusStorage.markKeyUnset( labelAddress, keyUnset );
        notifyReceivedWakeup( wakeupStatistic );
    }

    // Create a ping for given labels of the same slot
    private void createPingsForAssignedLabels( Iterable<Address> labelsInCurrentSlot, DateTime now ) {
        // A ping is scheduled only if none is pending, the last ping reply is at least the roaming
        // table's ping interval old, and the last ping request is at least
        // PING_TRY_INTERVAL_IN_MINUTES old. Example: interval 30, reply 45 minutes ago, request 4
        // minutes ago: skipped; six minutes later a ping is queued and storage records the request
        // time.
        for ( Address labelAddress : labelsInCurrentSlot ) {
            LabelStatusInfo labelStatusInfo = labelStatusStorage
                    .getOrCreateLabelStatusInfo( labelAddress );
            if ( !labelStatusInfo.isPingPending() ) {
                if ( labelStatusInfo.getMinutesSinceLastPingReply( now )
                        .getMinutes() >= roamingTable
                        .getPingIntervalInMinutes() ) {
                    if ( labelStatusInfo.getMinutesSinceLastPingRequest( now )
                            .getMinutes() >= PING_TRY_INTERVAL_IN_MINUTES ) {
                        logger.info( "Scheduling ping on label %s", labelAddress );
                        UpdateTask updateTask = new InternalPingUpdateTask( labelAddress );
                        addUpdateTask( updateTask );
                        labelStatusStorage.pingRequestScheduled( labelAddress, now );
                    }
                }
            }
        }
    }

    // Create a rejoin request for given label of the same slot
    private void createRejoinsForAssignedLabels( Iterable<Address> labelsInCurrentSlot, DateTime now ) {
        // Channels are read once for all labels of this tick.
        Set<WirelessChannel> usedChannels = roamingTable
                .getUsedChannels();
        for ( Address labelAddress : labelsInCurrentSlot ) {
            LabelStatusInfo labelStatusInfo = labelStatusStorage
                    .getOrCreateLabelStatusInfo( labelAddress );
            // Rejoins use each label's own join interval from its features rather than a
            // table-wide value.
            int joinIntervalInMinutes = labelStatusInfo.getLabelFeatures()
                    .getJoinIntervalInMinutes();

            // A rejoin is scheduled when no join is pending, the last join commit is at least the
            // label's join interval old, and the last join request at least
            // JOIN_TRY_INTERVAL_IN_MINUTES old. Example: join interval 60, commit 70 minutes ago,
            // request 12 minutes ago: a join task is queued and listeners get REJOINED.
            if ( !labelStatusInfo.isJoinPending() ) {
                if ( labelStatusInfo.getMinutesSinceLastJoinCommit( now )
                        .getMinutes() >= joinIntervalInMinutes ) {
                    if ( labelStatusInfo.getMinutesSinceLastJoinRequest( now )
                            .getMinutes() >= JOIN_TRY_INTERVAL_IN_MINUTES ) {
                        logger.info( "Scheduling rejoin on label %s", labelAddress );
                        // Rejoins always accept the label, unlike joinRequested, which checks
                        // registration first.
                        UpdateTask updateTask = new JoinUpdateTask( labelAddress, true, usedChannels, now );
                        addUpdateTask( updateTask );
                        labelStatusStorage.joinRequested( labelAddress, now );

                        JoinRequest joinRequest = new JoinRequest( labelAddress, getAccessPointId(), now, JoinStatus.REJOINED );
                        notifyReceivedJoinRequest( joinRequest );
                    }
                }
            }
        }
    }

    // Create a set key request for an assigned label of the same slot
    private void createSetKeysForAssignedLabels( Iterable<Address> labelsInCurrentSlot, DateTime now ) {
        // A set-key task is scheduled when the table has a non-empty network key and a PIN for the
        // label, the label supports security, its wakeup statistic says it can receive a key, and
        // the last set key is at least SET_KEY_TRY_INTERVAL_IN_MINUTES old.
        for ( Address labelAddress : labelsInCurrentSlot ) {
            LabelStatusInfo labelStatusInfo = labelStatusStorage.getOrCreateLabelStatusInfo( labelAddress );

            // Skip labels with a pending set key request.
            if ( !labelStatusInfo.isSetKeyPending() ) {
                WakeupStatistic wakeupStatistic = labelStatusInfo.getWakeupStatistic();
                LabelFeatures labelFeatures = labelStatusInfo.getLabelFeatures();
                // Logged for every label of the slot on every tick, including labels that end up
                // not scheduled.
                logger.info( "Checking security status for label %s: " + "securitySupported=%b; keyUnset=%b; keysNotProgrammed=%b; hasPin=%b; hasNetworkKey=%b", labelAddress, labelFeatures.isSecuritySupported(), wakeupStatistic
                                     .isKeyUnset(), wakeupStatistic
                                     .areKeysNotProgrammed(), roamingTable
                                     .hasPin( labelAddress ), roamingTable
                                     .hasKey() );

                // Check if we have a key and pin
                Key key = roamingTable.getKey();
                Pin pin = roamingTable.getPin( labelAddress );
                // A missing key, an empty key or a missing PIN each disable set key for this
                // label.
                boolean validSecurityConfiguration = ( key != null ) && !key
                        .isEmptyKey() && ( pin != null );

                // Try to establish Network Key / Pin
                if ( validSecurityConfiguration && labelFeatures
                        .isSecuritySupported() && wakeupStatistic
                        .canReceiveKey() && ( labelStatusInfo
                        .getMinutesSinceLastSetKey( now ).getMinutes() >= SET_KEY_TRY_INTERVAL_IN_MINUTES ) ) {

                    logger.info( "Scheduling set key on label %s", labelAddress );
                    // Derived from the current table's network key and the label address, the same
                    // derivation getKeyForUpdateTask uses later for image, firmware and aux page
                    // tasks.
                    Key communicationKey = getCommunicationKey( labelAddress );
                    UpdateTask updateTask = new SetKeyUpdateTask( labelAddress, pin, communicationKey );
                    addUpdateTask( updateTask );
                    // Storage records the scheduling for this label.
                    labelStatusStorage.setKeyScheduled( labelAddress );
                }
            }
        }
    }

    /**
     * Loads the transmitter firmware image from file.
     * <p/>
     * It first loads the uploaded image file and tries to use this as transmitter firmware. If this is not possible, it tries to load the
     * default image file. The uploaded image file is deleted after reading, whether it has been loaded successfully or not.
     *
     * @param firmwareFile
     *            the default image file from where the firmware image is read.
     * @return the transmitter firmware read from image file or <code>null</code> when processing the image file failed.
     */
    private Firmware loadFirmware( String firmwareFile ) throws InitializationException {
        // The finally block deletes the uploaded file after a successful load as well as after a
        // failure, so an upload is used for at most one construction.
        File uploadedFirmware = new File( UPLOADED_FIRMWARE_NAME );
        if ( uploadedFirmware.exists() ) {
            try {
                Firmware firmware = loadFirmwareWithName( UPLOADED_FIRMWARE_NAME );
                // Rebuilt from its image with true as the second constructor argument, while the
                // default path returns the loaded object as it is.
                firmware = new Firmware( firmware.getFirmwareImage(), true );
                return firmware;
            } catch ( IOException exc ) {
                logger.warn( "Failed to read custom transmitter firmware image file" );
            } catch ( SerializeException exc ) {
                logger.warn( "Failed to parse custom transmitter firmware image file" );
            } finally {
                FileUtils.deleteQuietly( uploadedFirmware );
            }
        }
        // Reached when there was no upload or it could not be read or parsed; an
        // InitializationException from the upload is not caught and skips this fallback.
        return loadDefaultFirmware( firmwareFile );
    }

    /**
     * Loads the default transmitter firmware image from file.
     *
     * @return the default transmitter firmware read from image file or <code>null</code> when processing the image file failed.
     */
    private Firmware loadDefaultFirmware( String firmwareFile ) throws InitializationException {
        // Read and parse errors yield null, but an InitializationException still propagates to the
        // constructor.
        try {
            Firmware defaultFirmware = loadFirmwareWithName( firmwareFile );
            // The force update flag is only logged here; the firmware is returned either way.
            if ( defaultFirmware.getForceUpdateFlag() ) {
                logger.warn( "Default firmware with force update flag found" );
            }
            return defaultFirmware;
        } catch ( IOException exc ) {
            logger.warn( "Failed to read default transmitter firmware image file" );
        } catch ( SerializeException exc ) {
            logger.warn( "Failed to parse default transmitter firmware image file" );
        }

        return null;
    }

    /**
     * Loads the transmitter firmware image from the named file.
     *
     * @param firmwareName
     *            the file name of the firmware image
     * @return the transmitter firmware read from the named file
     * @throws InitializationException
     *             if this firmware file cannot be used because of any reason
     * @throws SerializeException
     *             if the content of the firmware image file cannot be parsed
     * @throws IOException
     *             if the content of the firmware image file cannot be read
     */
    private Firmware loadFirmwareWithName( String firmwareName ) throws InitializationException, SerializeException, IOException {
        // A new loader per call; no loader state is kept between the uploaded and default
        // attempts.
        FirmwareLoader firmwareLoader = new FirmwareLoader();
        return firmwareLoader.loadFirmware( firmwareName );
    }

    /**
     * Only storage records the failure; listeners are not notified.
     */
    @Override
    public void pingFailed(Address labelAddress, DateTime now) {
        labelStatusStorage.pingFailed(labelAddress);
    }

    public boolean isInitiallyOffline() {
        return initiallyOffline;
    }

    /**
     * Sets the lookup used by remove and abort requests and also adds it as an ordinary update
     * task listener; a second call replaces the lookup but leaves the earlier listener registered.
     */
    public void registerAccessPointUpdateTaskListener( AccessPointUpdateTasksListener updateTasksListener ) {
        updateTaskListener = updateTasksListener;
        registerUpdateTaskListener( updateTasksListener );
    }

    /**
     * With improved settings on, the payload size comes from the label's features and the window
     * is the smaller of the configured and label-supported windows. Example: configured window 8,
     * label maximum 4 and payload 60 from features give (60, 4); with the flag off both values
     * come from the wireless configuration.
     */
    public TransmissionSettings getTransmissionSettings( Address labelAddress ) {
        WirelessConfiguration wirelessConfiguration = configurationManager.getWirelessConfiguration();
        if ( useImprovedTransmissionSettings ) {
            TransmissionSettings improvedTransmissionSettings = labelStatusStorage
                    .getOrCreateLabelStatusInfo( labelAddress ).getLabelFeatures()
                    .getTransmissionSettings();
            return new TransmissionSettings( improvedTransmissionSettings.getMaxPayloadSize(), Math.min( wirelessConfiguration.getWindowSize(),
                                                                                                         improvedTransmissionSettings.getMaxWindowSize() ) );
        } else {
            return new TransmissionSettings( wirelessConfiguration.getPayloadSize(), wirelessConfiguration.getWindowSize() );
        }
    }

    /**
     * Creates a status entry for an unknown address as a side effect.
     */
    public LabelFeatures getLabelFeatures( Address labelAddress ) {
        return labelStatusStorage.getOrCreateLabelStatusInfo( labelAddress ).getLabelFeatures();
    }
}
