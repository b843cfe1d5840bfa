/*
 * Fills a ServiceStatus with string-keyed properties that describe the running service.
 * initServiceStatus writes the online status, the version and build, and fixed Java runtime and
 * operating-system facts. updateNetworkProperties adds network identity read through
 * EnvironmentProperties. updateServiceStatus writes values that change over time, such as uptime,
 * clock, memory and thread count. initServiceStatus and updateServiceStatus both read the one
 * SystemInfo held by each instance, while updateNetworkProperties builds a fresh
 * EnvironmentProperties on every call.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.Version;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class AbstractServiceStatusDataProvider {

    /**
     * Joda formatters are immutable, so one static instance serves every provider; the pattern has
     * no zone part, so server-time shows the JVM default zone that DateTime.now() uses.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private final SystemInfo systemInfo = new SystemInfo();

    public void initServiceStatus(ServiceStatus status, Version version) throws InitializationException {
        // The status entry is always set to ONLINE here, and nothing in this class changes it
        // afterwards.
        status.setProperty("status", ConnectionStatus.ONLINE.toString());
        status.setProperty("version", version.toString());
        status.setProperty("build", version.getBuild());
        status.setProperty("java-runtime-name", systemInfo.getJavaRuntimeName());
        status.setProperty("java-runtime-version", systemInfo.getJavaRuntimeVersion());
        status.setProperty("java-vm-name", systemInfo.getJavaVmName());
        status.setProperty("java-home", systemInfo.getJavaHome());
        status.setProperty("os-name", systemInfo.getOsName());
        status.setProperty("os-arch", systemInfo.getOsArch());
        status.setProperty("os-version", systemInfo.getOsVersion());
        status.setProperty("available-processors", systemInfo.getAvailableProcessors());
        status.setProperty("default-encoding", systemInfo.getDefaultEncoding());
        status.setProperty("cwd", systemInfo.getCwd());
    }

    /**
     * Creates a new EnvironmentProperties on each call, so network facts are read again every time
     * rather than cached; useDnsLookup is handed straight to that object.
     */
    protected void updateNetworkProperties(ServiceStatus status, boolean useDnsLookup) throws InitializationException {
        EnvironmentProperties env = new EnvironmentProperties(useDnsLookup);
        status.setProperty("ip-address", env.getIPAddress());
        status.setProperty("mac-address", env.getMacAddress());
        status.setProperty("os-type", env.getOperatingSystem());
        status.setProperty("uuid", env.getUUID());
        status.setProperty("adapter-name", env.getAdapterName());
        status.setProperty("adapter-interface", env.getInterfaceName());
        status.setProperty("hostname", env.getHostName());
        status.setProperty("java-gc", env.getGarbageCollector());
    }

    /**
     * Writes only values read at call time, so each call refreshes them, unlike the fixed facts
     * written by initServiceStatus.
     */
    public void updateServiceStatus(ServiceStatus status) {
        status.setProperty("service-uptime", systemInfo.getUptime());
        status.setProperty("server-time", FORMATTER.print(DateTime.now()));
        status.setProperty("max-memory", systemInfo.getMaxMemory());
        status.setProperty("free-memory", systemInfo.getFreeMemory());
        status.setProperty("total-memory", systemInfo.getTotalMemory());
        status.setProperty("used-memory", systemInfo.getUsedMemory());
        status.setProperty("threads", systemInfo.getActiveThreads());
    }

}
