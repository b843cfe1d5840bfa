/*
 * Builds the service status report of an access point. A subclass supplies createServiceStatus and
 * may use the protected helpers for common, JVM, thin access point and problem properties, and
 * update turns the result into an XML document. update refreshes the cached environment properties
 * only on a full update, then always rebuilds both the status object and its document. The latest
 * status and document are kept in volatile fields and the problem map is concurrent, so getters
 * called from other threads see the last finished snapshot; both getters return null until the
 * first update.
 */
package at.draverel.esl.accesspoint;

import at.draverel.Pair;
import at.draverel.esl.accesspoint.tcp.TCPAccessPointSettings;
import at.draverel.esl.admin.platform.AccessPointSystemAttributes;
import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.admin.platform.EnvironmentPropertiesHolder;
import at.draverel.esl.admin.platform.config.DeviceMode;
import at.draverel.esl.admin.platform.config.manager.AccessPointConfigurationManager;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.esl.core.WirelessChannel;
import at.draverel.esl.xml.ServiceStatusXMLSerializer;
import at.draverel.toolkit.ConversionUtils;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.datetime.ReadableTimeFormatter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.w3c.dom.Document;

public abstract class AccessPointBaseServiceStatusUpdater implements ServiceStatusUpdater {

    /** Helper used to measure up time. */
    protected final AccessPointUpTimeParser upTimeParser = new AccessPointUpTimeParser();
    /**
     * Each problem is held once with a single report time; addProblems reports only those reported
     * within the last five minutes, and nothing here removes old entries.
     */
    protected final Map<AccessPointProblem, DateTime> problems = new ConcurrentHashMap<>();    
    protected final ServiceStatusXMLSerializer xmlServiceStatus = new ServiceStatusXMLSerializer();
    /**
     * Holds the environment properties; they are re-read only when update is called with a full
     * update, otherwise the previously read values are reused.
     */
    protected final EnvironmentPropertiesHolder envPropertiesHolder = new EnvironmentPropertiesHolder();
    protected final AccessPointConfigurationManager configurationManager;
    protected final AccessPointSystemAttributes systemAttributes;
    protected final AccessPointRuntimeConfiguration runtimeConfiguration;
    protected final ThinAPVisibilityContext thinAPContext;
    /**
     * Starts false and is only written to the status in the slot-only thin access point display.
     */
    protected volatile boolean protocolTLSEnabled;
    /**
     * Reported as the status property on every rebuild; its first value is the constructor's
     * initial status.
     */
    protected volatile ConnectionStatus connectionStatus;
    protected volatile SystemInfo systemInfo = new SystemInfo();    
    /**
     * Both snapshot fields stay null until the first update; updateServiceStatusDocument assigns
     * them one after another.
     */
    protected volatile ServiceStatus serviceStatus;
    protected volatile Document serviceStatusDocument;
    /**
     * Optional providers, null until their setters run; addThinAP20SpecificProperties falls back
     * to OFFLINE and empty strings while they are missing.
     */
    protected volatile ChannelStatusProvider channelStatusProvider;
    protected volatile DaemonInfoProvider daemonInfoProvider;

    /**
     * Only stores collaborators and the initial connection status; no status is built here, so the
     * getters return null until update is first called.
     */
    public AccessPointBaseServiceStatusUpdater(AccessPointConfigurationManager configurationManager,
                                               AccessPointSystemAttributes systemAttributes,
                                               AccessPointRuntimeConfiguration runtimeConfiguration,
                                               ThinAPVisibilityContext thinAPContext,
                                               ConnectionStatus initialStatus) throws InitializationException {
        this.protocolTLSEnabled = false;
        this.connectionStatus = initialStatus;
        this.configurationManager = configurationManager;
        this.systemAttributes = systemAttributes;
        this.runtimeConfiguration = runtimeConfiguration;
        this.thinAPContext = thinAPContext;
    }

