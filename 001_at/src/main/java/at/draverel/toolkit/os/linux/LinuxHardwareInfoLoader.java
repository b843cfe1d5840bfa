/*
 * Gathers a LinuxHardwareInfo snapshot from several sources. Memory comes from /proc/meminfo, load
 * and core count from the platform operating-system MXBean, per-core temperatures from a shell
 * script run once per core, and SMART rows from SmartDiskMonitor. load is synchronized, so
 * concurrent callers run the probes one at a time. Read errors for memory and script failures for
 * temperatures are logged and leave zeros or N/A entries instead of ending the load.
 */
package at.draverel.toolkit.os.linux;

import at.draverel.toolkit.log.ESLLogger;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;

import org.apache.commons.io.FileUtils;

public class LinuxHardwareInfoLoader {
    static ESLLogger logger = ESLLogger.getLogger(LinuxHardwareInfoLoader.class);

    private static final File MEMINFO_FILE = new File("/proc/meminfo");
    private static final String CPU_TEMP_SCRIPT = "/bin/esl/temperature.sh";
    private static final String CPU_TEMP_SCRIPT_FORMAT = "/bin/esl/temperature.sh %d";

    public static synchronized LinuxHardwareInfo load() throws IOException, InterruptedException {
        long totalMemory = 0;
        // Both stay 0 when the file cannot be read or lacks the matching line.
        long freeMemory = 0;
        try {
            List<String> readLines = FileUtils.readLines(MEMINFO_FILE);
            for (String line : readLines) {
                if (line.startsWith("MemTotal")) {
                    totalMemory = parseMemInfo(line);
                } else if (line.startsWith("MemFree")) {
                    freeMemory = parseMemInfo(line);
                }
            }
        } catch (IOException exc) {
            logger.info("Could not get memory information: %s", exc.getMessage());
            logger.logException(exc);
        }

        MBeanServerConnection mbsc = ManagementFactory.getPlatformMBeanServer();
        OperatingSystemMXBean osMBean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
            ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME, OperatingSystemMXBean.class);
        double averageSystemLoad = osMBean.getSystemLoadAverage();
        int numberOfCores = osMBean.getAvailableProcessors();
        // Turns load into a per-core percentage capped at 100 and rounded to two decimals. Load
        // 3.0 on 4 cores gives 0.75, then 75.0; load 6.0 caps at 1.0, giving 100.0. A negative
        // average, which the MXBean returns when load is unavailable, passes through as a negative
        // value.
        averageSystemLoad /= numberOfCores;
        averageSystemLoad = averageSystemLoad > 1 ? 1.0d : averageSystemLoad;
        averageSystemLoad *= 100.0d;
        averageSystemLoad = (double)Math.round(averageSystemLoad * 100) / 100;

        Map<String, String> temperatures = new HashMap<String, String>();
        int unavailableTemperatures = 0;
        // Without the script, every core counts as unavailable, which empties the map below.
        if (new File(CPU_TEMP_SCRIPT).exists()) {
            for (int coreIndex = 0; coreIndex < numberOfCores; coreIndex++) {
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(
                        String.format(CPU_TEMP_SCRIPT_FORMAT, coreIndex));
                    ProcessOutputReader reader = new ProcessOutputReader(process.getInputStream());
                    reader.start();
                    process.waitFor();
                    // let the reader drain the output before its lines are read
                    reader.join();
                    // Only the first output line is kept, with a °C suffix. A run with no output
                    // adds no entry for that core and is not counted as unavailable.
                    if (reader.getLines().size() > 0) {
                        temperatures.put(String.format("Core %d", coreIndex),
                            String.format("%s °C", reader.getLines().iterator().next()));
                    }
                } catch (Exception exc) {
                    // Any failure records N/A for that core and counts it.
                    logger.info("Error parsing sensor information: %s", exc.getMessage());
                    logger.logException(exc);
                    temperatures.put(String.format("Core %d", coreIndex), "N/A");
                    ++unavailableTemperatures;
                } finally {
                    if (process != null) {
                        // Streams are closed whether or not the run succeeded.
                        LinuxVersionLoader.closeStreams(process);
                    }
                }
            }
        } else {
            unavailableTemperatures = numberOfCores;
        }

        // When every core failed, the N/A placeholders are dropped, so the map ends empty and
        // isTemperatureAvailable reports false; partial failures keep their N/A entries.
        if (unavailableTemperatures == numberOfCores) {
            temperatures.clear();
        }

        return new LinuxHardwareInfo(totalMemory, freeMemory, averageSystemLoad, numberOfCores,
            temperatures, SmartDiskMonitor.getSmartDiskAttributes());
    }

    /**
     * /proc/meminfo lines look like "MemTotal:    8167848 kB". Splitting on single spaces leaves
     * empty tokens for the padding, and the second-to-last token is the number, here 8167848. A
     * line with no space returns 0.
     */
    private static long parseMemInfo(String line) {
        String[] split = line.split(" ");
        if (split.length > 1) {
            return Long.parseLong(split[split.length - 2]);
        }
        return 0;
    }

}
