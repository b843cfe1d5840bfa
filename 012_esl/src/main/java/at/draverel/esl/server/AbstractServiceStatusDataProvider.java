/*
 * Collects descriptive properties of the running service into a ServiceStatus under string keys.
 * initServiceStatus creates the status and fills values that stay fixed for the process: online
 * state, version and build, Java runtime and OS details, processor count and default encoding.
 * updateServiceStatus writes the time-varying values. updateNetworkProperties, open only to
 * subclasses, adds network identity read through EnvironmentProperties. Each instance keeps one
 * SystemInfo, which both initServiceStatus and updateServiceStatus read.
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
	 * Joda-Time formatters are immutable and thread-safe, so one static instance serves every
	 * call.
	 */
	private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Created once in the constructor, so uptime and memory readings across repeated
	 * updateServiceStatus calls come from the same object.
	 */
	private final SystemInfo systemInfo;
	
	public AbstractServiceStatusDataProvider() {
		super();
		this.systemInfo = new SystemInfo();
	}
	
	public ServiceStatus initServiceStatus(Version version) throws InitializationException {
		
		// The status is always reported as online here. ServiceStatusDataProvider adds network
		// properties after calling this method.
		ServiceStatus serviceStatus = new ServiceStatus("Acme Core Service");
		serviceStatus.setProperty("status", ConnectionStatus.ONLINE.toString());
		serviceStatus.setProperty("version", version.toString());
		serviceStatus.setProperty("build", version.getBuild());
		
		serviceStatus.setProperty("java-runtime-name", systemInfo.getJavaRuntimeName());
		serviceStatus.setProperty("java-runtime-version", systemInfo.getJavaRuntimeVersion());
		serviceStatus.setProperty("java-vm-name", systemInfo.getJavaVmName());
		serviceStatus.setProperty("java-home", systemInfo.getJavaHome());
			
		serviceStatus.setProperty("os-name", systemInfo.getOsName());
		serviceStatus.setProperty("os-arch", systemInfo.getOsArch());
		serviceStatus.setProperty("os-version", systemInfo.getOsVersion());
		
		serviceStatus.setProperty("available-processors", systemInfo.getAvailableProcessors());
		serviceStatus.setProperty("default-encoding", systemInfo.getDefaultEncoding());
		
		return serviceStatus;
	}

	
	/**
	 * Update all network specific parameters of the {@link ServiceStatus}.
	 *
	 * <p/>
	 *
	 * These parameters are:<br/>
	 * - ip-address<br/>
	 * - mac-address<br/>
	 * - os-type<br/>
	 * - uuid<br/>
	 * - adapter-name<br/>
	 * - adapter-interface<br/>
	 * - hostname
	 */
	protected void updateNetworkProperties(ServiceStatus serviceStatus, boolean resolveHostname) throws InitializationException {
		// A new EnvironmentProperties is built on each call, so every call reads the network state
		// afresh. The flag is passed straight to its constructor.
		EnvironmentProperties environment = new EnvironmentProperties(resolveHostname);
		
		serviceStatus.setProperty("ip-address", environment.getIPAddress());
		serviceStatus.setProperty("mac-address", environment.getMacAddress());
		serviceStatus.setProperty("os-type", environment.getOperatingSystem());
		serviceStatus.setProperty("uuid", environment.getUUID());
		
		serviceStatus.setProperty("adapter-name", environment.getAdapterName());
		serviceStatus.setProperty("adapter-interface", environment.getInterfaceName());
		serviceStatus.setProperty("hostname", environment.getHostName());
	}

	/**
	 * Update system/vm related properties:
	 * <br/>
	 * - service-uptime: Uptime of server-service<br/>
	 * - server-time: Current system time of server formatted according to "yyyy-MM-dd HH:mm:ss" pattern<br/>
	 * - max-memory: Maximum memory available to JVM<br/>
	 * - free-memory: Unused memory available in JVM<br/>
	 * - total-memory: Memory available to JVM<br/>
	 * - used-memory: Memory currently used by JVM<br/>
	 * - threads: Number of active threads
	 */
	public void updateServiceStatus(ServiceStatus serviceStatus) {
		// Unlike the other two methods, this one declares no checked exception, so it can be
		// called on each refresh without handling one.
		serviceStatus.setProperty("service-uptime", systemInfo.getUptime());
		serviceStatus.setProperty("server-time", FORMATTER.print(DateTime.now()));
		serviceStatus.setProperty("max-memory", systemInfo.getMaxMemory());
		serviceStatus.setProperty("free-memory", systemInfo.getFreeMemory());
		serviceStatus.setProperty("total-memory", systemInfo.getTotalMemory());
		serviceStatus.setProperty("used-memory", systemInfo.getUsedMemory());
		serviceStatus.setProperty("threads", systemInfo.getActiveThreads());
	}

}
