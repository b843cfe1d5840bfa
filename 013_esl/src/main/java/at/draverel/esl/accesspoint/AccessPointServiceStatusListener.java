/*
 * Collects access point state from several event sources and turns it into a service status
 * snapshot and its XML document. Update task and UART callbacks change counters under this
 * object's monitor. The roaming table, connection status, environment properties and transmitter
 * info are replaced as whole references in volatile fields. Each rebuild copies the counters
 * together with the latest references and stores a new ServiceStatus and Document, which readers
 * fetch without locking. Registered labels follow a separate path: a roaming table change queues
 * the new set, and a later updateRegisteredLabelsDocument call sorts it and hands it to the
 * content producer.
 */
package at.draverel.esl.accesspoint;

import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.UpdateTaskListener;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.core.accesspoint.AccessPointType;
import at.draverel.esl.processing.ConnectionStatusListener;
import at.draverel.esl.updatetask.ExternalUpdateTask;
import at.draverel.esl.wireless.Address;
import at.draverel.esl.wireless.RoamingTable;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.esl.xml.sax.RoamingTableSAXXMLSerializer;
import at.draverel.toolkit.ConversionUtils;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.datetime.ReadableTimeFormatter;
import at.draverel.toolkit.log.ComputationTimeLogger;
import at.draverel.toolkit.log.ESLLogger;
import at.draverel.toolkit.problem.MessageProblem;
import at.draverel.toolkit.telnet.LancomInfo;
import at.draverel.toolkit.telnet.LancomInformationListener;
import at.draverel.toolkit.telnet.LancomTelnetClient;
import at.draverel.toolkit.xml.SerializeException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.BooleanUtils;
import org.apache.http.entity.ContentProducer;
import org.joda.time.DateTime;
import org.w3c.dom.Document;

