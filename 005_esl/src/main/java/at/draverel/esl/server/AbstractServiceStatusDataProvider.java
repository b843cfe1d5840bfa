/*
 * Publishes server facts as string-keyed properties on a ServiceStatus that the caller passes in.
 * initServiceStatus writes values that stay fixed while the JVM runs: online status, version and
 * build, Java runtime, OS and machine data. updateNetworkProperties writes network identity, and
 * updateServiceStatus writes values that change: memory, thread count and, through
 * updateServerTime, uptime and clock. All of them read from one SystemInfo held by this provider,
 * and none of them reads back what it wrote.
 */
package at.draverel.esl.server;

import at.draverel.esl.admin.platform.EnvironmentProperties;
import at.draverel.esl.core.ConnectionStatus;
import at.draverel.esl.core.ServiceStatus;
import at.draverel.toolkit.InitializationException;
import at.draverel.toolkit.SystemInfo;
import at.draverel.toolkit.Version;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public abstract class AbstractServiceStatusDataProvider
{
    /**
     * Prints local time in the JVM default zone with no zone marker. ISO_FORMATTER uses the full
     * ISO form with milliseconds and offset, and it prints "Z" when given a UTC time as below.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern(
            "yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO_FORMATTER = ISODateTimeFormat.dateTime();

    /**
     * One instance is shared by every method, so uptime and memory figures always come from the
     * same source.
     */
    private final SystemInfo systemInfo = new SystemInfo();

    public void initServiceStatus(ServiceStatus status, Version serverVersion) throws InitializationException {
        status.setProperty("status", ConnectionStatus.ONLINE.toString());
        status.setProperty("version", serverVersion.toString());
        status.setProperty("build", serverVersion.getBuild());

        // java
        status.setProperty("java-runtime-name", systemInfo.getJavaRuntimeName());
        status.setProperty("java-runtime-version", systemInfo.getJavaRuntimeVersion());
        status.setProperty("java-vm-name", systemInfo.getJavaVmName());
        status.setProperty("java-home", systemInfo.getJavaHome());

        // os
        status.setProperty("os-name", systemInfo.getOsName());
        status.setProperty("os-arch", systemInfo.getOsArch());
        status.setProperty("os-version", systemInfo.getOsVersion());

        // machine
        status.setProperty("available-processors", systemInfo.getAvailableProcessors());
        status.setProperty("default-encoding", systemInfo.getDefaultEncoding());
        status.setProperty("cwd", systemInfo.getCwd());
    }

    protected void updateNetworkProperties(ServiceStatus status, boolean resolveHostname) throws InitializationException {
        // A new EnvironmentProperties is built on each call, so address, adapter and hostname are
        // read again each time rather than cached. The flag is passed straight through and decides
        // whether the hostname is resolved.
        EnvironmentProperties environment = new EnvironmentProperties(resolveHostname);
        status.setProperty("ip-address", environment.getIPAddress());
        status.setProperty("mac-address", environment.getMacAddress());
        status.setProperty("os-type", environment.getOperatingSystem());
        status.setProperty("uuid", environment.getUUID());
        status.setProperty("adapter-name", environment.getAdapterName());
        status.setProperty("adapter-interface", environment.getInterfaceName());
        status.setProperty("hostname", environment.getHostName());
        status.setProperty("java-gc", environment.getGarbageCollector());
    }

    public void updateServiceStatus(ServiceStatus serviceStatus) {
        // The time values are written first, then memory and threads, all into the same status
        // object.
        updateServerTime(serviceStatus);

        // memory
        serviceStatus.setProperty("max-memory", systemInfo.getMaxMemory());
        serviceStatus.setProperty("free-memory", systemInfo.getFreeMemory());
        serviceStatus.setProperty("total-memory", systemInfo.getTotalMemory());
        serviceStatus.setProperty("used-memory", systemInfo.getUsedMemory());

        // threads
        serviceStatus.setProperty("threads", systemInfo.getActiveThreads());
    }

    public void updateServerTime(ServiceStatus serviceStatus) {
        serviceStatus.setProperty("service-uptime", systemInfo.getUptime());
        // Each of the two time values reads the clock separately: one in the default zone, one in
        // UTC.
        serviceStatus.setProperty("server-time", FORMATTER.print(DateTime.now()));
        serviceStatus.setProperty("server-time-iso", ISO_FORMATTER.print(DateTime.now(DateTimeZone.UTC)));
    }
}
