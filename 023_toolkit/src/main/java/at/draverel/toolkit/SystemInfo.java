/*
 * Reports JVM, operating system, memory, uptime and thread figures, each through a public
 * no-argument getter. asMap finds these getters by reflection, so any new public getter without
 * parameters automatically appears in asMap, log and main output. main prints the map to standard
 * output, and log writes each entry at info level.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.datetime.ReadableTimeFormatter;
import at.draverel.toolkit.log.ESLLogger;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class SystemInfo {

	static ESLLogger logger = ESLLogger.getLogger(SystemInfo.class);

	public static void main(String[] args) throws Exception {
		for (Map.Entry<String, Object> entry : new SystemInfo().asMap().entrySet()) {
			System.out.println(String.format("%s=%s", entry.getKey(), entry.getValue()));
		}
	}

	public String getJavaRuntimeName() {
		return System.getProperty("java.runtime.name");
	}

	public String getJavaVmName() {
		return System.getProperty("java.vm.name");
	}

	public String getJavaRuntimeVersion() {
		return System.getProperty("java.runtime.version");
	}

	public String getJavaHome() {
		return System.getProperty("java.home");
	}

	public String getClasspath() {
		return System.getProperty("java.class.path");
	}

	public String getOsArch() {
		// os.arch is upper-cased when present; a missing property stays null.
		String osArch = System.getProperty("os.arch");
		return osArch != null ? osArch.toUpperCase() : null;
	}

	public String getOsName() {
		return System.getProperty("os.name");
	}

	public String getOsVersion() {
		return System.getProperty("os.version");
	}

	/**
	 * Memory values are strings from ConversionUtils.toMegaByte, truncated to whole megabytes. For
	 * example, 268,435,455 bytes gives "255 MB".
	 */
	public String getMaxMemory() {
		return ConversionUtils.toMegaByte(Runtime.getRuntime().maxMemory());
	}

	public String getFreeMemory() {
		return ConversionUtils.toMegaByte(Runtime.getRuntime().freeMemory());
	}

	public String getTotalMemory() {
		return ConversionUtils.toMegaByte(Runtime.getRuntime().totalMemory());
	}

	public String getUsedMemory() {
		// Sums the heap and non-heap usage reported by the memory MXBean, whereas the other memory
		// getters read Runtime.
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		return ConversionUtils.toMegaByte(bean.getHeapMemoryUsage().getUsed()
			+ bean.getNonHeapMemoryUsage().getUsed());
	}

	public String getUptime() {
		return ReadableTimeFormatter.printElapsedTime(ManagementFactory.getRuntimeMXBean().getUptime());
	}

	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public int getActiveThreads() {
		return Thread.activeCount();
	}

	public void log() {
		for (Map.Entry<String, Object> entry : asMap().entrySet()) {
			logger.info(String.format("%s=%s", entry.getKey(), entry.getValue()));
		}
	}

	public SortedMap<String, Object> asMap() {
		try {
			SortedMap<String, Object> systemInfo = new TreeMap<>();
			// Only getters without parameters qualify, and getClass is excluded. The key drops the
			// get prefix, so getOsArch becomes OsArch, and the TreeMap sorts the keys
			// alphabetically.
			for (Method method : SystemInfo.class.getMethods()) {
				if (!method.getName().equals("getClass") && method.getName().startsWith("get")
					&& method.getParameterTypes().length == 0) {
					String key = StringUtils.capitalize(StringUtils.removeStart(method.getName(), "get"));
					Object value = method.invoke(this);
					systemInfo.put(key, value);
				}
			}
			return systemInfo;
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

}