public class AccessPointServiceStatusListener implements UpdateTaskListener, RoamingTableListener, AccessPointEventListener,
                                                         ConnectionStatusListener, LancomInformationListener {

    static ESLLogger logger = ESLLogger.getLogger(AccessPointServiceStatusListener.class);

    private final AccessPointUpTimeParser upTimeParser;

    /**
     * Each reported problem maps to the time it was last reported, and a repeat report of an equal
     * problem only refreshes that time. Entries are not removed here; createServiceStatus shows
     * only those reported within the five minutes before its now argument.
     */
    private final Map<AccessPointProblem, DateTime> problems = new ConcurrentHashMap<AccessPointProblem, DateTime>();

    private final ServiceStatusXMLSerializer xmlServiceStatus = new ServiceStatusXMLSerializer();

    private final RoamingTableSAXXMLSerializer xmlRoamingTable = new RoamingTableSAXXMLSerializer();

    private final AccessPointConfigurationManager configurationManager;

    private final AccessPointSystemAttributes systemAttributes;

    private final AccessPointRuntimeConfiguration runtimeConfiguration;

    /**
     * Handed out by getRegisteredLabelsContentProducer as HTTP entity content; its list changes
     * only when updateRegisteredLabelsDocument pushes a sorted copy.
     */
    private final RegisteredLabelsContentProducer registeredLabelsContentProducer = new RegisteredLabelsContentProducer();

    /**
     * The task counters and uartErrors are written only in synchronized methods and read only
     * inside the synchronized block of createServiceStatus, so each status sees one matching set
     * of values.
     */
    private int updateTaskCount = 0;

    private int waitingUpdateTasksCount = 0;

    /**
     * The tasks currently included in waitingUpdateTasksCount, guarded by this object's monitor.
     */
    private final Set<ExternalUpdateTask> waitingUpdateTasks =
            Collections.newSetFromMap(new IdentityHashMap<ExternalUpdateTask, Boolean>());

    private int updateTaskTotalSize = 0;

    private int uartErrors = 0;

    /**
     * Holds the latest registered-label set not yet published, or null once
     * updateRegisteredLabelsDocument has taken it. A newer set overwrites one that was never
     * published, so only the most recent set reaches the producer.
     */
    private AtomicReference<Set<Address>> newRegisteredLabels = new AtomicReference<Set<Address>>();

    private volatile InternalRoamingTable roamingTable = new InternalRoamingTable();

    /**
     * Reloaded only when update is called with fullUpdate true.
     */
    private volatile EnvironmentProperties environmentProperties;

    private volatile ConnectionStatus connectionStatus;

    private volatile SystemInfo systemInfo;

    private volatile ServiceStatus serviceStatus;

    /**
     * Built from serviceStatus on every rebuild, and replaced together with it.
     */
    private volatile Document serviceStatusDocument;

    private volatile LancomInfo lancomInfo;

    /**
     * Cycles through 0 to 5, and a telnet query is started only when it is 0.
     */
    private int lancomInfoUpdateCounter;

    public AccessPointServiceStatusListener(AccessPointConfigurationManager configurationManager, AccessPointSystemAttributes systemAttributes,
                                            AccessPointRuntimeConfiguration runtimeConfiguration, ConnectionStatus initialStatus)
            throws InitializationException {
        // The constructor builds a first status at once, so getServiceStatus and
        // getServiceStatusDocument return values before the first update call. The empty default
        // roaming table also seeds the pending registered-label set.
        this.configurationManager = configurationManager;
        this.systemAttributes = systemAttributes;
        this.runtimeConfiguration = runtimeConfiguration;
        // Unlike in updateEnvironmentProperties, an InitializationException here is not caught and
        // aborts construction.
        this.environmentProperties = new EnvironmentProperties(false);
        this.upTimeParser = new AccessPointUpTimeParser();
        this.systemInfo = new SystemInfo();
        // Transmitter properties come from this empty-builder info until updateWith replaces it.
        this.lancomInfo = new LancomInfo.Builder().build();
        this.lancomInfoUpdateCounter = 0;
        this.connectionStatus = initialStatus;
        updateServiceStatusDocument(DateTime.now());
        setNewRegisteredLabels(roamingTable.getRegisteredLabels());
    }

    @Override
    public synchronized void updateTaskAdded(ExternalUpdateTask updateTask) {
        // The size is added for every task, but a task counts as waiting only if it is waiting
        // when it is added, and the identity set keeps one instance from being counted twice.
        // Example: adding the same waiting task of size 200 twice gives tasks 2, task-size 400 and
        // waiting-tasks 1.
        updateTaskCount++;
        updateTaskTotalSize += updateTask.getSize();
        if (updateTask.isWaiting() && waitingUpdateTasks.add(updateTask)) {
            waitingUpdateTasksCount++;
        }
    }

    @Override
    public synchronized void updateTaskChanged(ExternalUpdateTask updateTask) {
        // A counted task leaves the waiting count once it reports finished. Because the count
        // drops only when the instance is actually removed from the identity set, a second
        // finished event or a task never counted as waiting leaves the count unchanged.
        if (updateTask.isFinished() && waitingUpdateTasks.remove(updateTask)) {
            waitingUpdateTasksCount--;
        }
    }

    @Override
    public synchronized void updateTaskRemoved(ExternalUpdateTask updateTask) {
        updateTaskCount--;
        updateTaskTotalSize -= updateTask.getSize();
        // Removes the instance from the identity set, so a later updateTaskChanged for it does not
        // decrement the waiting count.
        waitingUpdateTasks.remove(updateTask);
    }

    @Override
    public void roamingTableChanged(InternalRoamingTable roamingTable) {
        // The whole table is swapped by reference, and createServiceStatus reads this field once,
        // so one build never mixes two tables.
        this.roamingTable = roamingTable;
        // Queues the new label set for the next updateRegisteredLabelsDocument call.
        setNewRegisteredLabels(roamingTable.getRegisteredLabels());
        logger.info("Updated roaming table received from %s. Number of registered labels %d and valid for %d minutes.",
                roamingTable.getRemoteHostAddress(), roamingTable.getRegisteredLabelsCount(), roamingTable.getValidTimeInMinutes());
    }

    @Override
    public void tasksAdded() {
    }

    @Override
    public synchronized void uartError() {
        uartErrors++;
    }

    @Override
    public void problemDetected(AccessPointProblem problem) {
        // Stores or refreshes the report time that the five-minute window in createServiceStatus
        // checks.
        problems.put(problem, DateTime.now());
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public Document getServiceStatusDocument() {
        return serviceStatusDocument;
    }

    /**
     * A full update also reloads the environment properties; every call rebuilds the status. The
     * now argument becomes the status time and is also the reference for problem expiry.
     */
    public void update(boolean fullUpdate, DateTime now) {
        if (fullUpdate) {
            updateEnvironmentProperties();
        }
        updateServiceStatusDocument(now);
    }

    private void updateEnvironmentProperties() {
        try {
            logger.debug("Updating environment properties");
            // If loading fails, the previous properties stay in place, so the status keeps the
            // last values that loaded.
            environmentProperties = new EnvironmentProperties(false);
        } catch (InitializationException exc) {
            logger.warn("Failed to load environment properties");
            logger.logExceptionIfDebugEnabled(exc);
        }
    }

    private void setNewRegisteredLabels(Set<Address> registeredLabels) {
        this.newRegisteredLabels.set(registeredLabels);
    }

    public void updateRegisteredLabelsDocument() {
        // getAndSet(null) takes the pending set exactly once. If no new set arrived since the last
        // call, the producer keeps its current list.
        Set<Address> newRegistered = this.newRegisteredLabels.getAndSet(null);
        if (newRegistered != null) {
            // The labels are copied into a list for sorting, because a set has no order and the
            // roaming table returns a read-only view. Collections.sort relies on Address being
            // Comparable.
            ArrayList<Address> temp = new ArrayList<Address>(newRegistered);
            Collections.sort(temp);
            this.registeredLabelsContentProducer.updateRegisteredLabels(temp);
        }
    }

    private void updateServiceStatusDocument(DateTime now) {
        // Only LANCOM devices start transmitter queries; for other types the transmitter fields
        // keep whatever info is currently set.
        if (this.systemAttributes.getDeviceType() == AccessPointType.LANCOM) {
            updateLancomInfo();
        }
        // Each call creates new objects and replaces both fields; the previous status and document
        // are left untouched.
        this.serviceStatus = createServiceStatus(now);
        this.serviceStatusDocument = this.xmlServiceStatus.toXML(this.serviceStatus);
    }

    /**
     * Builds a new ServiceStatus from the network, version, wireless, statistics, roaming,
     * resource and transmitter values, then adds derived and reported problems. Each shared field
     * is read once into a local so the whole build uses one value per field, and the build time is
     * logged.
     */
    private ServiceStatus createServiceStatus(DateTime now) {
        final ComputationTimeLogger timeLogger = new ComputationTimeLogger(logger).start();

        final ServiceStatus serviceStatus = new ServiceStatus("Access Point");

        // current state
        final int waitingUpdateTasksCount;
        final int updateTaskCount;
        final int updateTaskTotalSize;
        final int uartErrors;
        // The four counters are copied under the same monitor the callbacks use, so for example
        // tasks and task-size come from the same moment.
        synchronized (this) {
            waitingUpdateTasksCount = this.waitingUpdateTasksCount;
            updateTaskCount = this.updateTaskCount;
            updateTaskTotalSize = this.updateTaskTotalSize;
            uartErrors = this.uartErrors;
        }

        final InternalRoamingTable roamingTable = this.roamingTable;
        final EnvironmentProperties environmentProperties = this.environmentProperties;
        final ConnectionStatus connectionStatus = this.connectionStatus;

        serviceStatus.setProperty("ip-address", environmentProperties.getIPAddress());
        serviceStatus.setProperty("mac-address", environmentProperties.getMacAddress());
        serviceStatus.setProperty("netmask", environmentProperties.getSubnetMask());
        serviceStatus.setProperty("broadcast", environmentProperties.getBroadcast());
        serviceStatus.setProperty("os-type", environmentProperties.getOperatingSystem());
        serviceStatus.setProperty("uuid", environmentProperties.getUUID());
        serviceStatus.setProperty("adapter-name", environmentProperties.getAdapterName());

        // The channel may be null. It then gives an empty channel property and a no-channel
        // warning further down.
        final WirelessChannel channel = this.configurationManager.getWirelessConfiguration().getChannel();

        // static stuff
        serviceStatus.setProperty("hostname", configurationManager.getNetworkConfiguration().getHostName());
        serviceStatus.setProperty("device-type", this.systemAttributes.getDeviceType().getDeviceName());
        serviceStatus.setProperty("device-mode", this.systemAttributes.getDeviceMode().name());
        serviceStatus.setProperty("id", Integer.toString(this.systemAttributes.getId()));
        serviceStatus.setProperty("ssl-verify-client-certificates", String.valueOf(configurationManager.getSSLConfiguration().isVerifyClientCertificates()));
        serviceStatus.setProperty("version", this.runtimeConfiguration.getInfo().getVersion().toString());
        serviceStatus.setProperty("build", this.runtimeConfiguration.getInfo().getVersion().getBuild());
        serviceStatus.setProperty("kernel-version", this.runtimeConfiguration.getKernelVersion().toString());
        serviceStatus.setProperty("kernel-build", this.runtimeConfiguration.getKernelVersion().getBuild());
        serviceStatus.setProperty("bootloader-version", this.runtimeConfiguration.getBootLoaderVersion().toString());
        serviceStatus.setProperty("bootloader-build", this.runtimeConfiguration.getBootLoaderVersion().getBuild());
        serviceStatus.setProperty("bootscript-version", this.runtimeConfiguration.getBootScriptVersion().toString());
        serviceStatus.setProperty("bootscript-build", this.runtimeConfiguration.getBootScriptVersion().getBuild());
        serviceStatus.setProperty("busybox-version", this.runtimeConfiguration.getBusyboxVersion().toString());
        serviceStatus.setProperty("serial", this.systemAttributes.getSerial());
        serviceStatus.setProperty("firmware-version", this.runtimeConfiguration.getFirmwareVersion().toString());
        serviceStatus.setProperty("extended-version", this.runtimeConfiguration.getFirmwareVersion().getBuild());
        serviceStatus.setProperty("hardware-version", this.systemAttributes.getRevision());
        serviceStatus.setProperty("hardware-revision", this.systemAttributes.getRevision());
        serviceStatus.setProperty("status", connectionStatus.toString());

        // wireless
        serviceStatus.setProperty("channel", channel != null ? String.valueOf(channel.getChannelId()) : "");
        serviceStatus.setProperty("rf-power-mode",
                this.configurationManager.getWirelessConfiguration().getRadioOutputPowerLevel().name());
        serviceStatus.setProperty("window-size", this.configurationManager.getWirelessConfiguration().getWindowSize());
        serviceStatus.setProperty("compliant-mode", this.configurationManager.getWirelessConfiguration().isFCCCompliant());
        serviceStatus.setProperty("forbid-join", String.valueOf(this.systemAttributes.isForbidJoin()));

        // settings
        serviceStatus.setProperty("time", now);
        serviceStatus.setProperty("service-uptime", ReadableTimeFormatter.printElapsedTime(
                this.upTimeParser.getStartUpTime(), this.upTimeParser.getCurrentUpTime()));
        // The auto-configuration flag maps to "true" or "false", and a null flag maps to the empty
        // string.
        serviceStatus.setProperty("auto-config", BooleanUtils.toString(this.configurationManager.getAutoConfiguration()
                .isEnabled(), "true", "false", ""));

        // statistics
        serviceStatus.setProperty("uart-errors", uartErrors);
        serviceStatus.setProperty("waiting-tasks", waitingUpdateTasksCount);
        serviceStatus.setProperty("tasks", updateTaskCount);
        serviceStatus.setProperty("task-size", updateTaskTotalSize);
        serviceStatus.setProperty("task-size-readable", ConversionUtils.toKiloByte(updateTaskTotalSize));

        // roaming table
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

        // system resources
        serviceStatus.setProperty("java-runtime-version", this.systemInfo.getJavaRuntimeVersion());
        serviceStatus.setProperty("java-gc", environmentProperties.getGarbageCollector());
        // Memory figures are read from the running JVM at build time and converted to megabytes.
        serviceStatus.setProperty("max-memory", ConversionUtils.toMegaByte(Runtime.getRuntime().maxMemory()));
        serviceStatus.setProperty("free-memory", ConversionUtils.toMegaByte(Runtime.getRuntime().freeMemory()));
        serviceStatus.setProperty("total-memory", ConversionUtils.toMegaByte(Runtime.getRuntime().totalMemory()));
        serviceStatus.setProperty("threads", String.valueOf(Thread.activeCount()));

        // transmitter
        serviceStatus.setProperty("transmitter-name", this.lancomInfo.getDeviceName());
        serviceStatus.setProperty("transmitter-firmware", this.lancomInfo.getVersion());
        serviceStatus.setProperty("transmitter-serial", this.lancomInfo.getSerial());

        if (this.lancomInfo.isSerialSet()) {
            // override if serial is set
            serviceStatus.setProperty("serial", this.lancomInfo.getSerial());
        }

        // problems
        if (roamingTable.isAcceptAllLabels()) {
            // An accept-all table makes isLabelRegistered admit any address, so it is reported as
            // a warning.
            serviceStatus.addProblem(MessageProblem.createWarning("test-mode", "Test mode: Access point accepts all join requests"));
        }

        // The default table created at construction has isValid false, so a new listener reports
        // no-roaming until roamingTableChanged installs a parsed table.
        if (!roamingTable.isValid()) {
            serviceStatus.addProblem(MessageProblem.createInfo("no-roaming", "Not connected to ESL server (no valid roaming information received)"));
        }

        if (channel == null) {
            serviceStatus.addProblem(MessageProblem.createWarning("no-channel", "No channel configured"));
        }

        // current problems
        for (Map.Entry<AccessPointProblem, DateTime> entry : this.problems.entrySet()) {
            final AccessPointProblem problem = entry.getKey();
            final DateTime reportTime = entry.getValue();

            // A problem is shown only while its last report is less than five minutes before now.
            // Example: a problem reported at minute 0 still appears at 4:59, but not at 5:00,
            // because isAfter is strict.
            if (reportTime.plusMinutes(5).isAfter(now)) {
                serviceStatus.addProblem(problem.toProblem());
            }
        }

        timeLogger.logTime("Time for building service status");

        return serviceStatus;
    }

    /**
     * Parses roaming XML from the stream and binds it to this access point's id, which decides
     * which assignments count as assigned here. The table is not stored here; roamingTableChanged
     * is what installs a table.
     */
    public InternalRoamingTable parseRoamingTable(InputStream inputStream, String remoteHostName, String remoteHostAddress)
            throws SerializeException {
        RoamingTable roamingTable = xmlRoamingTable.parseXML(inputStream);
        return new InternalRoamingTable(roamingTable, this.systemAttributes.getId(), remoteHostName, remoteHostAddress);
    }

    public EnvironmentProperties getEnvironmentProperties() {
        return environmentProperties;
    }

    @Override
    public void connectionStatusChanged(ConnectionStatus status) {
        // The status is only recorded here; it shows up in the status property at the next
        // rebuild.
        this.connectionStatus = status;
    }

    private void updateLancomInfo() {
        // A query runs on the first call and then on every sixth call: a counter value of 0 starts
        // telnet, and 1 to 5 skip it. The build in the constructor is the first call, so the
        // first, seventh and thirteenth builds query.
        if (this.lancomInfoUpdateCounter == 0) {
            LancomTelnetClient telnet = new LancomTelnetClient();
            // This listener is passed to the client, and results come back through updateWith,
            // which only swaps the volatile reference.
            telnet.execute(this.configurationManager.getNetworkConfiguration().getHostName(), this);
        }
        this.lancomInfoUpdateCounter = (this.lancomInfoUpdateCounter + 1) % 6;
    }

    @Override
    public void updateWith(LancomInfo info) {
        this.lancomInfo = info;
    }

    public ContentProducer getRegisteredLabelsContentProducer() {
        return registeredLabelsContentProducer;
    }

}