    /**
     * Sets a channel status provider, which can then provide the {@code comm-daemon-status} and
     * {@code comm-daemon-remote-endpoint} status fields.
     * @param channelStatusProvider channel status provider
     */
    public void setChannelStatusProvider(ChannelStatusProvider channelStatusProvider) {
        this.channelStatusProvider = channelStatusProvider;
    }

    /**
     * Sets a daemon info provider, which can then provide the {@code comm-daemon-version} and
     * {@code comm-daemon-device-type} fields.
     * @param daemonInfoProvider daemon info provider
     */
    public void setDaemonInfoProvider(DaemonInfoProvider daemonInfoProvider) {
        this.daemonInfoProvider = daemonInfoProvider;
    }

    @Override
    public Document getServiceStatusDocument() {
        return this.serviceStatusDocument;
    }

    @Override
    public ServiceStatus getServiceStatus() {
        return this.serviceStatus;
    }

    @Override
    public void update(boolean fullUpdate, DateTime now) {
        // Environment data is re-read only for a full update; a partial update rebuilds the report
        // from the cached values.
        if (fullUpdate) {
            this.envPropertiesHolder.update();
        }

        // Runs on every call, so even a partial update produces a new status object and document
        // for the given time.
        updateServiceStatusDocument(now);
    }

    @Override
    public EnvironmentProperties getEnvironmentProperties() {
        return this.envPropertiesHolder.get();
    }

    /**
     * Writes identity, network, version, connection, wireless, uptime and auto-configuration
     * properties into the given status. Some entries depend on device mode: device-model is
     * written only for ACCESSPOINT_2018, and the boot loader, boot script and busybox entries only
     * for ACCESSPOINT. Any other mode gets neither group.
     */
    protected void addCommonProperties(ServiceStatus serviceStatus, WirelessChannel channel,
                                       EnvironmentProperties envProperties, DateTime now) {
        serviceStatus.setProperty("ip-address", envProperties.getIPAddress());
        serviceStatus.setProperty("mac-address", envProperties.getMacAddress());
        serviceStatus.setProperty("netmask", envProperties.getSubnetMask());
        serviceStatus.setProperty("broadcast", envProperties.getBroadcast());
        serviceStatus.setProperty("os-type", envProperties.getOperatingSystem());
        serviceStatus.setProperty("uuid", envProperties.getUUID());
        serviceStatus.setProperty("adapter-name", envProperties.getAdapterName());

        serviceStatus.setProperty("hostname", this.configurationManager.getNetworkConfiguration().getHostName());
        serviceStatus.setProperty("device-type", this.systemAttributes.getDeviceTypeName());
        serviceStatus.setProperty("device-mode", this.systemAttributes.getDeviceMode().name());
        if (this.systemAttributes.getDeviceMode() == DeviceMode.ACCESSPOINT_2018) {
            serviceStatus.setProperty("device-model", this.systemAttributes.getDeviceModel().toString());
        }
        serviceStatus.setProperty("id", Integer.toString(this.systemAttributes.getId()));
        serviceStatus.setProperty("ssl-verify-client-certificates",
                String.valueOf(this.configurationManager.getSSLConfiguration().isVerifyClientCertificates()));

        serviceStatus.setProperty("version", this.runtimeConfiguration.getInfo().getVersion().toString());
        serviceStatus.setProperty("build", this.runtimeConfiguration.getInfo().getVersion().getBuild());
        serviceStatus.setProperty("kernel-version", this.runtimeConfiguration.getKernelVersion().toString());
        serviceStatus.setProperty("kernel-build", this.runtimeConfiguration.getKernelVersion().getBuild());
        if (this.systemAttributes.getDeviceMode() == DeviceMode.ACCESSPOINT) {
            serviceStatus.setProperty("bootloader-version", this.runtimeConfiguration.getBootLoaderVersion().toString());
            serviceStatus.setProperty("bootloader-build", this.runtimeConfiguration.getBootLoaderVersion().getBuild());
            serviceStatus.setProperty("bootscript-version", this.runtimeConfiguration.getBootScriptVersion().toString());
            serviceStatus.setProperty("bootscript-build", this.runtimeConfiguration.getBootScriptVersion().getBuild());
            serviceStatus.setProperty("busybox-version", this.runtimeConfiguration.getBusyboxVersion().toString());
        }

        serviceStatus.setProperty("serial", this.systemAttributes.getSerial());
        serviceStatus.setProperty("firmware-version", this.runtimeConfiguration.getFirmwareVersion().toString());
        serviceStatus.setProperty("extended-version", this.runtimeConfiguration.getFirmwareVersion().getBuild());
        serviceStatus.setProperty("hardware-version", this.systemAttributes.getRevision());
        serviceStatus.setProperty("hardware-revision", this.systemAttributes.getRevision());

        serviceStatus.setProperty("status", this.connectionStatus.toString());
        // A null channel yields an empty value instead of a channel ID.
        serviceStatus.setProperty("channel", channel != null ? String.valueOf(channel.getChannelId()) : "");        
        serviceStatus.setProperty("rf-power-mode",
                this.configurationManager.getWirelessConfiguration().getRadioOutputPowerLevel().name());
        serviceStatus.setProperty("window-size",
                this.configurationManager.getWirelessConfiguration().getWindowSize());
        serviceStatus.setProperty("compliant-mode",
                this.configurationManager.getWirelessConfiguration().isFCCCompliant());
        serviceStatus.setProperty("forbid-join", String.valueOf(this.systemAttributes.isForbidJoin()));

        serviceStatus.setProperty("time", now);
        // Elapsed time between the parser's start-up time and its current up time, formatted as
        // readable text.
        serviceStatus.setProperty("service-uptime",
                ReadableTimeFormatter.printElapsedTime(this.upTimeParser.getStartUpTime(), this.upTimeParser.getCurrentUpTime()));

        // The four-argument BooleanUtils form maps true, false and null to "true", "false" and an
        // empty string.
        serviceStatus.setProperty("auto-config",
                BooleanUtils.toString(this.configurationManager.getAutoConfiguration().isEnabled(),
                        "true", "false", ""));
    }

