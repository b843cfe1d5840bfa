/*
 * Reports facts about the running JVM, the operating system, memory and threads through getters
 * that take no arguments. asMap calls these getters by reflection and gathers them into a sorted
 * map; log, toString and main all print that map. Any public get or is method without parameters
 * therefore shows up as an entry, keyed by its name without the prefix.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.datetime.ReadableTimeFormatter;
import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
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

	public String getCwd() {
		return new File(".").getAbsolutePath();
	}

	public String getOsArch() {
		String osArch = System.getProperty("os.arch");
		// Upper-cased for display, e.g. amd64 becomes AMD64, while a missing property stays null.
		return osArch != null ? osArch.toUpperCase() : null;
	}

	public String getOsName() {
		return System.getProperty("os.name");
	}

	public String getOsVersion() {
		return System.getProperty("os.version");
	}

	/**
	 * The Runtime figures are in bytes; ConversionUtils turns them into a megabyte string.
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

	/**
	 * Adds non-heap usage to heap usage, so the value can exceed the heap-only figures from the
	 * Runtime getters.
	 */
	public String getUsedMemory() {
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		return ConversionUtils.toMegaByte(bean.getHeapMemoryUsage().getUsed() + bean.getNonHeapMemoryUsage().getUsed());
	}

	public String getUptime() {
		return ReadableTimeFormatter.printElapsedTime(ManagementFactory.getRuntimeMXBean().getUptime());
	}

	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	public int getActiveThreads() {
		// Counts only an estimate of the live threads in the current thread's group.
		return Thread.activeCount();
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any case; an unset property gives false.
	 */
	public boolean isPreferIPv4Stack() {
		return Boolean.valueOf(System.getProperty("java.net.preferIPv4Stack"));
	}

	public void log() {
		for (Map.Entry<String, Object> entry : asMap().entrySet()) {
			logger.info(String.format("%s=%s", entry.getKey(), entry.getValue()));
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, Object> entry : asMap().entrySet()) {
			builder.append(String.format("%s=%s\n", entry.getKey(), entry.getValue()));
		}
		return builder.toString();
	}

	/**
	 * Gathers every public no-argument get or is method, inherited ones included, except getClass.
	 * Keys drop "is" and then "get" and are capitalized, e.g. getOsArch becomes OsArch and
	 * isPreferIPv4Stack becomes PreferIPv4Stack. The TreeMap sorts the keys, and any reflection
	 * failure, including an exception thrown by a getter, is rethrown as a RuntimeException.
	 */
	public SortedMap<String, Object> asMap() {
		try {
			// invoke all getters
			SortedMap<String, Object> systemInfo = new TreeMap<>();
			for (Method method : SystemInfo.class.getMethods()) {
				if (!method.getName().equals("getClass") && (method.getName().startsWith("get") || method.getName().startsWith("is"))) {
					// Getters that need arguments are skipped, since invoke is called with none.
					if (method.getParameterTypes().length == 0) {
						String key = StringUtils.capitalize(StringUtils.removeStart(StringUtils.removeStart(method.getName(), "is"), "get"));
						Object value = method.invoke(this);
						systemInfo.put(key, value);
					}
				}
			}
			return systemInfo;
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Detects the default encoding which is configured at system level.
	 *
	 * @return the default system encoding
	 */
	public String getDefaultEncoding() {
		// Also picked up by asMap under the key DefaultEncoding.
		return Charset.defaultCharset().toString();
	}
}
