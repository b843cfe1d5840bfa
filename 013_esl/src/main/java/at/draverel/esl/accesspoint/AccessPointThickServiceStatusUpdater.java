/*
 * Builds the service status of an access point that keeps its own roaming table, task counters and
 * UART error count, fed by listener callbacks for tasks, roaming tables, problems and connection
 * changes. Callbacks arrive on several threads, so state is split by guard. This object's monitor
 * guards the counters, a separate lock guards the LANCOM info and the roaming table is a volatile
 * reference. Newly registered labels wait in an atomic reference until
 * updateRegisteredLabelsDocument sorts and publishes them. createServiceStatus snapshots the
 * counters, adds common, roaming and JVM properties and problems, and appends transmitter details
 * in UDP mode or for LANCOM devices.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.UpdateTaskQueueListener;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.core.accesspoint.AccessPointTypeMapping;
import at.draverel.esl.processing.ConnectionStatusListener;
import at.draverel.esl.roaming.InternalRoamingTable;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.xml.sax.RoamingTableSAXXMLSerializer;
import at.draverel.toolkit.ConversionUtils;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.lancom.LancomInfo;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.xml.SerializeException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.entity.ContentProducer;
import org.joda.time.DateTime;

public class AccessPointThickServiceStatusUpdater extends AccessPointBaseServiceStatusUpdater implements UpdateTaskListener, UpdateTaskQueueListener,
        RoamingTableListener, AccessPointEventListener, ConnectionStatusListener {

    /**
     * UDP mode always adds transmitter details and makes this class's thin AP 2.0 override add
     * nothing. OTHER adds transmitter details only for LANCOM devices.
     */
    public enum Mode {UDP, OTHER}

    private static final ESLLogger logger = ESLLogger.getLogger(AccessPointThickServiceStatusUpdater.class);

    /**
     * Replaced as a whole by roamingTableChanged and starts as an empty default table. Being
     * volatile, it lets status building on another thread see the newest table without locking.
     */
    private volatile InternalRoamingTable roamingTable;
    /**
     * Holds labels not yet passed to the content producer; null means nothing new since the last
     * publish.
     */
    private AtomicReference<Set<Address>> newRegisteredLabels;
    /**
     * Counts tasks added to the request queue minus removed tasks. Like the other counters, it
     * changes only under this object's monitor once construction ends.
     */
    private int updateTaskCount;
    private int waitingUpdateTasksCount;
    /**
     * The tasks currently included in waitingUpdateTasksCount, guarded by this object.
     */
    private final Set<ExternalUpdateTask> waitingUpdateTasks =
            Collections.newSetFromMap(new IdentityHashMap<ExternalUpdateTask, Boolean>());
    /**
     * Sum of the sizes of counted tasks: each task adds its size when added and subtracts it when
     * removed.
     */
    private int updateTaskTotalSize;
    /**
     * Only counts up and is reported as uart-errors.
     */
    private int uartErrors;

    private final RoamingTableSAXXMLSerializer xmlRoamingTable;
    private final RegisteredLabelsContentProducer registeredLabelsContentProducer;

    private final Mode mode;
    private LancomInfo lancomInfo;
    /**
     * Guards lancomInfo only, apart from the monitor that guards the counters, so LANCOM updates
     * never wait on task callbacks.
     */
    private final Object lock = new Object();
    /**
     * True when the system id maps to the LANCOM type; fixed at construction.
     */
    private final boolean isTcpLancom;

    /**
     * Mode, the table and the counters must be set before updateServiceStatusDocument, because
     * building the status reads them. The table's labels are then queued, so the first
     * updateRegisteredLabelsDocument call publishes them.
     */
    public AccessPointThickServiceStatusUpdater(AccessPointConfigurationManager configurationManager, AccessPointSystemAttributes systemAttributes,
                                                AccessPointRuntimeConfiguration runtimeConfiguration, ConnectionStatus initialStatus,
                                                Mode mode, ThinAPVisibilityContext thinAPContext) throws InitializationException {
        super(configurationManager, systemAttributes, runtimeConfiguration, thinAPContext, initialStatus);
        updateTaskCount = 0;
        waitingUpdateTasksCount = 0;
        updateTaskTotalSize = 0;
        uartErrors = 0;
        roamingTable = new DefaultInternalRoamingTable();
        newRegisteredLabels = new AtomicReference<Set<Address>>();
        this.mode = mode;
        this.isTcpLancom = AccessPointTypeMapping.getType(systemAttributes.getId()) == AccessPointType.LANCOM;
        connectionStatus = initialStatus;

        xmlRoamingTable = new RoamingTableSAXXMLSerializer();
        registeredLabelsContentProducer = new RegisteredLabelsContentProducer();

        updateServiceStatusDocument(DateTime.now());
        setNewRegisteredLabels(roamingTable.getRegisteredLabels());
    }

    /**
     * Uses full thin AP visibility and OTHER mode, so transmitter details appear only for LANCOM
     * devices.
     */
    public AccessPointThickServiceStatusUpdater(AccessPointConfigurationManager configurationManager, AccessPointSystemAttributes systemAttributes,
                                                AccessPointRuntimeConfiguration runtimeConfiguration, ConnectionStatus initialStatus) throws InitializationException {
        super(configurationManager, systemAttributes, runtimeConfiguration, ThinAPVisibilityContext.createFullContext(), initialStatus);
        updateTaskCount = 0;
        waitingUpdateTasksCount = 0;
        updateTaskTotalSize = 0;
        uartErrors = 0;
        roamingTable = new DefaultInternalRoamingTable();
        newRegisteredLabels = new AtomicReference<Set<Address>>();
        this.mode = Mode.OTHER;
        this.isTcpLancom = AccessPointTypeMapping.getType(systemAttributes.getId()) == AccessPointType.LANCOM;
        connectionStatus = initialStatus;

        xmlRoamingTable = new RoamingTableSAXXMLSerializer();
        registeredLabelsContentProducer = new RegisteredLabelsContentProducer();

        updateServiceStatusDocument(DateTime.now());
        setNewRegisteredLabels(roamingTable.getRegisteredLabels());
    }

    /* update task queue listener (multithreaded access) */
    public synchronized void updateTaskAdded(ExternalUpdateTask updateTask) {
        // Only waiting tasks are counted. The identity set turns a second add of the same instance
        // into a no-op, so one task adds at most one to the count.
        if (updateTask.isWaiting()) {
            if (waitingUpdateTasks.add(updateTask)) {
                waitingUpdateTasksCount++;
            }
        } else {
            logger.warn("Added task %s with non-waiting status %s", updateTask.getTaskId(), updateTask.getStatus());
        }
    }

    /* update task listener (multithreaded access) */
    public synchronized void updateTaskChanged(ExternalUpdateTask updateTask) {
        // Decrements once when a task counted as waiting finishes, so the counter tracks the
        // waiting tasks.
        if (updateTask.isFinished() && waitingUpdateTasks.remove(updateTask)) {
            waitingUpdateTasksCount--;
        }
    }

    /* update task listener (multithreaded access)
     */
    public synchronized void updateTaskRemoved(ExternalUpdateTask updateTask) {
        // Undoes updateTasksAddedToRequestQueue for one task. For example, tasks of 300 and 200
        // bytes give a count of 2 and a size of 500; removing the 300-byte one leaves 1 and 200.
        updateTaskCount--;
        updateTaskTotalSize -= updateTask.getSize();
        waitingUpdateTasks.remove(updateTask);
    }

    /**
     * update task request listener
     */
    public void tasksAdded() {
    }

    /**
     * uart listener (multithreaded access)
     */
    public synchronized void uartError() {
        uartErrors++;
    }

    public void problemDetected(AccessPointProblem problem) {
        // Keeps the time of the latest report per problem, so a repeat report overwrites the
        // earlier time.
        problems.put(problem, DateTime.now());
    }

    /* roaming table listener */
    public void roamingTableChanged(InternalRoamingTable roamingTable) {
        // The new table is swapped in before its labels are queued, so a status built afterwards
        // matches the labels published next.
        this.roamingTable = roamingTable;
        setNewRegisteredLabels(roamingTable.getRegisteredLabels());
        logger.info("Updated roaming table received from %s. Number of registered labels %d and valid for %d minutes.",
                roamingTable.getRemoteHostAddress(),
                roamingTable.getRegisteredLabelsCount(),
                roamingTable.getValidTimeInMinutes());
    }

    /**
     * stores the registered labels immediately, but postpones sorting and
     * passing them to the content producer until updateRegisteredLabelsDocument
     * is called
     */
    private void setNewRegisteredLabels(Set<Address> registeredLabels) {
        // A second call before publishing replaces the first set, so only the newest set is ever
        // sorted.
        newRegisteredLabels.set(registeredLabels);
    }

    public void updateRegisteredLabelsDocument() {
        // getAndSet(null) claims the pending set atomically. Two concurrent callers can never both
        // publish it, and a set queued during sorting waits for the next call.
        Set<Address> newRegistered = newRegisteredLabels.getAndSet(null);
        if (newRegistered != null) {
            // Sorts a copy by the natural order of Address, leaving the given set as it was.
            ArrayList<Address> temp = new ArrayList<Address>(newRegistered);
            Collections.sort(temp);
            registeredLabelsContentProducer.updateRegisteredLabels(temp);
        }
    }

    public InternalRoamingTable parseRoamingTable(InputStream inputStream, String remoteHostName, String remoteHostAddress) throws SerializeException {
        // Parses with the legacy label type mapping and wraps the result with this access point's
        // id and the sender's name and address. It does not install the table; roamingTableChanged
        // does that.
        RoamingTable roamingTable = xmlRoamingTable.parseXML(inputStream, new LegacyLabelTypeMapping());
        return new DefaultInternalRoamingTable(roamingTable, systemAttributes.getId(), remoteHostName, remoteHostAddress);
    }

    @Override
    public EnvironmentProperties getEnvironmentProperties() {
        return envPropertiesHolder.get();
    }

    /**
     * access point connection status listener
     */
    public void connectionStatusChanged(ConnectionStatus status) {
        // Only stores the status; no document is rebuilt here.
        this.connectionStatus = status;
    }

    public void protocolTLSStatusChanged(boolean protocolTLSUsed) {
        this.protocolTLSEnabled = protocolTLSUsed;
    }

    public ContentProducer getRegisteredLabelsContentProducer(String stylesheet) {
        // The stylesheet is set on the single shared producer, so the latest caller's stylesheet
        // applies for every holder of it.
        registeredLabelsContentProducer.setStylesheet(stylesheet);
        return registeredLabelsContentProducer;
    }

    @Override
    protected void updateServiceStatusDocument(DateTime now) {
        // The XML is made from the same object just stored, so the status and its document
        // describe one snapshot.
        this.serviceStatus = createServiceStatus(now);
        this.serviceStatusDocument = xmlServiceStatus.toXML(serviceStatus);
    }

    private ServiceStatus createInnerServiceStatus(DateTime now) {
        ServiceStatus serviceStatus = new ServiceStatus("Access Point");
        EnvironmentProperties envProperties = envPropertiesHolder.get();
        WirelessChannel channel = configurationManager.getWirelessConfiguration().getChannel();

        // These locals shadow the fields and are filled in one synchronized block. The four values
        // then come from a single moment, never, say, a task count that includes a task whose size
        // is not yet added.
        int waitingUpdateTasksCount;
        int updateTaskCount;
        int updateTaskTotalSize;
        int uartErrors;

        synchronized (this) {
            waitingUpdateTasksCount = this.waitingUpdateTasksCount;
            updateTaskCount = this.updateTaskCount;
            updateTaskTotalSize = this.updateTaskTotalSize;
            uartErrors = this.uartErrors;
        }

        super.addCommonProperties(serviceStatus, channel, envProperties, now);
        super.addThinAP20SpecificProperties(serviceStatus);
        serviceStatus.setProperty("uart-errors", uartErrors);

        serviceStatus.setProperty("waiting-tasks", waitingUpdateTasksCount);
        serviceStatus.setProperty("tasks", updateTaskCount);
        serviceStatus.setProperty("task-size", updateTaskTotalSize);
        serviceStatus.setProperty("task-size-readable", ConversionUtils.toKiloByte(updateTaskTotalSize));

        // These describe the last table given to roamingTableChanged, or the empty default table
        // before any.
        serviceStatus.setProperty("server-hostname", roamingTable.getRemoteHostName());
        serviceStatus.setProperty("server-address", roamingTable.getRemoteHostAddress());
        serviceStatus.setProperty("roaming-table-valid", roamingTable.isValid());
        serviceStatus.setProperty("labels", roamingTable.getAssignedLabelsCount());
        serviceStatus.setProperty("registered-labels", roamingTable.getRegisteredLabelsCount());
        serviceStatus.setProperty("roaming-table-size", roamingTable.getRegisteredLabelsCount());
        serviceStatus.setProperty("roaming-table-time", roamingTable.getUpdateTime());
        serviceStatus.setProperty("used-channels", roamingTable.getUsedChannelsString());
        serviceStatus.setProperty("roaming-valid-time", roamingTable.getValidTimeInMinutes());
        serviceStatus.setProperty("ping-interval", roamingTable.getPingIntervalInMinutes());
        serviceStatus.setProperty("sync-profile", roamingTable.getSyncProfile().toString());

        super.addJVMProperties(serviceStatus, envProperties, now);

        // Problems specific to this access point are added ahead of the common ones from
        // addProblems.
        if (roamingTable.isAcceptAllLabels()) {
            serviceStatus.addProblem(MessageProblem.createWarning("test-mode",
                    "Test mode: Access point accepts all join requests"));
        }

        if (!roamingTable.isValid()) {
            serviceStatus.addProblem(MessageProblem.createInfo("no-roaming",
                    "Not connected to ESL server (no valid roaming information received)"));
        }

        // A missing channel is a warning, while a missing roaming table above is only
        // informational.
        if (channel == null) {
            serviceStatus.addProblem(MessageProblem.createWarning("no-channel", "No channel configured"));
        }

        super.addProblems(serviceStatus, now);
        return serviceStatus;
    }

    private ServiceStatus updateServiceStatus(ServiceStatus serviceStatus, LancomInfo lancomInfo) {
        // Missing info becomes an empty LancomInfo, so the transmitter properties are still
        // written with its defaults.
        if (lancomInfo == null) {
            lancomInfo = new LancomInfo();
        }
        // LANCOM devices report the type as device-type and transmitter-name. Others report it as
        // transmitter-name and put the serial under both transmitter-serial and serial.
        if (isTcpLancom) {
            serviceStatus.setProperty("device-type", lancomInfo.getTypeIdentifier());
            serviceStatus.setProperty("transmitter-name", lancomInfo.getTypeIdentifier());
            serviceStatus.setProperty("transmitter-serial", lancomInfo.getSerial());
        } else {
            serviceStatus.setProperty("transmitter-name", lancomInfo.getTypeIdentifier());
            serviceStatus.setProperty("transmitter-serial", lancomInfo.getSerial());
            serviceStatus.setProperty("serial", lancomInfo.getSerial());
        }
        if (lancomInfo.getVersion() != null) {
            serviceStatus.setProperty("version", lancomInfo.getVersion().getVersionString());
        }
        // Without a version, build falls back to 0 and version is left out.
        serviceStatus.setProperty("build", lancomInfo.getVersion() != null ? lancomInfo.getVersion().getBuild() : 0L);
        return serviceStatus;
    }

    @Override
    protected ServiceStatus createServiceStatus(DateTime now) {
        ServiceStatus serviceStatus = createInnerServiceStatus(now);
        // The lancomInfo reference is read under lock, so the latest updateLancomInformation value
        // is seen.
        if (mode == Mode.UDP || isTcpLancom) {
            synchronized (lock) {
                updateServiceStatus(serviceStatus, lancomInfo);
            }
        }
        return serviceStatus;
    }

    @Override
    protected void addThinAP20SpecificProperties(ServiceStatus serviceStatus) {
        // Calls that reach this override add nothing in UDP mode.
        if (mode != Mode.UDP) {
            super.addThinAP20SpecificProperties(serviceStatus);
        }
    }


    @Override
    public synchronized void updateTasksAddedToRequestQueue(List<ExternalUpdateTask> tasks) {
        // Counts the whole batch and sums its sizes under the monitor. For example, tasks of 100,
        // 200 and 50 bytes add 3 to the count and 350 to the size.
        this.updateTaskCount += tasks.size();
        for (ExternalUpdateTask task : tasks) {
            this.updateTaskTotalSize += task.getSize();
        }
    }

    public void updateLancomInformation(LancomInfo info) {
        synchronized (lock) {
            // Only stores the info; it reaches the status the next time one is built.
            lancomInfo = info;
        }
    }
}