    /**
     * Reads memory figures from the running JVM and converts them to megabytes; threads is
     * Thread.activeCount, an estimate for the current thread's group.
     */
    protected void addJVMProperties(ServiceStatus serviceStatus, EnvironmentProperties envProperties, DateTime now) {
        serviceStatus.setProperty("java-runtime-version", this.systemInfo.getJavaRuntimeVersion());
        serviceStatus.setProperty("java-gc", envProperties.getGarbageCollector());
        serviceStatus.setProperty("max-memory", ConversionUtils.toMegaByte(Runtime.getRuntime().maxMemory()));
        serviceStatus.setProperty("free-memory", ConversionUtils.toMegaByte(Runtime.getRuntime().freeMemory()));
        serviceStatus.setProperty("total-memory", ConversionUtils.toMegaByte(Runtime.getRuntime().totalMemory()));
        serviceStatus.setProperty("threads", String.valueOf(Thread.activeCount()));
    }

    /**
     * Adds the communication daemon fields according to the context's display mode. NONE writes
     * only thinap-mode false. Every other display reports daemon status, version and device type,
     * and only SLOT_ONLY sets thinap-mode true and adds the TLS and outbound settings.
     */
    protected void addThinAP20SpecificProperties(ServiceStatus serviceStatus) {
        CommDaemonStatusDisplay daemonDisplay = this.thinAPContext.getDaemonStatusDisplay();
        if (daemonDisplay != CommDaemonStatusDisplay.NONE) {
            // Kept when no provider is set, or when the provider shows no qualifying connection.
            String daemonStatus = "OFFLINE";
            if (this.channelStatusProvider != null) {
                String slotRemoteEndpoint =  this.channelStatusProvider.getSlotChannelRemoteEndpoint();
                if (daemonDisplay == CommDaemonStatusDisplay.FULL) {
                    // FULL needs the control channel connected; then an empty slot endpoint gives
                    // OPERATING and a non-empty one CONNECTED, e.g. a connected control channel
                    // with endpoint "" yields OPERATING.
                    if (this.channelStatusProvider.getControlChannelStatus() == ChannelStatus.CONNECTED) {
                        daemonStatus = slotRemoteEndpoint.isEmpty() ? "OPERATING" : "CONNECTED";
                    }
                    serviceStatus.setProperty("comm-daemon-remote-endpoint", slotRemoteEndpoint);
                } else if (!slotRemoteEndpoint.isEmpty()) {
                    daemonStatus = "CONNECTED";
                }
            } else if (daemonDisplay == CommDaemonStatusDisplay.FULL) {
                // FULL always writes the endpoint field, empty when no provider is set.
                serviceStatus.setProperty("comm-daemon-remote-endpoint", "");
            }

            serviceStatus.setProperty("comm-daemon-status", daemonStatus);

            // Version and device type come as one pair; without a provider both are written empty
            // so the fields are still present.
            if (this.daemonInfoProvider != null) {
                Pair<String, String> data = this.daemonInfoProvider.getVersionAndDeviceType();
                serviceStatus.setProperty("comm-daemon-version", data.getFirst());
                serviceStatus.setProperty("comm-daemon-device-type", data.getSecond());
            } else {
                serviceStatus.setProperty("comm-daemon-version", "");
                serviceStatus.setProperty("comm-daemon-device-type", "");
            }

            if (daemonDisplay == CommDaemonStatusDisplay.SLOT_ONLY) {
                // we only add this part for real thinap
                serviceStatus.setProperty("protocol-tls", this.protocolTLSEnabled);
                serviceStatus.setProperty("thinap-mode", true);

                // pick up the outbound settings from the initial settings
                TCPAccessPointSettings tcpApSettings = this.thinAPContext.getInitialTcpApSettings();

                // Outbound settings come from the context's initial TCP settings; controller
                // address and port are added only when outbound mode is on.
                boolean outboundModeEnabled = tcpApSettings.accessPointsUseOutboundMode();
                serviceStatus.setProperty("outbound-mode", outboundModeEnabled);
                if (outboundModeEnabled) {
                    serviceStatus.setProperty("apc-address", tcpApSettings.accessPointControllerAddress());
                    serviceStatus.setProperty("apc-port", tcpApSettings.accessPointControllerPort());
                }
            } else {
                // Displays other than NONE and SLOT_ONLY, such as FULL, report daemon fields but
                // mark thinap-mode false.
                serviceStatus.setProperty("thinap-mode", false);
            }
        } else {
            serviceStatus.setProperty("thinap-mode", false);
        }
    }

    /**
     * Filters by report time without removing entries. A problem reported at 10:00 appears for now
     * 10:04, but at 10:05 the report time plus five minutes equals now, isAfter is false, and it
     * is left out. Iterating the concurrent map does not fail if problems are added meanwhile.
     */
    protected void addProblems(ServiceStatus serviceStatus, DateTime now) {
        for (Map.Entry<AccessPointProblem, DateTime> entry : this.problems.entrySet()) {
            AccessPointProblem problem = entry.getKey();
            DateTime reportTime = entry.getValue();

            // show only problems that occurred during the last 5 minutes, all others are no longer "recent"
            if (reportTime.plusMinutes(5).isAfter(now)) {
                serviceStatus.addProblem(problem.toProblem()); 
            }
        }
    }

    protected void updateServiceStatusDocument(DateTime now) {
        this.serviceStatus = createServiceStatus(now);
        // The document is serialized from the status just built, so both fields describe the same
        // snapshot.
        this.serviceStatusDocument = this.xmlServiceStatus.toXML(this.serviceStatus);
    }

    /**
     * Subclasses build the complete status for the given time; update stores this result and
     * serializes it.
     */
    protected abstract ServiceStatus createServiceStatus(DateTime now);
}
