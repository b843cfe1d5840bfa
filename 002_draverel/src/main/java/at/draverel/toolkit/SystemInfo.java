/*
 * Reports JVM, operating system, memory and thread figures and exposes them as a name/value map
 * sorted by name. asMap uses reflection to find every public no-argument method whose name starts
 * with "get" or "is", except getClass, and calls each one. The name, minus that prefix and
 * capitalized, becomes the key. log, toString and main all walk that map, so each new public
 * getter added here shows up in all three outputs.
 */
package at.draverel.toolkit;

import at.draverel.toolkit.datetime.ReadableTimeFormatter;
import at.draverel.toolkit.log.ESLLogger;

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

    /**
     * Prints one key=value line per entry to standard output.
     */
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
        String osArch = System.getProperty("os.arch");
        // Upper-cases the architecture name and keeps null when the property is unset.
        return (osArch != null) ? osArch.toUpperCase() : null;
    }

    public String getOsName() {
        return System.getProperty("os.name");
    }

    public String getOsVersion() {
        return System.getProperty("os.version");
    }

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
        MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
        // Adds heap and non-heap usage together, so the figure can exceed MaxMemory, which covers
        // the heap only.
        return ConversionUtils.toMegaByte(bean.getHeapMemoryUsage().getUsed() + bean.getNonHeapMemoryUsage().getUsed());
    }

    public String getUptime() {
        return ReadableTimeFormatter.printElapsedTime(ManagementFactory.getRuntimeMXBean().getUptime());
    }

    public int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    public int getActiveThreads() {
        // Thread.activeCount is an estimate and counts only the current thread's group.
        return Thread.activeCount();
    }

    public boolean isPreferIPv4Stack() {
        // Boolean.valueOf returns true only for "true" in any case. An unset property (null) gives
        // false.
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
            // Every line ends with a newline, the last one included.
            builder.append(String.format("%s=%s\n", entry.getKey(), entry.getValue()));
        }
        return builder.toString();
    }

    public SortedMap<String, Object> asMap() {
        try {
            SortedMap<String, Object> systemInfo = new TreeMap<String, Object>();
            for (Method method : SystemInfo.class.getMethods()) {
                // getMethods also returns public methods inherited from Object. getClass is the
                // only one of those starting with "get" or "is", which is why it is excluded by
                // name.
                if (!method.getName().equals("getClass")
                        && (method.getName().startsWith("get") || method.getName().startsWith("is")) && method.getParameterTypes().length == 0) {
                    // Strips "is" first, then "get". For example, getJavaHome becomes "JavaHome"
                    // and isPreferIPv4Stack becomes "PreferIPv4Stack". Two methods that reduce to
                    // the same key would overwrite each other in the TreeMap.
                    String key = StringUtils.capitalize(StringUtils.removeStart(StringUtils.removeStart(method.getName(), "is"), "get"));
                    Object value = method.invoke(this);
                    systemInfo.put(key, value);
                }
            }
            return systemInfo;
        } catch (Exception exc) {
            // Reflection errors, including an exception thrown inside a getter, are rethrown
            // unchecked.
            throw new RuntimeException(exc);
        }
    }

    /**
     * Appears in asMap as "DefaultEncoding" even though it is declared after that method, because
     * discovery is by reflection.
     */
    public String getDefaultEncoding() {
        return Charset.defaultCharset().toString();
    }
}
